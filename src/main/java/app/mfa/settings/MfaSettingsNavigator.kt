package app.mfa.settings

import androidx.fragment.app.FragmentManager
import app.drawable.ViewIds
import app.mfa.deactivation.MfaDeactivationVerificationFragment
import app.session.reset.ResetView
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder
import com.evvoto.businesslogic.api.CloudException

/** Where the MFA settings screen leads: set-up (selection or activation), deactivation, changing the number. */
class MfaSettingsNavigator(private val activity: BaseActivity, private val fragmentManager: FragmentManager) : ResetView {

    override fun navigateBack() = activity.showProgress()

    override fun showProgress() = activity.hideProgressAnimated()

    override fun showError(throwable: Throwable) {
        if (throwable is CloudException && throwable.isSessionExpired()) activity.restartSession()
        else CloudExceptionDialogBuilder(throwable, activity).build().show(fragmentManager, null)
    }

    /** Deactivation: the code goes to this number. */
    override fun showMessage(message: String) =
        activity.pushFragment(ViewIds.content_container, MfaDeactivationVerificationFragment.newInstance(message), "MFA_VERIFICATION_FRAGMENT")

    /** Activation with the account's number: confirm it or enter another. */
    override fun showResetSent(email: String) =
        activity.pushFragment(ViewIds.content_container, SettingsSelectionFragment.newInstance(email), "MFA_SELECTION_FRAGMENT")

    /** Activation without a number on the account. */
    override fun showEmailError() =
        activity.pushFragment(ViewIds.content_container, SettingsActivationFragment(), "MFA_ACTIVATION_FRAGMENT")

    /** Change the number. */
    override fun hideProgress() = showEmailError()

    /** No account to show. */
    override fun clearEmail() = activity.switchToPreviousFragment()
}
