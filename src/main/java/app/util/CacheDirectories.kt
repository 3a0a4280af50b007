/*
 * Resolves two fixed subdirectories of the app cache directory, one for sharing and one for
 * certificates, and hands them out as Singles. Each getter creates its directory on subscription
 * if it is missing, so it can be used before anything was written. The clear methods delete a
 * whole directory tree, and a later getter call creates it again.
 */
package app.util

import android.content.Context
import app.model.FileCacheStore
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File

/**
 * Provides the sharing and certificates cache directories
 */
class CacheDirectories(context: Context) : FileCacheStore {

    private val sharingPath = context.applicationContext.cacheDir.path + SHARING_DIR
    private val certificatesPath = context.applicationContext.cacheDir.path + TEMP_DIR

    /**
     * The check and mkdir run inside fromCallable, so nothing touches the disk until subscription,
     * and each subscription repeats the check.
     */
    override val cacheFile: Single<File> get() {

        return Single.fromCallable {

            val cacheDir = File(sharingPath)

            if (!cacheDir.exists()) {
                cacheDir.mkdir()
            }

            return@fromCallable cacheDir
        }
    }

    override val tempFile: Single<File> get() {

        return Single.fromCallable {

            val tempDir = File(certificatesPath)

            if (!tempDir.exists()) {
                tempDir.mkdir()
            }

            return@fromCallable tempDir
        }
    }

    override fun clearCache(): Completable {
        // The deletion runs when this method is called, not on subscription; the returned
        // Completable is already complete.
        return File(sharingPath).run {

            deleteRecursively()
            Completable.complete()
        }
    }

    override fun clearTemp(): Completable {
        return File(certificatesPath).run {

            deleteRecursively()
            Completable.complete()
        }
    }

    private companion object {
        private const val SHARING_DIR = "/sharing-cache"
        private const val TEMP_DIR = "/certificates-cache"
    }
}
