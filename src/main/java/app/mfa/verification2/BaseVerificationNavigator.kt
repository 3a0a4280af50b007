/*
 * Turns verification outcomes into UI on the hosting activity: errors become either a session
 * restart or an error dialog, progress calls toggle the activity's indicator, and a failed
 * verification shows a fixed alert. Subclasses supply the remaining navigator members. Dialogs are
 * shown through the given fragment manager with no tag.
 */
package app.mfa.verification2

import androidx.fragment.app.FragmentManager
import com.dordanix.frogcam.R
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.base.dialog.AlertDialogFragment
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder
import com.evvoto.businesslogic.api.CloudException
import app.session.device.DeviceView as MfaVerificationNavigator

abstract class BaseVerificationNavigator(
    protected val activity: BaseActivity,
    protected val fragmentManager: FragmentManager
) : MfaVerificationNavigator {

    /**
     * Only a CloudException whose session has expired restarts the session; any other throwable,
     * including other CloudExceptions, is shown as a dialog built from the error.
     */
    override fun showError(error: Throwable) {
        if (error is CloudException && error.isSessionExpired()) {
            activity.restartSession()
        } else {
            CloudExceptionDialogBuilder(error, activity).build().show(fragmentManager, null)
        }
    }

    override fun showProgress() {
        activity.hideKeyboard()
        activity.showProgress()
    }

    override fun handleIncorrectNumber() {
        activity.switchToPreviousFragment()
    }

    override fun showVerificationFailed() {
        AlertDialogFragment.newInstance(
                activity.getString(R.string.mfa_verification_alert_failed_title),
                activity.getString(R.string.mfa_verification_alert_failed_message),
                activity.getString(R.string.mfa_verification_alert_failed_action)
        ).show(fragmentManager, null)
    }

    override fun hideProgress() {
        activity.hideProgressAnimated()
    }

}
