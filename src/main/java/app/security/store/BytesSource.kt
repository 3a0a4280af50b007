package app.security.store

import io.reactivex.Single

interface BytesSource {

    fun readBytes(): Single<ByteArray>

    fun writeBytes(): Single<ByteArray>
}
