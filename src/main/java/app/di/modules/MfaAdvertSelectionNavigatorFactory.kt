/*
 * Creates an advert selection navigator from two call parameters: the BaseActivity first and the
 * FragmentManager second. The order matters because each component is read by position and cast to
 * its type.
 */
package app.di.modules

import androidx.fragment.app.FragmentManager
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.features.mfa.advert.MfaAdvertSelectionNavigator
import org.koin.core.parameter.ParameterList

internal object MfaAdvertSelectionNavigatorFactory : Function1<ParameterList, MfaAdvertSelectionNavigator> {
    override operator fun invoke(params: ParameterList): MfaAdvertSelectionNavigator {
        val activity = params.component1<BaseActivity>()
        val fragmentManager = params.component2<FragmentManager>()
        return MfaAdvertSelectionNavigator(activity = activity, fragmentManager = fragmentManager)
    }
}
