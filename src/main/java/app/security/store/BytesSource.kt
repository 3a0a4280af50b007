/*
 * Loads certificate and signature bytes asynchronously, each emitted as a single array.
 */
package app.security.store

import io.reactivex.Single

interface BytesSource {

    fun loadCertificates(): Single<ByteArray>

    fun loadSignature(): Single<ByteArray>
}
