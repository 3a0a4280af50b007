/*
 * Counts started activities to spot when the app comes to the foreground, and at that point
 * increments the in-app rating startup count for the current user. Only the started and stopped
 * callbacks touch the shared counter; the others are empty.
 */
package app.drawable

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.dordanix.frogcam.base.InAppRatingFlow
import com.dordanix.frogcam.base.UserSession

class ForegroundTracker : Application.ActivityLifecycleCallbacks {

    private var startedCount = 0

    override fun onActivityStarted(activity: Activity?) {
        startedCount++
        if (startedCount == 1) {
            UserSession.getInstance().getUser()?.also { user ->
                if (activity != null) {
                    val appVersionCode: String = "2.19.0"
                    InAppRatingFlow(activity.baseContext, user, appVersionCode).incrementStartupCount()
                }
            }
        }
    }

    override fun onActivityStopped(activity: Activity?) {
        startedCount--
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity?) {
    }

    override fun onActivityPaused(activity: Activity?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }
}
