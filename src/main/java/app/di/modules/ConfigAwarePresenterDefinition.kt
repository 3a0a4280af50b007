package app.di.modules

import androidx.fragment.app.FragmentManager
import app.mfa.verification.AuthenticationNavigator
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.base.Globals
import org.koin.core.parameter.ParameterList

object ConfigAwarePresenterDefinition : Function1<ParameterList, AuthenticationNavigator> {
  override operator fun invoke(parameters: ParameterList): AuthenticationNavigator {
    val component1 = parameters.component1<BaseActivity>()
    val component2 = parameters.component2<FragmentManager>()
    return AuthenticationNavigator(component1, component2, Globals.getInstance().appConfiguration)
  }
}
