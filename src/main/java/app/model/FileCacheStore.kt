package app.model

import io.reactivex.Completable
import io.reactivex.Single
import java.io.File

/**
 * Handles cache storage.
 */
interface FileCacheStore {

    /** Provides a temporary cache file. */
    val tempFile: Single<File>

    /** Provides a permanent cache file. */
    val cacheFile: Single<File>

    /** Clear permanent storage. */
    fun clearCache(): Completable

    /** Clear temporary storage. */
    fun clearTemp(): Completable
}
