/*
 * Sends the selection step on to either activation or verification. Each new fragment is pushed
 * into content_container through getActivity().
 */
package com.dordanix.frogcam.features.mfa.advert

import androidx.fragment.app.FragmentManager
import com.dordanix.frogcam.R
import app.mfa.selection.MfaSelectionNavigatorBase
import com.dordanix.frogcam.base.BaseActivity

class MfaAdvertSelectionNavigator(
    activity: BaseActivity,
    fragmentManager: FragmentManager
) : MfaSelectionNavigatorBase(activity, fragmentManager) {

    override fun navigateToActivation() {
        val fragment = MfaAdvertActivationFragment()
        getActivity().pushFragment(R.id.content_container, fragment, "MFA_ACTIVATION_FRAGMENT")
    }

    override fun navigateToVerification(phoneNumber: String) {
        val fragment = MfaAdvertVerificationFragment.newInstance(phoneNumber)
        // MfaAdvertActivationNavigator pushes this same fragment and tag, so both paths reach one
        // verification screen for the given number.
        getActivity().pushFragment(R.id.content_container, fragment, "MFA_VERIFICATION_FRAGMENT")
    }
}
