/*
 * Koin factory that builds the advert verification navigator from two positional parameters, which
 * callers must pass in this order: the hosting BaseActivity, then a FragmentManager.
 */
package app.di.modules

import androidx.fragment.app.FragmentManager
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.features.mfa.advert.MfaAdvertVerificationNavigator
import org.koin.core.parameter.ParameterList

object AdvertPresenterDefinition : Function1<ParameterList, MfaAdvertVerificationNavigator> {
  override operator fun invoke(parameters: ParameterList): MfaAdvertVerificationNavigator {
    val component1 = parameters.component1<BaseActivity>()
    val component2 = parameters.component2<FragmentManager>()
    return MfaAdvertVerificationNavigator(component1, component2)
  }
}
