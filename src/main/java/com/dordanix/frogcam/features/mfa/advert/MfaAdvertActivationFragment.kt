/*
 * Sets up an activation screen on MfaActivationBaseFragment with its layout, screen name and a
 * navigator that Koin resolves under the "Advert" qualifier.
 */
package com.dordanix.frogcam.features.mfa.advert

import com.dordanix.frogcam.R
import app.mfa.activation.MfaActivationBaseFragment
import app.session.signin.SignInView as MfaActivationNavigator
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

class MfaAdvertActivationFragment : MfaActivationBaseFragment() {

    override val layoutId: Int
        get() = R.layout.mfa_advert_activation_fragment

    override fun createNavigator(): MfaActivationNavigator =
        get("Advert") {
            parametersOf(baseActivity, parentFragmentManager)
        }

    override fun getScreenName() = "2FA Advert Activate Mobile"

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
