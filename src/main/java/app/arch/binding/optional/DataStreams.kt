/*
 * Supplies three RxJava schedulers for computation, main-thread and I/O work.
 */
package app.arch.binding.optional

import io.reactivex.Scheduler

interface DataStreams {

  val computation: Scheduler
  val mainThread: Scheduler
  val io: Scheduler

}
