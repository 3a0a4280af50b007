/*
 * Builds the authentication navigator for Koin from a BaseActivity and then a FragmentManager,
 * passed in that order. It adds the current profile, taken from the UserSession singleton when the
 * factory is invoked.
 */
package app.di.modules

import androidx.fragment.app.FragmentManager
import app.mfa.verification.AuthenticationNavigator
import com.dordanix.frogcam.base.BaseActivity
import org.koin.core.parameter.ParameterList
import com.dordanix.frogcam.base.UserSession

internal object ConfigAwarePresenterDefinition : Function1<ParameterList, AuthenticationNavigator> {
  override operator fun invoke(parameters: ParameterList): AuthenticationNavigator {
    val component1 = parameters.component1<BaseActivity>()
    val component2 = parameters.component2<FragmentManager>()
    return AuthenticationNavigator(component1, component2, UserSession.getInstance().profile)
  }
}
