/*
 * Opens the verification step for a phone number: it hides the keyboard, then pushes a
 * MfaSettingsVerificationFragment built from that number into content_container under the tag
 * MFA_VERIFICATION_FRAGMENT, with the remaining navigation inherited from
 * MfaActivationNavigatorBase.
 */
package com.dordanix.frogcam.features.mfa.advert

import androidx.fragment.app.FragmentManager
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.R
import app.mfa.activation.MfaActivationNavigatorBase
import app.mfa.settings.MfaSettingsVerificationFragment

class MfaVerificationNavigator(
    activity: BaseActivity,
    fragmentManager: FragmentManager
) : MfaActivationNavigatorBase(activity, fragmentManager) {

    override fun navigateToVerification(phoneNumber: String) {
        activity.hideKeyboard()
        val fragment = MfaSettingsVerificationFragment.newInstance(phoneNumber)
        activity.pushFragment(
            R.id.content_container,
            fragment,
            "MFA_VERIFICATION_FRAGMENT"
        )
    }

}
