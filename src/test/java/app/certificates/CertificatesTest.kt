package app.certificates

import app.config.environment.BuildEnvironment
import app.config.environment.EnvironmentProvider
import app.util.Base64Codec
import app.util.CacheDirectories
import backend.Backend
import backend.InstalledCertificates
import com.evvoto.app.UrlsProviderImpl
import feature.security.certificate.GetCertificatesUseCaseImpl
import feature.security.certificate.RefreshCertificatesUseCaseImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CertificatesTest {

    private val backend = Backend(0).start().also { System.setProperty("frogcam.backend", it.baseUrl()) }
    private val context = RuntimeEnvironment.getApplication()
    private val repository = CertificateRepositoryImpl(CacheDirectories(context), Base64Codec, SignatureVerifierImpl(), UrlsProviderImpl(),
            object : EnvironmentProvider { override fun getEnvironment() = BuildEnvironment.PROD })

    @After
    fun stop() {
        backend.stop()
        System.clearProperty("frogcam.backend")
    }

    @Test
    fun aListNotSignedWithTheVendorKeyIsRefused() {
        val error = RefreshCertificatesUseCaseImpl(repository).refresh().test().apply { awaitTerminalEvent() }.errors().single()

        assertEquals("Invalid file signature!", error.message)
    }

    @Test
    fun anUnchangedInstalledListIsKeptAndRead() {
        InstalledCertificates.copy(backend, context)

        RefreshCertificatesUseCaseImpl(repository).refresh().blockingAwait()

        val certificates = GetCertificatesUseCaseImpl(repository).fetchCertificates().blockingGet()
        assertEquals("camhost.pem", certificates.single().alias)
        assertTrue(certificates.single().certificate.toString().contains("127.0.0.1"))
    }
}
