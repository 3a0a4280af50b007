/*
 * Navigator for the settings selection screen. Each move pushes a new fragment into the activity's
 * content container under a fixed tag. The verification fragment carries the chosen phone number,
 * while the activation fragment starts without arguments.
 */
package app.mfa.settings

import androidx.fragment.app.FragmentManager
import app.drawable.ViewIds
import app.mfa.selection.MfaSelectionNavigatorBase
import com.dordanix.frogcam.base.BaseActivity

class SettingsSelectionNavigator(
    activity: BaseActivity,
    fragmentManager: FragmentManager
) : MfaSelectionNavigatorBase(activity, fragmentManager) {


    override fun navigateToVerification(phoneNumber: String) {
        MfaSettingsVerificationFragment.newInstance(phoneNumber)
            .let { fragment ->
                getActivity().pushFragment(
                    ViewIds.content_container,
                    fragment,
                    "MFA_VERIFICATION_FRAGMENT"
                )
            }
    }

    override fun navigateToActivation() {
        SettingsActivationFragment()
            .let { fragment ->
                getActivity().pushFragment(
                    ViewIds.content_container,
                    fragment,
                    "MFA_ACTIVATION_FRAGMENT"
                )
            }
    }
}
