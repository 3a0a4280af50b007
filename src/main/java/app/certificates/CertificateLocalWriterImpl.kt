/*
 * Writes the certificate bundle and its signature as files in a cache directory, using the same
 * file names the local loader reads. Each save waits for directoryProvider.tempFile to deliver a
 * directory, then copies the given bytes into the named file, replacing any earlier content, and
 * completes. IO failures and directory errors go to onError unless the subscriber has already
 * disposed.
 */
package app.certificates

import app.model.FileCacheStore
import app.security.store.BytesStore as CertificateWriter
import io.reactivex.Completable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CertificateLocalWriterImpl(private val directoryProvider: FileCacheStore) :
    CertificateWriter {

    override fun saveSignature(data: ByteArray): Completable = saveFile(SIGNATURE_FILE, data)

    override fun saveCertificates(data: ByteArray): Completable = saveFile(CERTIFICATES_FILE, data)

    private fun saveFile(fileName: String, data: ByteArray): Completable =
        Completable.create { emitter ->
            directoryProvider.tempFile.subscribe({ directory ->
                if (emitter.isDisposed) return@subscribe
                val inputStream = data.inputStream()
                try {
                    // The copy runs in 4096-byte chunks, so a 10,000-byte payload takes three
                    // writes of 4096, 4096 and 1808 bytes.
                    val buffer = ByteArray(4096)
                    val certificatesFile = File(directory, fileName)
                    val fileOutputStream = FileOutputStream(certificatesFile)
                    var read = inputStream.read(buffer)
                    // The loop ends when the in-memory stream returns -1, which happens only after
                    // every byte of data has been read.
                    while (read != -1) {
                        // Stop copying once the subscriber is gone
                        if (emitter.isDisposed) return@subscribe
                        fileOutputStream.write(buffer, 0, read)
                        read = inputStream.read(buffer)
                    }
                    fileOutputStream.flush()
                    fileOutputStream.close()
                    // Completion is signalled only after the file has been flushed and closed.
                    emitter.onComplete()
                } catch (e: IOException) {
                    if (!emitter.isDisposed) emitter.onError(e)
                } finally {
                    inputStream.close()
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
