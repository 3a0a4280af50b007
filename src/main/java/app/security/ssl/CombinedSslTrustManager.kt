/*
 * Builds a TLS trust check from two X509 trust managers: one over an in-memory key store filled
 * with certificates fetched once at construction, and the platform default. Each chain is first
 * checked against the fetched certificates, and only on a CertificateException is it passed to the
 * default manager, whose verdict then stands. The socket factory wraps an SSL context that has
 * this object as its sole trust manager, so connections made through it use that two-step check.
 */
package app.security.ssl

import feature.security.certificate.GetCertificatesUseCase
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.ArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * A trust manager which trusts a collection of already trusted certificates.
 * Will also trust any certificates trusted by standard rules.
 */
class CombinedSslTrustManager(private val getCertificatesUseCase: GetCertificatesUseCase) : SslTrustManager {

    /**
     * Field order matters: the cached manager reads trustStore, and the socket factory hands out
     * this object, so both come after the stores and managers they rely on.
     */
    private val trustStore: KeyStore = createCachedTrustStore()
    private val cachedTrustManager: X509TrustManager = createCachedTrustManager()
    private val defaultTrustManager: X509TrustManager = createDefaultTrustManager()
    override val socketFactory: SSLSocketFactory = createSocketFactory()

    private fun createDefaultTrustManager(): X509TrustManager {
        val trustManagerFactory: TrustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        return trustManagerFactory.trustManagers[0] as X509TrustManager
    }

    private fun createCachedTrustStore(): KeyStore {
        val cachedTrustStore = KeyStore.getInstance(KeyStore.getDefaultType())
        cachedTrustStore.load(null, null)

        // Blocks the constructing thread until the certificates arrive, and a failed fetch is
        // rethrown by blockingGet, which aborts construction.
        val certificates = getCertificatesUseCase.fetchCertificates()
            .blockingGet()

        certificates.forEach {
            // Each certificate is stored under its alias, so a repeated alias overwrites the
            // earlier entry.
            cachedTrustStore.setCertificateEntry(it.alias, it.certificate)
        }

        return cachedTrustStore
    }

    private fun createCachedTrustManager(): X509TrustManager {
        val keyManagerFactory: KeyManagerFactory =
            KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())

        val keyStore = getTrustStore()
        val password: CharArray = "".toCharArray()
        keyManagerFactory.init(keyStore, password)

        val trustManagerFactory: TrustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(getTrustStore())

        val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers
        // Construction fails with IllegalStateException unless the factory yields exactly one X509
        // manager.
        if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
            throw IllegalStateException("Unexpected default trust managers:" + trustManagers.contentToString())
        }
        return trustManagers[0] as X509TrustManager
    }

    private fun createSocketFactory(): SSLSocketFactory {
        val sslContext = SSLContext.getInstance("TLS")
        // No key managers or random source are given, so the context falls back to its defaults
        // for those.
        sslContext.init(null, arrayOf<SslTrustManager>(this), null)
        return sslContext.socketFactory
    }

    private fun getTrustStore(): KeyStore = trustStore

    @Throws(CertificateException::class)
    override fun checkClientTrusted(
        chain: Array<X509Certificate>,
        authType: String
    ) {
        try {
            cachedTrustManager.checkClientTrusted(chain, authType)
        } catch (e: CertificateException) {
            // Only a rejection by the fetched certificates falls back here, and an exception from
            // the default manager propagates to the caller.
            defaultTrustManager.checkClientTrusted(chain, authType)
        }
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(
        chain: Array<X509Certificate>,
        authType: String
    ) {
        try {
            cachedTrustManager.checkServerTrusted(chain, authType)
        } catch (e: CertificateException) {
            // A publicly issued server certificate that is not among the fetched ones still passes
            // through this default check.
            defaultTrustManager.checkServerTrusted(chain, authType)
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        // Default issuers come first, then fetched ones, with duplicates kept.
        val trustedIssuers = defaultTrustManager.acceptedIssuers
        val localIssuers = cachedTrustManager.acceptedIssuers

        val resultSize = trustedIssuers.size + localIssuers.size
        val certificates = ArrayList<X509Certificate>(resultSize)
        certificates.addAll(trustedIssuers)
        certificates.addAll(localIssuers)

        return certificates.toTypedArray()
    }
}
