/*
 * Times an interval in wall-clock milliseconds by reading System time through the injected
 * Calendar at start() and stop(); a zero timestamp means that call hasn't happened yet.
 */
package app.model.timer

import java.util.Calendar

class CalendarStopwatch(private val calendar: Calendar) : Stopwatch {

    private var startTime: Long = 0
    private var stopTime: Long = 0

    /**
     * Starting at 1000 and stopping at 1500 gives 500, and a missing start or stop gives 0.
     */
    override val elapsed: Long
        get() = if (startTime == 0L || stopTime == 0L) 0 else stopTime - startTime

    override val isRunning: Boolean
        get() = startTime > 0 && stopTime == 0L

    override fun reset() {
        startTime = 0
        stopTime = 0
    }

    override fun start() {
        calendar.timeInMillis = System.currentTimeMillis()
        startTime = calendar.timeInMillis
    }

    override fun stop() {
        calendar.timeInMillis = System.currentTimeMillis()
        stopTime = calendar.timeInMillis
    }
}
