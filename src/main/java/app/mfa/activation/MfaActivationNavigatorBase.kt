/*
 * Shared SignInView behaviour for MFA activation navigators. An expired cloud session restarts the
 * session, and every other error is shown in a cloud exception dialog. Progress calls are
 * forwarded to the hosting activity.
 */
package app.mfa.activation

import androidx.fragment.app.FragmentManager
import app.drawable.StringResources
import app.session.signin.SignInView
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder
import com.evvoto.businesslogic.api.CloudException

abstract class MfaActivationNavigatorBase (protected val activity: BaseActivity,
                                           private val fragmentManager: FragmentManager
): SignInView{

    override fun showError(error: Throwable) {
        // Session expiry is checked before any dialog is built, so an expired session never shows
        // a dialog.
        if (error is CloudException && error.isSessionExpired) {
            activity.restartSession()
        } else {
            CloudExceptionDialogBuilder(error, activity).apply {
                // Only the invalid mobile number failure code replaces the dialog's title, message
                // and button label. Every other error keeps the builder's defaults.
                if (error is CloudException && error.failure?.code == "user.InvalidMobileNumber") {
                    setTitle(activity.getString(StringResources.mfa_activation_alert_failed_title))
                            .setMessage(activity.getString(StringResources.mfa_activation_alert_failed_message))
                            .setContinueLabel(activity.getString(StringResources.ok))
                }
            }.build().show(fragmentManager, null)
        }
    }

    override fun showProgress() {
        // The keyboard is hidden before the progress indicator is shown.
        activity.hideKeyboard()
        activity.showProgress()
    }

    override fun hideProgress() {
        activity.hideProgressAnimated()
    }
}
