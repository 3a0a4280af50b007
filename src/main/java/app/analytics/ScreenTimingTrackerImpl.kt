package app.analytics

import android.os.Bundle
import app.arch.binding.event.AnalyticsTracker
import app.model.timer.Stopwatch as StopWatch
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Implementation of [ScreenTimingTracker] to track user's screen timings.
 * Works in conjunction with [StopWatch].
 */
class ScreenTimingTrackerImpl(
    private val tracker: FirebaseAnalytics,
    private val stopWatch: StopWatch
) : AnalyticsTracker {

    /**
     * Tracks user's screen timings on a specific [category].
     *
     * It stops the running stopwatch, tracks the timing of that stopwatch and resets it.
     *
     * @param category The String key for the type of view.
     * @param name The String key for the name of view.
     */
    override fun track(category: String, name: String) {

        // Return early if stopWatch isn't running.
        if (!stopWatch.isRunning) {
            // Calling track without start(), or twice in a row, logs nothing, because the first
            // call resets the stopwatch.
            return
        }

        // Stopping the stopwatch and tracking the timing.
        stopWatch.stop()
        // Elapsed time is read after stop() and before reset(), so the next start() measures from
        // zero.
        trackTiming(
            category = category,
            name = name,
            elapsedTime = stopWatch.elapsed
        )

        // Resetting the stopwatch before starting again.
        stopWatch.reset()
    }

    /**
     * The stopwatch must be running for the next track() to log anything.
     */
    override fun start() {
        // Starting the stopwatch.
        stopWatch.start()
    }

    /**
     * Logs the event to [FirebaseAnalytics].
     *
     * @param category The String key for the type of view.
     * @param name The String key for the name of view.
     * @param elapsedTime The time between tracker's start and track.
     */
    private fun trackTiming(category: String, name: String, elapsedTime: Long) {
        // Unlike ApiTimingTrackerImpl, the category comes from the caller here.
        val bundle = Bundle().apply {
            putString(TIMING_CATEGORY_KEY, category)
            putString(TIMING_NAME_KEY, name)
            putLong(ELAPSED_TIME_KEY, elapsedTime)
        }

        // Logging event.
        tracker.logEvent(TIMING_TRACKER_KEY, bundle)
    }

    /**
     * These values duplicate ApiTimingTrackerImpl.Keys. Changing one copy alone splits the timings
     * across two event names.
     */
    companion object Keys {
        const val TIMING_TRACKER_KEY = "user_timing_tracker"
        const val TIMING_CATEGORY_KEY = "timing_category"
        const val TIMING_NAME_KEY = "timing_name"
        const val ELAPSED_TIME_KEY = "elapsed_time"
    }
}
