package app.drawable

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import analytics.event.EventDispatcher
import app.config.environment.EnvironmentProvider
import app.di.modules.EmptyModuleDefinition
import app.di.modules.KoinStarter
import app.environment.PrefsEnvironmentProvider
import com.dordanix.frogcam.base.utilities.BuildConfigUtils
import com.dordanix.frogcam.shop.model.BillingInterface
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.android.ext.android.get
import org.koin.android.logger.AndroidLogger
import org.koin.dsl.module.module

/**
 * The application: starts Koin with the app's modules and hands out the objects the screens share.
 */
class FrogCamApplication : Application() {

    /** Data the application needs before its screens can run. */
    interface ApplicationDataHolder {
        val isHasRequiredApplicationDataAvailable: Boolean
    }

    /** Holder of the signed-in user's profile. */
    interface Listener {
        fun hasProfile(): Boolean
    }

    val environmentProvider: EnvironmentProvider by lazy { PrefsEnvironmentProvider(this, BuildConfigUtils.getInstance()) }

    val tracker: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }

    /** The brand's shop settings (ResourceShopConfig, resolved through Koin until the app can create it). */
    val shopConfig: ShopConfig
        get() = get()

    val eventDispatcher: EventDispatcher
        get() = get()

    /** The Play billing client, if a module binds one; without it every shop check is skipped. */
    val billing: BillingInterface?
        get() = runCatching { get<BillingInterface>() }.getOrNull()

    override fun onCreate() {
        super.onCreate()
        instance = this
        KoinStarter.start(this, listOf(
            module(definition = EmptyModuleDefinition)
        ), AndroidLogger())
    }

    fun trackScreen(screenName: String?, activity: Activity, screenClass: String) {
        tracker.setCurrentScreen(activity, screenName, screenClass)
    }

    fun trackCampaign(referrer: String) {
        tracker.logEvent(FirebaseAnalytics.Event.CAMPAIGN_DETAILS, Bundle().apply { putString("referrer", referrer) })
    }

    companion object {
        private lateinit var instance: FrogCamApplication

        @JvmStatic
        fun getInstance(): FrogCamApplication = instance

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext
    }
}
