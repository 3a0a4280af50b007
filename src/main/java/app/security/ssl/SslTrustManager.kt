package app.security.ssl

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Used to verify and trust SSL connections.
 */
interface SslTrustManager : X509TrustManager {

    /** Provides a [SSLSocketFactory] using this trust manager. */
    val socketFactory: SSLSocketFactory
}
