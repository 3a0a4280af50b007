/*
 * Reads the certificate bundle and its signature from files in a cache directory and returns each
 * as a Single of bytes. Both public methods share loadFile, which waits for
 * directoryProvider.tempFile to deliver a directory and then reads the named file inside it. A
 * missing file gives an empty array instead of an error. Read failures and directory errors reach
 * the subscriber through onError unless it has already disposed.
 */
package app.certificates

import app.model.FileCacheStore
import app.security.store.BytesSource as CertificateLoader
import io.reactivex.Single
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class CertificateLocalLoaderImpl(private val directoryProvider: FileCacheStore) :
    CertificateLoader {

    override fun loadCertificates(): Single<ByteArray> = loadFile(CERTIFICATES_FILE)

    override fun loadSignature(): Single<ByteArray> = loadFile(SIGNATURE_FILE)

    private fun loadFile(fileName: String): Single<ByteArray> =
        Single.create { emitter ->
            directoryProvider.tempFile.subscribe({ directory ->
                if (emitter.isDisposed) return@subscribe
                // The name is resolved inside the delivered directory, so a later load finds only
                // files the writer saved under the same names.
                val file = File(directory, fileName)
                // A missing file is reported as an empty payload
                if (!file.exists()) {
                    emitter.onSuccess(ByteArray(0))
                    return@subscribe
                }
                var reader: FileInputStream? = null
                try {
                    reader = FileInputStream(file)
                    // readBytes loads the whole file into memory at once.
                    val bytes = reader.readBytes()
                    reader.close()
                    emitter.onSuccess(bytes)
                } catch (e: IOException) {
                    if (!emitter.isDisposed) emitter.onError(e)
                } finally {
                    reader?.close()
                }
            }, { error ->
                if (!emitter.isDisposed) emitter.onError(error)
            })
        }

    private companion object {
        private const val CERTIFICATES_FILE = "certs.json"
        private const val SIGNATURE_FILE = "certs.sig"
    }
}
