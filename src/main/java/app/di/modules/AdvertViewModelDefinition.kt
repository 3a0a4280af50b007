/*
 * Supplies the MfaAdvertViewModelImpl for a fragment. The instance comes from the fragment's
 * ViewModelProvider, so later calls while its ViewModelStore lives return the same object. Six
 * setters are then called on it each time, each with a collaborator resolved from the Koin
 * instance registry.
 */
package app.di.modules

import androidx.lifecycle.ViewModelProvider
import app.session.login.LoginCallback
import app.account.GetPhoneNumberUseCase
import app.session.signout.SignOutItem as MfaStringProvider
import app.arch.binding.optional.DataStreams
import app.session.signout.SignOutView
import app.account.AccountInfoSource as GetUserUseCase
import com.dordanix.frogcam.base.BaseFragment
import com.dordanix.frogcam.features.mfa.advert.MfaAdvertViewModelImpl
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.parameter.parametersOf
import org.koin.core.parameter.ParameterList

internal class AdvertViewModelDefinition(private val _module: org.koin.dsl.context.ModuleDefinition) : Function1<ParameterList, MfaAdvertViewModelImpl> {
    override fun invoke(it: ParameterList): MfaAdvertViewModelImpl {
        // Only the first parameter is read; the fragment is both the ViewModelStoreOwner and the
        // source of the activity passed to the SignOutView lookup.
        val view = it.component1<Any>() as BaseFragment
        return ViewModelProvider(view).get(MfaAdvertViewModelImpl::class.java).apply {
            // the first dependency is resolved with a parameter taken from the fragment
            setNavigator(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", SignOutView::class, null) { parametersOf(view.baseActivity) }) as SignOutView)
            // These lookups pass an empty name and empty parameters, so each is matched by class
            // alone. The result is cast to the expected type, so an instance of another type
            // throws ClassCastException.
            setStringProvider(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", MfaStringProvider::class, null, emptyParameterDefinition())) as MfaStringProvider)
            setSchedulerProvider(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", DataStreams::class, null, emptyParameterDefinition())) as DataStreams)
            // GetUserUseCase is an import alias for AccountInfoSource, and MfaStringProvider is an
            // alias for SignOutItem; the registry is queried with those real classes.
            setGetUserUseCase(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", GetUserUseCase::class, null, emptyParameterDefinition())) as GetUserUseCase)
            setStatusProvider(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", LoginCallback::class, null, emptyParameterDefinition())) as LoginCallback)
            setGetPhoneNumberUseCase(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", GetPhoneNumberUseCase::class, null, emptyParameterDefinition())) as GetPhoneNumberUseCase)
        }
    }
}
