/*
 * Activation screen for the settings flow: it supplies its own layout and screen name and resolves
 * its navigator from Koin under the "Settings" name, passing the activity and the parent fragment
 * manager.
 */
package app.mfa.settings

import app.drawable.AppLayoutIds
import app.mfa.activation.MfaActivationBaseFragment
import app.session.signin.SignInView as MfaActivationNavigator
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf

class SettingsActivationFragment : MfaActivationBaseFragment() {

    override val layoutId = AppLayoutIds.mfa_settings_activation_fragment

    override fun createNavigator(): MfaActivationNavigator =
        getKoin().get("Settings") {
            parametersOf(getBaseActivity(), parentFragmentManager)
        }

    override fun getScreenName() = "2FA Settings Activate Mobile"
}
