/*
 * Turns each timing callback into one analytics event. The event is always filed under the Request
 * category, with the callback's name and elapsed time put in a Bundle.
 */
package app.analytics

import android.os.Bundle
import app.arch.binding.event.EventListener as ApiTimingTracker
import com.google.firebase.analytics.FirebaseAnalytics

internal class ApiTimingTrackerImpl(
    private val tracker: FirebaseAnalytics
) : ApiTimingTracker {

    companion object Keys {
        const val TIMING_TRACKER_KEY = "user_timing_tracker"
        const val TIMING_CATEGORY_KEY = "timing_category"
        const val TIMING_CATEGORY_REQUEST = "Request"
        const val TIMING_NAME_KEY = "timing_name"
        const val ELAPSED_TIME_KEY = "elapsed_time"
    }

    override fun onEvent(name: String, time: Long) {
        val bundle = Bundle()

        // The category is fixed here, while ScreenTimingTrackerImpl takes its category from the
        // caller.
        bundle.putString(TIMING_CATEGORY_KEY, TIMING_CATEGORY_REQUEST)
        bundle.putString(TIMING_NAME_KEY, name)
        bundle.putLong(ELAPSED_TIME_KEY, time)

        tracker.logEvent(TIMING_TRACKER_KEY, bundle)
    }
}
