/*
 * Callback that receives an event's name together with a Long timestamp.
 */
package app.arch.binding.event

interface EventListener {

  fun onEvent(eventName: String, timestamp: Long)

}
