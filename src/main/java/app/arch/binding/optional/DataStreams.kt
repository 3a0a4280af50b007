package app.arch.binding.optional

import c.a.z

interface DataStreams {

  fun getData(): z
  fun getError(): z
  fun getStatus(): z

}
