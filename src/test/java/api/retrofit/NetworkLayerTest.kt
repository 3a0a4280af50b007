package api.retrofit

import api.retrofit.countries.CountriesApiImpl
import api.retrofit.usertoken.ClientTokenRepository
import api.retrofit.usertoken.UserTokenApiImpl
import app.arch.binding.event.EventListener
import app.arch.binding.optional.DataStreams
import app.arch.binding.token.ClientToken
import app.arch.binding.token.UserToken
import app.branding.BrandedAppConfig
import app.config.environment.BuildEnvironment
import app.config.environment.EnvironmentProvider
import app.features.auth.GetClientTokenUseCaseImpl
import app.features.auth.GetUserTokenUseCaseImpl
import app.mfa.MfaRepositoryImpl
import app.network.snooze.NotificationApiImpl
import app.net.client.LogcatLogger
import app.net.client.TlsSpecProvider
import app.net.client.UserAgentProviderImpl
import app.security.ssl.CombinedSslTrustManager
import app.util.Base64Codec
import backend.Backend
import com.evvoto.app.SecretsProviderImpl
import com.evvoto.app.UrlsProviderImpl
import com.evvoto.businesslogic.api.CloudException
import com.evvoto.businesslogic.api.config.ClientTokenRequestConfigImpl
import com.evvoto.businesslogic.api.config.SecretsRequestConfigImpl
import com.evvoto.businesslogic.api.config.UserTokenRequestConfigImpl
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's API classes, built as the DI modules build them, against the backend stand-in (setting frogcam.backend). */
@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {

    private val backend = Backend(0).start().also { System.setProperty("frogcam.backend", it.baseUrl()) }

    /** The token store (SecureTokenStore in the app, kept in memory here). */
    private val store = object : app.arch.binding.token.ClientTokenRepository, app.arch.binding.token.UserTokenRepository {
        var client: ClientToken? = null
        var user: UserToken? = null
        override fun saveClientToken(clientToken: ClientToken?) = Completable.fromAction { client = clientToken }
        override fun getClientToken(): Maybe<ClientToken> = Maybe.fromCallable { client }
        override fun saveUserToken(userToken: UserToken?) = Completable.fromAction { user = userToken }
        override fun observeUserToken(): Maybe<UserToken> = Maybe.fromCallable { user }
    }
    private val environment = object : EnvironmentProvider { override fun getEnvironment() = BuildEnvironment.PROD }
    private val streams = object : DataStreams {
        override val computation = Schedulers.io()
        override val mainThread = Schedulers.trampoline()
        override val io = Schedulers.io()
    }
    private val timing = object : EventListener { override fun onEvent(eventName: String, timestamp: Long) {} }
    private val branding = object : BrandedAppConfig {
        override fun getAppName() = "FrogCam"
        override fun resolveFailure(reason: String): Pair<String, String>? = null
    }
    private val trust = CombinedSslTrustManager(object : feature.security.certificate.GetCertificatesUseCase {
        override fun fetchCertificates() = Single.just(emptyArray<app.certificate.CertificateData>())
    })
    private val urls = UrlsProviderImpl()
    private val context = RuntimeEnvironment.getApplication()
    private val userAgent = UserAgentProviderImpl(context.packageManager, context.packageName, "test")
    private val spec = TlsSpecProvider(35)
    private val secrets = SecretsRequestConfigImpl(environment, urls, userAgent, LogcatLogger, timing, SecretsProviderImpl())
    private val clientTokens = GetClientTokenUseCaseImpl(store, ClientTokenRepository(secrets, streams, trust, Base64Codec, spec, branding))
    private val userTokens = GetUserTokenUseCaseImpl(store, UserTokenApiImpl(secrets, streams, trust, Base64Codec, spec, branding))

    @After
    fun stop() {
        backend.stop()
        System.clearProperty("frogcam.backend")
    }

    @Test
    fun clientTokenIsFetchedOnceAndSentWithEveryClientCall() {
        val countries = CountriesApiImpl(ClientTokenRequestConfigImpl(environment, urls, userAgent, LogcatLogger, timing, clientTokens),
                streams, trust, Base64Codec, spec, branding)

        assertTrue(countries.searchDevices("en").blockingGet().isNotEmpty())
        val token = store.client
        assertNotNull(token)
        countries.searchDevices("de").blockingGet()
        assertEquals(token, store.client)
    }

    @Test
    fun userTokenFromLoginIsSentWithTheNextUserCall() {
        backend.addUser("ann@example.com", "Secret123")
        val mfa = MfaRepositoryImpl(UserTokenRequestConfigImpl(environment, urls, userAgent, LogcatLogger, timing, userTokens),
                streams, trust, Base64Codec, spec, branding)
        val withoutToken = mfa.verifyWith("123456").test().apply { awaitTerminalEvent() }.errors().single()
        assertTrue((withoutToken as CloudException).isSessionExpired)

        store.saveUserToken(userTokens.login("ann@example.com", "Secret123", "device-1").blockingGet()).blockingAwait()

        assertFalse(mfa.verifyWith("123456").blockingGet())
    }

    @Test
    fun wrongPasswordGivesTheCloudExceptionTheLoginScreenShows() {
        backend.addUser("ann@example.com", "Secret123")

        val error = userTokens.login("ann@example.com", "Wrong4567", "device-1").test().apply { awaitTerminalEvent() }
                .errors().single() as CloudException

        assertEquals("user.InvalidPassword", error.failure.code)
        assertEquals(400, error.errorCode)
        assertEquals("Wrong password", error.errorMessage)
    }

    @Test
    fun snoozeActionPausesOnlyTheUsersOwnEndpoint() {
        backend.addUser("ann@example.com", "Secret123")
        store.saveUserToken(userTokens.login("ann@example.com", "Secret123", "device-1").blockingGet()).blockingAwait()
        val api = NotificationApiImpl(UserTokenRequestConfigImpl(environment, urls, userAgent, LogcatLogger, timing, userTokens),
                streams, trust, Base64Codec, spec, branding)
        val endpoint = api.registerEndpoint("FrogCam", "Pixel", "push-token").blockingGet()

        api.updateEndpointStatus(endpoint.uuid, "camera-1", 1).blockingAwait()
        val unknown = api.updateEndpointStatus("no-such-endpoint", "camera-1", 1).test().apply { awaitTerminalEvent() }.errors().single()
        assertEquals(404, (unknown as CloudException).errorCode)
    }

    @Test
    fun mfaCodeSwitchesMfaOnOnlyWhenRightAndThenSyncsTheAccount() {
        backend.addUser("ann@example.com", "Secret123")
        store.saveUserToken(userTokens.login("ann@example.com", "Secret123", "device-1").blockingGet()).blockingAwait()
        val mfa = MfaRepositoryImpl(UserTokenRequestConfigImpl(environment, urls, userAgent, LogcatLogger, timing, userTokens),
                streams, trust, Base64Codec, spec, branding)
        var syncs = 0
        val verification = app.mfa.settings.MfaSettingsVerificationUseCaseImpl(mfa,
                object : app.account.SyncAccountUseCase { override fun sync() = Completable.fromAction { syncs++ } })
        mfa.sendCode("+49 170 1234567").blockingAwait()

        assertFalse(verification.verifyWith("000000").blockingGet())
        assertEquals(0, syncs)
        assertTrue(verification.verifyWith(backend.smsCode("+49 170 1234567")).blockingGet())
        assertEquals(1, syncs)
    }
}
