/*
 * Downloads a URL with a blocking OkHttp GET and streams the response body into a "<fileName>.mp4"
 * file in the directory given by the store's cacheFile Single, then emits that file. The secondary
 * constructor builds the client with the trust manager, user agent and connection specs, while the
 * primary one accepts any client. The disposal checks between steps stop later work and emissions
 * once the subscriber is gone.
 */
package app.util.stream

import com.evvoto.apis.retrofit.base.ConnectionSpecProvider
import app.model.FileCacheStore
import app.model.annotation.ConstructorAnnotation
import app.security.ssl.SslTrustManager
import com.dordanix.frogcam.base.network.OkHttpClientFactory as OkHttpClientBuilderFactory
import com.evvoto.businesslogic.api.UserAgentProvider
import com.evvoto.businesslogic.utilities.stream.FileDownloader
import com.evvoto.businesslogic.utilities.stream.StreamDownloaderException
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class HttpStreamDownloader(
        private val directoryProvider: FileCacheStore,
        private val client: OkHttpClient
) : FileDownloader {

    /** Client pre-configured with the SSL configuration, user agent and connection specs */
    @ConstructorAnnotation
    constructor(
            trustManager: SslTrustManager,
            userAgentProvider: UserAgentProvider,
            connectionSpecProvider: ConnectionSpecProvider,
            directoryProvider: FileCacheStore
    ) : this(
            directoryProvider,
            OkHttpClientBuilderFactory.createBuilder(
                    sslTrustManager = trustManager,
                    userAgent = userAgentProvider.get(),
                    connectionSpecProvider = connectionSpecProvider
            ).build()
    )

    override fun download(url: String, fileName: String): Single<File> {

        return Single.create { emitter ->

            if (emitter.isDisposed) {
                return@create
            }

            val request = Request.Builder().url(url)
                    .get()
                    .build()

            // This blocks the subscribing thread until headers arrive; an IOException thrown here
            // leaves the create lambda, and Single.create reports it through onError.
            val response = client.newCall(request).execute()

            if (emitter.isDisposed) {
                return@create
            }

            if (!response.isSuccessful) {
                emitter.onError(StreamDownloaderException("Download not successful!"))
                return@create
            }

            val body = response.body()

            if (body == null) {
                emitter.onError(StreamDownloaderException("Download empty!"))
                return@create
            }

            // The file is written inside the directory Single's success callback, so a failure to
            // get the directory is forwarded as this Single's error instead.
            directoryProvider.cacheFile.subscribe({ directory ->

                if (emitter.isDisposed) {
                    return@subscribe
                }

                var inputStream: InputStream? = null
                var outputStream: FileOutputStream? = null

                try {
                    // The body is copied in chunks of up to 4096 bytes; for a 10000-byte body,
                    // reads of 4096, 4096 and 1808 might come back before -1 ends the loop.
                    val buff = ByteArray(1024 * 4)
                    var offset = 0

                    inputStream = body.byteStream()

                    val file = File(directory, "$fileName.mp4")
                    outputStream = FileOutputStream(file)

                    while (true) {

                        offset = inputStream.read(buff)

                        if (offset == -1) {
                            break
                        }

                        // Disposal during the copy returns without emitting, leaving a partly
                        // written file behind, while finally still closes both streams.
                        if (emitter.isDisposed) {
                            return@subscribe
                        }

                        outputStream.write(buff, 0, offset)
                    }

                    // The stream is flushed and closed before onSuccess so the subscriber receives
                    // a complete file; the second close in finally has no further effect.
                    outputStream.flush()
                    outputStream.close()

                    emitter.onSuccess(file)

                } catch (e: IOException) {

                    // Read or write errors after disposal are dropped, because the subscriber no
                    // longer listens.
                    if (emitter.isDisposed) {
                        return@subscribe
                    }

                    emitter.onError(e)
                } finally {
                    outputStream?.close()
                    inputStream?.close()
                }

            }, { error ->

                if (emitter.isDisposed) {
                    return@subscribe
                }

                emitter.onError(error)
            })
        }
    }
}
