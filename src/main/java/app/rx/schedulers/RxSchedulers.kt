package app.rx.schedulers

import app.arch.binding.optional.DataStreams
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers : DataStreams {
    override val data: Scheduler
        get() = Schedulers.computation()

    override val error: Scheduler
        get() = AndroidSchedulers.mainThread()

    override val status: Scheduler
        get() = Schedulers.io()
}
