/*
 * OkHttp interceptor that adds the given User-Agent header to every request before passing it down
 * the chain.
 */
package app.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val userAgent: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends rather than replaces, so any User-Agent already present stays
        // alongside this one.
        val request = chain.request().newBuilder()
            .addHeader("User-Agent", userAgent)
            .build()

        return chain.proceed(request)
    }
}
