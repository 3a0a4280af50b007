package app.security.store

import io.reactivex.Completable

interface BytesStore {

    fun store(bytes: ByteArray): Completable

    fun remove(bytes: ByteArray): Completable
}
