package app.arch.binding.optional

import io.reactivex.Scheduler

interface DataStreams {

  fun getData(): Scheduler
  fun getError(): Scheduler
  fun getStatus(): Scheduler

}
