/*
 * Screen for entering the code that turns 2FA off. newInstance stores the phone number on the
 * shared base fragment. The navigator is resolved from Koin under the "Deactivation" name, with
 * the activity and parent fragment manager as parameters. A code is requested as soon as the view
 * exists.
 */
package app.mfa.deactivation

import android.os.Bundle
import android.view.View
import com.dordanix.frogcam.R
import app.mfa.verification2.MfaVerificationBaseFragment
import app.session.device.DeviceView as MfaVerificationNavigator
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

class MfaDeactivationVerificationFragment : MfaVerificationBaseFragment() {
    override val layoutId: Int = R.layout.mfa_deactivation_verification_fragment

    companion object {
        fun newInstance(phoneNumber: String) = MfaDeactivationVerificationFragment().apply {
            this.phoneNumber = phoneNumber
        }
    }

    // The navigator is looked up in DI under this screen's DI name.
    override fun createNavigator(): MfaVerificationNavigator =
        get<MfaVerificationNavigator>(getDiName()) { parametersOf(baseActivity, parentFragmentManager) }

    override fun getScreenName() = "2FA Settings Deactivation"

    override fun getDiName() = "Deactivation"

    override fun onViewCreated(container: View, savedInstanceState: Bundle?) {
        super.onViewCreated(container, savedInstanceState)
        // The safe call skips the resend when viewModel is still null at this point.
        viewModel?.resendCode()
    }
}
