package app.arch.binding.rx

import c.a.b_2
import c.a.l

interface ObservableTransformers {

  fun <T> applyObservable(observable: l<T>): l<T>
  fun applyCompletable(completable: b_2): b_2

}
