package app.di.modules

import androidx.fragment.app.FragmentManager
import app.mfa.verification.AuthenticationNavigator
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.base.UserSession
import inject.core.runtime.parameter.ParametersHolder

object ConfigAwarePresenterDefinition : Function1<ParametersHolder, AuthenticationNavigator> {
  override operator fun invoke(parameters: ParametersHolder): AuthenticationNavigator {
    val component1 = parameters.component1<BaseActivity>()
    val component2 = parameters.component2<FragmentManager>()
    return AuthenticationNavigator(component1, component2, UserSession.getInstance().profile)
  }
}
