/*
 * Contract for passing Maybe and Completable streams through a shared transformation that returns
 * the result.
 */
package app.arch.binding.rx

import io.reactivex.Completable
import io.reactivex.Maybe

interface ObservableTransformers {

  fun <T> applyObservable(observable: Maybe<T>): Maybe<T>
  fun applyCompletable(completable: Completable): Completable

}
