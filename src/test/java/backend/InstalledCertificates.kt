package backend

import android.content.Context
import java.io.File

/**
 * Puts the certificate list and signature the stand-in serves into the app's certificate directory
 * (CacheDirectories' certificates-cache), as an earlier verified refresh would have left them: the app's
 * refresh then finds the signature unchanged and keeps the list, which the vendor's key would refuse.
 */
object InstalledCertificates {

    fun copy(backend: Backend, context: Context) {
        val directory = File(context.cacheDir, "certificates-cache").apply { mkdirs() }
        File(directory, "certs.json").writeBytes(backend.certificates.json)
        File(directory, "certs.sig").writeBytes(backend.certificates.signature)
    }
}
