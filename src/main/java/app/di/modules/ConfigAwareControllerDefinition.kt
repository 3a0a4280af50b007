/*
 * Koin factory for the deactivation navigator. It takes a BaseActivity and a FragmentManager by
 * position, and adds the profile read from the UserSession singleton at the moment of each call.
 */
package app.di.modules

import androidx.fragment.app.FragmentManager
import app.mfa.deactivation.DeactivationNavigator
import com.dordanix.frogcam.base.BaseActivity
import org.koin.core.parameter.ParameterList
import com.dordanix.frogcam.base.UserSession

object ConfigAwareControllerDefinition : Function1<ParameterList, DeactivationNavigator> {
  override operator fun invoke(parameters: ParameterList): DeactivationNavigator {
    val component1 = parameters.component1<BaseActivity>()
    val component2 = parameters.component2<FragmentManager>()
    return DeactivationNavigator(component1, component2, UserSession.getInstance().profile)
  }
}
