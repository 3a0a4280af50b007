package app.di.modules

import androidx.fragment.app.FragmentManager
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.features.mfa.advert.MfaAdvertVerificationNavigator
import inject.core.runtime.parameter.ParametersHolder

object AdvertPresenterDefinition : Function1<ParametersHolder, MfaAdvertVerificationNavigator> {
  override operator fun invoke(parameters: ParametersHolder): MfaAdvertVerificationNavigator {
    val component1 = parameters.component1<BaseActivity>()
    val component2 = parameters.component2<FragmentManager>()
    return MfaAdvertVerificationNavigator(component1, component2)
  }
}
