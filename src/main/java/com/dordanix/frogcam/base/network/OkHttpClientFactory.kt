/*
 * Prepares an OkHttpClient.Builder with an optional connection spec, optional custom TLS trust and
 * a User-Agent interceptor, and leaves the build call to the caller.
 */
package com.dordanix.frogcam.base.network

import com.evvoto.apis.retrofit.base.ConnectionSpecProvider
import app.network.interceptor.UserAgentInterceptor
import app.security.ssl.SslTrustManager
import okhttp3.OkHttpClient

object OkHttpClientFactory {

    fun createBuilder(
        sslTrustManager: SslTrustManager?,
        userAgent: String,
        connectionSpecProvider: ConnectionSpecProvider
    ): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()

        // When the provider has no spec, OkHttp's default connection specs are kept.
        connectionSpecProvider.connectionSpec?.let {
            builder.connectionSpecs(listOf(it))
        }

        // With no trust manager, the builder keeps the platform's default socket factory.
        if (sslTrustManager != null) {
            builder.sslSocketFactory(sslTrustManager.socketFactory, sslTrustManager)
        }

        builder.addInterceptor(
            UserAgentInterceptor(
                userAgent
            )
        )
        return builder
    }
}
