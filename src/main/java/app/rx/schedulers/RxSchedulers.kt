/*
 * Implements DataStreams with RxJava's computation and io schedulers and RxAndroid's main-thread
 * scheduler, each looked up again on every property read.
 */
package app.rx.schedulers

import app.arch.binding.optional.DataStreams
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers : DataStreams {
    override val computation: Scheduler
        get() = Schedulers.computation()

    override val mainThread: Scheduler
        get() = AndroidSchedulers.mainThread()

    override val io: Scheduler
        get() = Schedulers.io()
}
