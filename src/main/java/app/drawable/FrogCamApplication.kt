package app.drawable

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import analytics.event.EventDispatcher
import app.config.environment.EnvironmentProvider
import api.retrofit.usertoken.UserTokenApiImpl
import app.arch.binding.token.ClientTokenProvider
import app.arch.binding.token.UserTokenService
import app.device.api.DeviceSearchApi
import app.di.modules.ApiModuleDefinition
import app.di.modules.ClientTokenApiFactory
import app.di.modules.CountriesApiFactory
import app.di.modules.EmptyModuleDefinition
import app.di.modules.GetClientTokenUseCaseFactory
import app.di.modules.KoinStarter
import app.di.modules.RoomDatabaseModule
import app.di.modules.SecureStoreModuleDefinition
import app.di.modules.UserTokenUseCaseFactory
import app.di.modules.platformModule
import app.di.modules.securityModule
import app.features.auth.GetClientTokenUseCase
import app.features.auth.GetUserTokenUseCase
import app.model.ActionFactory
import app.model.PathResolver
import app.environment.PrefsEnvironmentProvider
import app.security.keystore.SecureTokenStore
import com.dordanix.frogcam.base.UserSession
import com.dordanix.frogcam.base.utilities.BuildConfigUtils
import com.evvoto.app.SecretsProviderImpl
import com.evvoto.app.UrlsProviderImpl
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

    /** The key store of the user token and the user's ids, read from the app's files on first use. */
    private val tokenStore: SecureTokenStore by lazy { SecureTokenStore(this) }

    /** The signed-in user's account, devices, orders and subscriptions, created on first use. */
    private val session: UserSession by lazy { UserSession() }

    /** Whether the start screen has set up the client (initClient); screens opened before it go back to the start. */
    var isInitialized = false
        private set

    /** A user is signed in when the key store holds a user token. */
    val isLoggedIn: Boolean
        get() = tokenStore.userToken != null

    /** Reads the key store and marks the client set up. */
    fun initClient() {
        tokenStore.getUserId()
        isInitialized = true
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        KoinStarter.start(this, listOf(
            module(definition = EmptyModuleDefinition),
            platformModule,
            securityModule,
            module(definition = ApiModuleDefinition),
            module(definition = RoomDatabaseModule),
            module(definition = SecureStoreModuleDefinition),
            // what the screens and the modules above ask for that no compiling module declares yet
            module {
                single { environmentProvider }
                single<PathResolver> { UrlsProviderImpl() }
                single<ActionFactory> { SecretsProviderImpl() }
                single<ClientTokenProvider>(definition = ClientTokenApiFactory(this))
                single<UserTokenService> { UserTokenApiImpl(get(), get(), get(), get(), get(), get()) }
                single<DeviceSearchApi>(definition = CountriesApiFactory(this))
                factory<GetClientTokenUseCase>(definition = GetClientTokenUseCaseFactory(this))
                factory<GetUserTokenUseCase>(definition = UserTokenUseCaseFactory(this))
            }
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

        @JvmStatic
        fun getUserSession(): UserSession = instance.session

        @JvmStatic
        fun getSecureTokenStore(): SecureTokenStore = instance.tokenStore
    }
}
