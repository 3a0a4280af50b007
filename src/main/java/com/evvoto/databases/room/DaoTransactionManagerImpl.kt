/*
 * Wraps a Maybe or a Completable so that the whole source runs inside one Room transaction. On
 * subscribe, each wrapper blocks the subscribing thread on the source within runInTransaction. The
 * transaction commits only if the source finishes without error, and rolls back if the source
 * throws. Results reach the downstream only while it is still subscribed.
 */
package com.evvoto.databases.room

import app.arch.binding.rx.ObservableTransformers
import app.arch.binding.rx.RxMarker
import app.model.annotation.ConstructorAnnotation
import io.reactivex.Completable
import io.reactivex.Maybe
import java.util.concurrent.Callable

/**
 * Runs the source inside a Room transaction (database.runInTransaction).
 */
class DaoTransactionManagerImpl internal constructor(
    private val database: androidx.room.RoomDatabase
) : ObservableTransformers {

    /**
     * Built from an RxMarker that must be a RoomDatabaseWrapper; any other implementation fails
     * with a ClassCastException.
     */
    @ConstructorAnnotation
    constructor(database: RxMarker) : this((database as RoomDatabaseWrapper).database)

    override fun <T> applyObservable(source: Maybe<T>) : Maybe<T> {
        return Maybe
            .create<T> { emitter ->
                val callback = Callable {
                    // Null here means the source completed empty. An error from the source is
                    // thrown and ends the transaction without committing.
                    val value = source.blockingGet()
                    value
                }

                try {
                    val value = database.runInTransaction(callback)
                    // A disposed downstream receives nothing, even though the transaction has
                    // already committed.
                    if (emitter.isDisposed()) return@create

                    if (value != null) {
                        emitter.onSuccess(value)
                    }
                    else {
                        emitter.onComplete()
                    }
                }
                catch (error: Throwable) {
                    if (emitter.isDisposed()) return@create

                    emitter.onError(error)
                }
            }
    }

    override fun applyCompletable(source: Completable) : Completable {
        return Completable
            .create { emitter ->
                try {
                    database.runInTransaction(Runnable {
                        // The source runs to completion; its error, if any, is rethrown.
                        val value = source.blockingGet()
                        if (value != null) {
                            // Throwing inside the Runnable makes runInTransaction roll back and
                            // rethrow, so control lands in the catch below.
                            throw value
                        }
                    })

                    if (emitter.isDisposed()) return@create

                    emitter.onComplete()
                }
                catch (error: Throwable) {
                    if (emitter.isDisposed()) return@create

                    emitter.onError(error)
                }
            }
    }
}
