/*
 * Wraps a Single or Completable so that a result arriving after the downstream is disposed is
 * dropped instead of delivered.
 */
package app.model.rx

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Disposing the returned Single does not cancel the source subscription, so the source still runs
 * to its end.
 */
fun <T : Any> Single<T>.deferDispose(): Single<T> = Single.create { emitter ->
    this.subscribe(
        { if (!emitter.isDisposed) emitter.onSuccess(it) },
        { if (!emitter.isDisposed) emitter.onError(it) }
    )
}

fun Completable.deferDispose(): Completable = Completable.create { emitter ->
    this.subscribe(
        { if (!emitter.isDisposed) emitter.onComplete() },
        { if (!emitter.isDisposed) emitter.onError(it) }
    )
}
