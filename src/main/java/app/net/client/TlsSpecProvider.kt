/*
 * Supplies an OkHttp connection spec limited to TLS 1.0–1.2 and a fixed list of cipher suites, but
 * only for one sdkVersion value.
 */
package app.net.client

import com.evvoto.apis.retrofit.base.ConnectionSpecProvider
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.TlsVersion

class TlsSpecProvider(private val sdkVersion: Int) : ConnectionSpecProvider {

    override fun getConnectionSpec(): ConnectionSpec? {
        // Any sdkVersion other than 19 yields null, so the custom spec applies to that value
        // alone.
        if (sdkVersion != 19) return null
        // The spec starts from COMPATIBLE_TLS and overrides its protocol versions and cipher list.
        // Every listed suite uses AES with ECDHE or DHE key exchange, and all but the last use
        // 256-bit keys.
        return ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
            .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
            .cipherSuites(
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_DHE_DSS_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA256,
                CipherSuite.TLS_DHE_DSS_WITH_AES_256_CBC_SHA256,
                CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_DHE_DSS_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA
            )
            .build()
    }
}
