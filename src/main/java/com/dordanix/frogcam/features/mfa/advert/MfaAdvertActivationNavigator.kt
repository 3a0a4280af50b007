/*
 * Extends MfaActivationNavigatorBase so that moving to verification opens
 * MfaAdvertVerificationFragment with the phone number.
 */
package com.dordanix.frogcam.features.mfa.advert

import androidx.fragment.app.FragmentManager
import com.dordanix.frogcam.R
import app.mfa.activation.MfaActivationNavigatorBase
import com.dordanix.frogcam.base.BaseActivity

class MfaAdvertActivationNavigator(
    activity: BaseActivity,
    fragmentManager: FragmentManager
) : MfaActivationNavigatorBase(activity, fragmentManager) {

    override fun navigateToVerification(phoneNumber: String) {
        val fragment = MfaAdvertVerificationFragment.newInstance(phoneNumber)
        // MfaAdvertSelectionNavigator pushes the same fragment with this same tag, so both routes
        // lead to one verification screen.
        activity.pushFragment(R.id.content_container, fragment, "MFA_VERIFICATION_FRAGMENT")
    }
}
