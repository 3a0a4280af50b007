/*
 * Shared navigator behaviour for the MFA selection screens. Progress calls go to the held
 * activity, and errors either restart the session or open a dialog on the given fragment manager.
 */
package app.mfa.selection

import androidx.fragment.app.FragmentManager
import app.session.register.RegisterView as MfaSelectionNavigator
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder
import com.evvoto.businesslogic.api.CloudException

abstract class MfaSelectionNavigatorBase(private val activity: BaseActivity, private val fragmentManager: FragmentManager) :
    MfaSelectionNavigator {


    override fun showError(error: Throwable) {
        // An expired session restarts the session instead of showing a dialog. Every other error,
        // cloud or not, is shown in a dialog.
        if (error is CloudException && error.isSessionExpired()) {
            activity.restartSession()
        } else {
            CloudExceptionDialogBuilder(error, activity).build().show(fragmentManager, null)
        }
    }

    override fun showProgress() {
        activity.showProgress()
    }

    protected fun getActivity(): BaseActivity = activity

    override fun hideProgress() {
        activity.hideProgressAnimated()
    }

}
