/*
 * Downloads the certificate bundle and its signature over HTTP for the current environment and
 * returns each as a Single of bytes. Both URLs come from urlsProvider, keyed by
 * environmentProvider.getEnvironment(). loadUrl makes a blocking call through
 * FirebasePerfOkHttpClient.execute, so the request runs on whatever thread the subscriber
 * subscribes on.
 */
package app.certificates

import app.config.environment.EnvironmentProvider
import app.model.PathResolver as UrlsProvider
import app.security.store.BytesSource as CertificateLoader
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.reactivex.Single
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

class CertificateRemoteLoaderImpl(
    private val urlsProvider: UrlsProvider, private val environmentProvider:
    EnvironmentProvider, private val client: OkHttpClient = OkHttpClient()
) : CertificateLoader {

    override fun loadCertificates(): Single<ByteArray> =
        loadUrl(urlsProvider.getMessage(environmentProvider.getEnvironment()))

    override fun loadSignature(): Single<ByteArray> =
        loadUrl(urlsProvider.getTitle(environmentProvider.getEnvironment()))

    private fun loadUrl(url: String): Single<ByteArray> =
        Single.create { emitter ->
            if (emitter.isDisposed) return@create
            val request = Request.Builder().url(url).build()
            // This blocks until the response arrives, and an exception thrown here is passed to
            // onError by Single.create.
            val response = FirebasePerfOkHttpClient.execute(client.newCall(request))
            if (emitter.isDisposed) return@create
            // Any status outside 200–299 fails with an IOException that includes the response.
            if (!response.isSuccessful) {
                emitter.onError(IOException("Remote certificates failed! Unexpected code $response"))
                return@create
            }
            val responseBody = response.body()
            // A successful response without a body fails with IllegalStateException, not an empty
            // array.
            if (responseBody == null) {
                emitter.onError(IllegalStateException("Remote certificates failed! Empty body $response"))
                return@create
            }
            emitter.onSuccess(responseBody.bytes())
        }
}
