/*
 * Contract for a resettable timer that reports elapsed time and running state.
 */
package app.model.timer

interface Stopwatch {

    val elapsed: Long

    val isRunning: Boolean

    fun reset()

    fun start()

    fun stop()
}
