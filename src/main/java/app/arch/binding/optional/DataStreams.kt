package app.arch.binding.optional

import io.reactivex.Scheduler

interface DataStreams {

  val data: Scheduler
  val error: Scheduler
  val status: Scheduler

}
