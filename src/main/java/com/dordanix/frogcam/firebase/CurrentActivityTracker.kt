/*
 * Tracks which activity is in the foreground through lifecycle callbacks: a resume sets it, and a
 * pause, stop or destroy of that same activity clears it, so callers see null when nothing is
 * resumed.
 */
package com.dordanix.frogcam.firebase

import android.app.Activity
import android.app.Application
import android.os.Bundle

class CurrentActivityTracker: Application.ActivityLifecycleCallbacks {

    var currentActivity: Activity? = null
        private set

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // The equality check keeps a late pause from an older activity from clearing a newer one
        // that has already resumed.
        if (currentActivity == activity)
            currentActivity = null
    }

    override fun onActivityStopped(activity: Activity) {
        if (currentActivity == activity)
            currentActivity = null
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity == activity)
            currentActivity = null
    }
}
