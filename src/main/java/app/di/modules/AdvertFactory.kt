/*
 * Builds an MfaAdvertActivationNavigator from two Koin parameters read by position: the first is
 * cast to BaseActivity and the second to FragmentManager.
 */
package app.di.modules

import androidx.fragment.app.FragmentManager
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.features.mfa.advert.MfaAdvertActivationNavigator
import org.koin.core.parameter.ParameterList

internal object AdvertFactory : Function1<ParameterList, MfaAdvertActivationNavigator> {
    override fun invoke(parameters: ParameterList): MfaAdvertActivationNavigator {
        // Callers must pass the activity first; a parameter of another type in either slot makes
        // its cast throw ClassCastException.
        val activity = parameters.component1<Any>() as BaseActivity
        val fragmentManager = parameters.component2<Any>() as FragmentManager
        return MfaAdvertActivationNavigator(activity, fragmentManager)
    }
}
