package app.drawable

import android.app.Application
import android.preference.PreferenceManager
import app.arch.binding.token.UserToken
import app.arch.binding.token.UserTokenRepository
import app.config.environment.BuildEnvironment
import feature.security.certificate.GetCertificatesUseCase
import app.security.keystore.SecureTokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.standalone.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FrogCamApplicationTest {

    @Test
    fun manifestApplicationStartsKoinAndHandsOutItsObjects() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, FrogCamApplication.getInstance())
        assertSame(app, KoinJavaComponent.get(Application::class.java))
        assertSame(app, FrogCamApplication.getAppContext())

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("environment", "dev").commit()
        assertEquals(BuildEnvironment.DEV, FrogCamApplication.getInstance().environmentProvider.getEnvironment())
    }

    @Test
    fun koinResolvesTheModulesAndTheStoreKeepsTheUserToken() {
        val app = FrogCamApplication.getInstance()
        assertNotNull(KoinJavaComponent.get(GetCertificatesUseCase::class.java))
        assertSame(FrogCamApplication.getSecureTokenStore(), KoinJavaComponent.get(UserTokenRepository::class.java))
        assertNull(FrogCamApplication.getSecureTokenStore().userToken)

        val token = UserToken("access", 3600, System.currentTimeMillis(), "refresh")
        FrogCamApplication.getSecureTokenStore().saveUserToken(token).blockingAwait()

        assertEquals(token, FrogCamApplication.getSecureTokenStore().userToken)
        assertEquals(token, SecureTokenStore(app).userToken) // read back from the key store file
    }
}
