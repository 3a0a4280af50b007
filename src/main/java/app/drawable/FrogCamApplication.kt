package app.drawable

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import analytics.event.EventDispatcher
import app.config.environment.EnvironmentProvider
import app.device.streams.StatelessService
import app.di.modules.*
import app.mfa.MfaAdvertStatusStore
import app.device.streams.DeviceRegistrationImpl
import com.dordanix.frogcam.base.api.data.device.Device
import app.session.login.LoginCallback
import app.di.modules.GetClientTokenUseCaseFactory
import app.di.modules.KoinStarter
import app.di.modules.RoomDatabaseModule
import app.di.modules.SecureStoreModuleDefinition
import app.di.modules.UserTokenUseCaseFactory
import app.di.modules.platformModule
import app.di.modules.securityModule
import app.features.auth.GetClientTokenUseCase
import app.notification.endpoint.MobileEndpointApplicationNameSource
import app.notification.endpoint.MobileEndpointIdSource
import app.features.auth.GetUserTokenUseCase
import app.endpoint.EndpointRegistry
import app.model.ActionFactory
import app.model.PathResolver
import app.model.timer.CalendarStopwatch
import app.model.timer.Stopwatch
import app.environment.PrefsEnvironmentProvider
import app.security.keystore.SecureTokenStore
import com.dordanix.frogcam.base.UserSession
import com.dordanix.frogcam.base.utilities.BuildConfigUtils
import com.evvoto.app.Secrets
import com.evvoto.app.SecretsProviderImpl
import com.evvoto.app.UrlsProviderImpl
import com.dordanix.frogcam.shop.model.BillingInterface
import com.dordanix.frogcam.shop.model.PlayBillingModel
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.android.ext.android.get
import org.koin.android.logger.AndroidLogger
import org.koin.dsl.module.module
import java.util.Calendar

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

    /** The brand's shop settings, read from the resources. */
    val skinConfig: ResourceShopConfig by lazy { ResourceShopConfig(this) }

    val shopConfig: ShopConfig
        get() = skinConfig

    /** The service keys: Tag Manager container, ad and sign-in keys, the nanoStream licence. */
    val serviceKeys: ServiceKeys by lazy { Secrets() }

    /** The nanoStream player settings (its licence comes from the service keys). */
    val settings: ServiceKeys
        get() = serviceKeys

    val eventDispatcher: EventDispatcher
        get() = get()

    /** The Play billing client, if a module binds one; without it every shop check is skipped. */
    val billing: BillingInterface?
        get() = runCatching { get<BillingInterface>() }.getOrNull()

    /** The subscription store (the billing client) that a paywall sells through; null without one. */
    val subscription: BillingInterface?
        get() = billing

    /** The key store of the user token and the user's ids, read from the app's files on first use. */
    private val tokenStore: SecureTokenStore by lazy { SecureTokenStore(this) }

    /** The signed-in user's account, devices, orders and subscriptions, created on first use. */
    private val session: UserSession by lazy { UserSession() }

    /** Whether the start screen has set up the client (initClient); screens opened before it go back to the start. */
    var isInitialized = false
        private set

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
            // apiSettingsModule is left out: ApiModuleDefinition declares the same settings factories
            useCasesModule, daosModule, apisModule, repositoriesModule, analyticsModule, utilitiesModule,
            roomDatabaseModule, recordModule, whiteLabelModule,
            module(definition = StringsModule),
            module(definition = NetworkModuleDefinition),
            module(definition = StreamingModuleDefinition),
            mfaModule,
            // what the screens and the modules above ask for that no module declares
            module {
                single { environmentProvider }
                single { session }
                single<EndpointRegistry> { tokenStore }
                single { shopConfig }
                single<PathResolver> { UrlsProviderImpl() }
                single<ActionFactory> { SecretsProviderImpl() }
                single<BillingInterface> { PlayBillingModel(emptyList()) }
                single<LoginCallback> { MfaAdvertStatusStore(this@FrogCamApplication) }
                factory<Stopwatch> { CalendarStopwatch(Calendar.getInstance()) }
                factory<GetClientTokenUseCase>(definition = GetClientTokenUseCaseFactory(this))
                factory<GetUserTokenUseCase>(definition = UserTokenUseCaseFactory(this))
                factory(definition = UserUseCaseFactory(this))
                factory(definition = CreateUserUseCaseFactory(this))
                factory(definition = ClearUserUseCaseFactory(this))
                factory(definition = ClearAccountUseCaseFactory(this))
                factory(definition = GetAccountUseCaseFactory(this))
                factory(definition = SyncAccountFactory(this))
                factory(definition = PhoneNumberUseCaseFactory(this))
                factory(definition = GetCountriesUseCaseFactory(this))
                factory(definition = SyncCountriesFactory(this))
                factory(definition = MobileEndpointsUseCaseFactory(this))
                factory(definition = SyncMobileEndpointsFactory(this))
                factory(definition = GetCurrentMobileEndpointUseCaseFactory(this))
                factory(definition = CreateMobileEndpointUseCaseFactory(this))
                factory(definition = CreateCurrentMobileEndpointUseCaseFactory(this))
                factory(definition = DeleteMobileEndpointUseCaseFactory(this))
                factory(definition = DeleteCurrentMobileEndpointUseCaseFactory(this))
                factory(definition = UpdateMobileEndpointFactory(this))
                factory(definition = UpdateCurrentMobileEndpointFactory(this))
                factory(definition = SnoozeNotificationFactory(this))
                factory(definition = ProfilePresenterFactory(this))
                factory<MobileEndpointIdSource> { MobileEndpointApplicationNameSource(this@FrogCamApplication) }
            }
        ), AndroidLogger())
        Device.registry.setRegistration(DeviceRegistrationImpl(this))
        registerActivityLifecycleCallbacks(ForegroundTracker())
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

        @JvmStatic
        fun getStreamAttributesLoader(): StatelessService = StatelessService()
    }
}
