/*
 * Supplies SelectionViewModelImpl for a fragment by fetching it from the fragment's
 * ViewModelProvider and then calling five setters. The navigator is the caller's second parameter.
 * The API, scheduler provider and string provider come from Koin, and the phone number comes from
 * the fragment.
 */
package app.di.modules

import androidx.lifecycle.ViewModelProvider
import app.mfa.selection.MfaSelectionBaseFragment
import app.mfa.selection.SelectionViewModelImpl
import app.verification.VerificationApi
import app.session.register.RegisterView as MfaSelectionApi
import app.session.register.RegisterItem as MfaSelectionStringProvider
import app.arch.binding.optional.DataStreams
import com.dordanix.frogcam.base.BaseFragment
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.parameter.ParameterList

internal class SelectionViewModelDefinition(private val _module: org.koin.dsl.context.ModuleDefinition) : Function1<ParameterList, SelectionViewModelImpl> {
    override fun invoke(it: ParameterList): SelectionViewModelImpl {
        // The fragment must also be an MfaSelectionBaseFragment, because the phone-number step
        // casts it; any other BaseFragment throws ClassCastException there.
        val view = it.component1<Any>() as BaseFragment
        // MfaSelectionApi is an alias for RegisterView, and this value goes to setNavigator, while
        // setApi receives a VerificationApi from Koin.
        val api = it.component2<Any>() as MfaSelectionApi
        return ViewModelProvider(view).get(SelectionViewModelImpl::class.java).apply {
            setNavigator(api)
            setApi(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", VerificationApi::class, null, emptyParameterDefinition())) as VerificationApi)
            setSchedulerProvider(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", DataStreams::class, null, emptyParameterDefinition())) as DataStreams)
            setStringProvider(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", MfaSelectionStringProvider::class, null, emptyParameterDefinition())) as MfaSelectionStringProvider)
            // The phone number is read from the fragment on every invocation, so a view model
            // reused from the store is given the fragment's current value.
            setPhoneNumber((view as MfaSelectionBaseFragment).getPhoneNumber())
        }
    }
}
