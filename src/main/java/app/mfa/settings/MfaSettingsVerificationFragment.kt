/*
 * Settings-flow variant of the MFA verification screen, supplying its layout, screen name and
 * navigator; create it through newInstance so the phone number is set.
 */
package app.mfa.settings

import app.drawable.AppLayoutIds
import app.mfa.verification2.MfaVerificationBaseFragment
import app.session.device.DeviceView as MfaVerificationNavigator
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

class MfaSettingsVerificationFragment : MfaVerificationBaseFragment() {

    override val layoutId = AppLayoutIds.mfa_settings_verification_fragment

    /**
     * The navigator is resolved from Koin under the name from getDiName, with the host activity
     * and parent fragment manager as its parameters.
     */
    override fun createNavigator(): MfaVerificationNavigator = get(getDiName()) {
        parametersOf(baseActivity, parentFragmentManager)
    }

    override fun getDiName() = "Settings"

    override fun getScreenName() = "2FA Settings Verify Mobile"

    companion object {
        fun newInstance(phoneNumber: String) = MfaSettingsVerificationFragment().apply {
            this.phoneNumber = phoneNumber
        }
    }

}
