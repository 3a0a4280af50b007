/*
 * Builds an MfaVerificationNavigator from two positional Koin parameters, the first cast to
 * BaseActivity and the second to FragmentManager.
 */
package app.di.modules

import androidx.fragment.app.FragmentManager
import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.features.mfa.advert.MfaVerificationNavigator
import org.koin.core.parameter.ParameterList

internal object AdvertHelperFactory : Function1<ParameterList, MfaVerificationNavigator> {
    override fun invoke(parameters: ParameterList): MfaVerificationNavigator {
        val activity = parameters.component1<Any>() as BaseActivity
        // If a caller swaps the two parameters, the casts throw ClassCastException instead of
        // building a navigator.
        val fragmentManager = parameters.component2<Any>() as FragmentManager
        return MfaVerificationNavigator(activity, fragmentManager)
    }
}
