/*
 * Settings screen for two-factor authentication that builds its view model and view through Koin.
 * createViewModel first resolves a ResetView navigator from the activity and the parent fragment
 * manager. It then passes this fragment and that navigator to resolve the view model. createView
 * resolves the view from the fragment's root view.
 */
package app.mfa.settings

import android.os.Bundle
import app.drawable.AppLayoutIds
import app.drawable.MvvmFragment
import app.session.reset.ResetPresenter as MfaSettingsView
import app.session.reset.ResetScreen as MfaSettingsViewModel
import app.session.reset.ResetView
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf

class SettingsFragment : MvvmFragment<MfaSettingsViewModel, MfaSettingsView>() {

    companion object {}

    override val layoutId = AppLayoutIds.mfa_settings_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true)
    }

    override fun createViewModel(): MfaSettingsViewModel =
        getKoin().get<ResetView>("") {
            parametersOf(
                getBaseActivity(),
                parentFragmentManager)
        }.let { attachedNavigator ->
            getKoin().get("") {
                parametersOf(this, attachedNavigator)
            }
        }

    // Without a loaded view the exception object itself is handed on as the parameter
    override fun createView(): MfaSettingsView =
        (view ?: run { IllegalStateException("view not yet loaded!") })
            .let {
                getKoin().get("") {
                    parametersOf(it)
                }
            }

    override fun getScreenName() = "2FA Settings"
}
