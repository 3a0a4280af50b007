/*
 * Creates the settings selection navigator from the caller's BaseActivity and FragmentManager,
 * read by position in that order. As a singleton object it holds no state and reads nothing from
 * the module.
 */
package app.di.modules

import androidx.fragment.app.FragmentManager
import app.mfa.settings.SettingsSelectionNavigator
import com.dordanix.frogcam.base.BaseActivity
import org.koin.core.parameter.ParameterList

internal object SettingsSelectionNavigatorFactory : Function1<ParameterList, SettingsSelectionNavigator> {
    override operator fun invoke(params: ParameterList): SettingsSelectionNavigator {
        val activity = params.component1<BaseActivity>()
        val fragmentManager = params.component2<FragmentManager>()
        return SettingsSelectionNavigator(activity = activity, fragmentManager = fragmentManager)
    }
}
