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

    override fun showProgress() = activity.showProgress()

    override fun hideProgress() = activity.hideProgressAnimated()

    override fun showError(throwable: Throwable) {
        if (throwable is CloudException && throwable.isSessionExpired()) activity.restartSession()
        else CloudExceptionDialogBuilder(throwable, activity).build().show(fragmentManager, null)
    }

    /** Deactivation: the code goes to this number. */
    override fun navigateToDeactivation(phoneNumber: String) =
        activity.pushFragment(ViewIds.content_container, MfaDeactivationVerificationFragment.newInstance(phoneNumber), "MFA_VERIFICATION_FRAGMENT")

    /** Activation with the account's number: confirm it or enter another. */
    override fun navigateToSelection(phoneNumber: String) =
        activity.pushFragment(ViewIds.content_container, SettingsSelectionFragment.newInstance(phoneNumber), "MFA_SELECTION_FRAGMENT")

    /** Activation without a number on the account. */
    override fun navigateToActivation() =
        activity.pushFragment(ViewIds.content_container, SettingsActivationFragment(), "MFA_ACTIVATION_FRAGMENT")

    /** Change the number. */
    override fun navigateToChangePhoneNumber() = navigateToActivation()

    /** No account to show. */
    override fun navigateBack() = activity.switchToPreviousFragment()
}
