/*
 * Makes a verification navigator per request from positional call parameters: the BaseActivity
 * comes first and the FragmentManager second. Nothing is taken from the module.
 */
package app.di.modules

import androidx.fragment.app.FragmentManager
import com.dordanix.frogcam.features.mfa.advert.MfaVerificationNavigator
import com.dordanix.frogcam.base.BaseActivity
import org.koin.core.parameter.ParameterList

internal object MfaVerificationNavigatorFactory : Function1<ParameterList, MfaVerificationNavigator> {
    override operator fun invoke(params: ParameterList): MfaVerificationNavigator {
        val activity = params.component1<BaseActivity>()
        return MfaVerificationNavigator(activity = activity, fragmentManager = params.component2<FragmentManager>())
    }
}
