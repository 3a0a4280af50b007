/*
 * Koin factory that creates the MFA-activated navigator from the positional BaseActivity and
 * FragmentManager parameters. Unlike the deactivation and authentication factories, it takes no
 * session profile.
 */
package app.di.modules

import androidx.fragment.app.FragmentManager
import app.mfa.settings.MfaActivatedNavigator
import com.dordanix.frogcam.base.BaseActivity
import org.koin.core.parameter.ParameterList

object PanelPresenterDefinition : Function1<ParameterList, MfaActivatedNavigator> {
  override operator fun invoke(parameters: ParameterList): MfaActivatedNavigator {
    val component1 = parameters.component1<BaseActivity>()
    val component2 = parameters.component2<FragmentManager>()
    return MfaActivatedNavigator(component1, component2)
  }
}
