/*
 * Sets up MfaVerificationBaseFragment for the advert flow with its layout and screen name.
 * newInstance assigns the phone number, and the navigator is looked up in Koin under the name that
 * getDiName returns.
 */
package com.dordanix.frogcam.features.mfa.advert

import com.dordanix.frogcam.R
import app.mfa.verification2.MfaVerificationBaseFragment
import app.session.device.DeviceView as MfaVerificationNavigator
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

class MfaAdvertVerificationFragment : MfaVerificationBaseFragment() {

    override val layoutId: Int
        get() = R.layout.mfa_advert_verification_fragment

    companion object {
        fun newInstance(phoneNumber: String) =
            MfaAdvertVerificationFragment().apply {
                this.phoneNumber = phoneNumber
            }
    }

    /**
     * createNavigator reads the qualifier from here, so changing this value changes which Koin
     * definition is resolved.
     */
    override fun getDiName() = "Advert"


    override fun createNavigator(): MfaVerificationNavigator =
        get(getDiName()) {
            parametersOf(baseActivity,
                parentFragmentManager)
        }

    override fun getScreenName() = "2FA Advert Verify Mobile"

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
