/*
 * Hosts the login code check for a user who has entered a user name and password. create() puts
 * those credentials and the MFA token into the arguments bundle, and the getters read them back.
 * Koin resolves the navigator and the view model, both under the name "Authentication". Building
 * the view model also builds a navigator to pass into it.
 */
package app.mfa.verification

import android.os.Bundle
import com.dordanix.frogcam.R
import app.mfa.verification2.MfaVerificationBaseFragment
import app.session.device.DeviceView as MfaVerificationNavigator
import app.session.device.DeviceScreen as MfaVerificationViewModel
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

class MfaAuthenticationVerificationFragment : MfaVerificationBaseFragment() {

    override val layoutId: Int = R.layout.mfa_authentication_verification_fragment

    /**
     * This returns an empty string when there are no arguments or the key is missing, and the
     * other two getters work the same way.
     */
    fun getMfaToken(): String = arguments?.getString("mfa_token") ?: ""

    fun getPassword(): String = arguments?.getString("password") ?: ""

    fun getUserName(): String = arguments?.getString("user_name") ?: ""

    // The view model is resolved under this screen's DI name and gets the fragment, its navigator and the DI name.
    override fun createViewModel(): MfaVerificationViewModel = get<MfaVerificationViewModel>(getDiName()) {
        // The parameters go in the order fragment, navigator, DI name, so they must match the
        // order the view model's definition reads them in.
        parametersOf(this, createNavigator(), getDiName())
    }

    override fun createNavigator(): MfaVerificationNavigator = get<MfaVerificationNavigator>(getDiName()) {
        // parentFragmentManager throws if the fragment is not attached, so this may only run while
        // it is attached.
        parametersOf(baseActivity, parentFragmentManager)
    }

    override fun getDiName(): String = "Authentication"

    override fun getScreenName(): String = "2FA Login Verify Mobile"

    companion object {

        fun create(
            userName: String,
            password: String,
            mfaToken: String,
            phoneNumber: String
        ): MfaAuthenticationVerificationFragment {
            val fragment = MfaAuthenticationVerificationFragment()
            // The phone number is set as a property rather than stored in the arguments bundle.
            fragment.phoneNumber = phoneNumber
            // An existing bundle is reused, so entries already in it are kept alongside the three
            // added here.
            val args = fragment.arguments ?: Bundle()
            args.putString("user_name", userName)
            args.putString("password", password)
            args.putString("mfa_token", mfaToken)
            fragment.arguments = args
            return fragment
        }

    }
}
