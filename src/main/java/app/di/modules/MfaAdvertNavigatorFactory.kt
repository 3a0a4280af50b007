/*
 * Builds a new MfaAdvertNavigator per request from the BaseActivity the caller passes first.
 * Nothing is taken from the module, so the factory is a stateless object.
 */
package app.di.modules

import com.dordanix.frogcam.base.BaseActivity
import com.dordanix.frogcam.features.mfa.advert.MfaAdvertNavigator
import org.koin.core.parameter.ParameterList

internal object MfaAdvertNavigatorFactory : Function1<ParameterList, MfaAdvertNavigator> {
    override operator fun invoke(params: ParameterList): MfaAdvertNavigator {
        val activity = params.component1<BaseActivity>()
        return MfaAdvertNavigator(activity = activity)
    }
}
