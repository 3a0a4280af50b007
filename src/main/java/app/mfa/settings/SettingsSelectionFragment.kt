/*
 * Selection screen for the settings flow: it supplies its layout and screen name and resolves its
 * navigator from Koin under "Settings", passing the activity and the parent fragment manager.
 */
package app.mfa.settings

import app.drawable.AppLayoutIds
import app.mfa.selection.MfaSelectionBaseFragment
import app.session.register.RegisterView as MfaSelectionNavigator
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf

class SettingsSelectionFragment : MfaSelectionBaseFragment() {

    override val layoutId = AppLayoutIds.mfa_settings_selection_fragment

    override fun getScreenName() = "2FA Settings Selection"

    override fun createNavigator(): MfaSelectionNavigator =
        getKoin().get<MfaSelectionNavigator>("Settings") {
            parametersOf(
                getBaseActivity(),
                parentFragmentManager
            )
        }

    companion object {
        /**
         * Creates the fragment and hands the phone number to setPhoneNumber on the new instance
         * before returning it.
         */
        fun newInstance(phoneNumber: String): SettingsSelectionFragment {
            val args = SettingsSelectionFragment()
            args.setPhoneNumber(phoneNumber)
            return args
        }
    }
}
