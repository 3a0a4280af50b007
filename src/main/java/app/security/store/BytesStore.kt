/*
 * Persists signature and certificate bytes, and each save signals completion or error.
 */
package app.security.store

import io.reactivex.Completable

interface BytesStore {

    fun saveSignature(data: ByteArray): Completable

    fun saveCertificates(data: ByteArray): Completable
}
