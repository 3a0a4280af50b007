package app.di.modules

import androidx.fragment.app.FragmentManager
import app.mfa.settings.MfaActivatedNavigator
import com.dordanix.frogcam.base.BaseActivity
import inject.core.runtime.parameter.ParametersHolder

object PanelPresenterDefinition : Function1<ParametersHolder, MfaActivatedNavigator> {
  override operator fun invoke(parameters: ParametersHolder): MfaActivatedNavigator {
    val component1 = parameters.component1<BaseActivity>()
    val component2 = parameters.component2<FragmentManager>()
    return MfaActivatedNavigator(component1, component2)
  }
}
