/*
 * Builds a DeactivationNavigator (imported as MfaSelectionNavigator) from an activity and a
 * fragment manager passed by position, plus the profile of the current UserSession.
 */
package app.di.modules

import androidx.fragment.app.FragmentManager
import app.mfa.deactivation.DeactivationNavigator as MfaSelectionNavigator
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.base.UserSession
import org.koin.core.parameter.ParameterList

internal object SelectionFactory : Function1<ParameterList, MfaSelectionNavigator> {
    override fun invoke(parameters: ParameterList): MfaSelectionNavigator {
        val activity = parameters.component1<Any>() as BaseActivity
        val fragmentManager = parameters.component2<Any>() as FragmentManager
        // The profile is read from the UserSession singleton on each call, so every navigator
        // receives the profile current at the moment it is built.
        val settingsPort = UserSession.getInstance().profile
        return MfaSelectionNavigator(activity, fragmentManager, settingsPort)
    }
}
