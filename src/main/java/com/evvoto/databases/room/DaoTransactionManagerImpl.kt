package com.evvoto.databases.room

import com.evvoto.businesslogic.database.DaoTransactionManager
import com.evvoto.businesslogic.database.Database
import app.model.annotation.ConstructorAnnotation
import io.reactivex.Completable
import io.reactivex.Maybe
import java.util.concurrent.Callable

/**
 * Runs the source inside a Room transaction (database.runInTransaction).
 */
class DaoTransactionManagerImpl internal constructor(
    private val database: androidx.room.RoomDatabase
) : DaoTransactionManager {

    @ConstructorAnnotation
    constructor(database: Database) : this((database as RoomDatabaseWrapper).database)

    override fun <T> asTransaction(source: Maybe<T>) : Maybe<T> {
        return Maybe
            .create<T> { emitter ->
                val callback = Callable {
                    val value = source.blockingGet()
                    value
                }

                try {
                    val value = database.runInTransaction(callback)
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

    override fun asTransaction(source: Completable) : Completable {
        return Completable
            .create { emitter ->
                try {
                    database.runInTransaction(Runnable {
                        // The source runs to completion; its error, if any, is rethrown.
                        val value = source.blockingGet()
                        if (value != null) {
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
