/*
 * Supplies the activation view model scoped to a fragment and wires it through setters with the
 * API, the scheduler source, the navigator and the string provider.
 */
package app.di.modules

import androidx.lifecycle.ViewModelProvider
import app.arch.binding.optional.DataStreams
import app.mfa.activation.MfaActivationViewModelImpl as ActivationViewModelImpl
import app.session.signin.SignInItem
import app.session.signin.SignInView
import app.verification.VerificationApi
import com.dordanix.frogcam.base.BaseFragment
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class ActivationViewModelFactory(val moduleDefinition: ModuleDefinition) : Function1<ParameterList, ActivationViewModelImpl> {
    override operator fun invoke(params: ParameterList): ActivationViewModelImpl {
        val fragment = params.component1<BaseFragment>()
        val s = params.component2<SignInView>()
        // ViewModelProvider returns the model already held by the fragment's store, or creates
        // one. Because of that, the setters below run on every request and replace any earlier
        // dependencies.
        val viewModel = ViewModelProvider(fragment).get(ActivationViewModelImpl::class.java)
        viewModel.setApi(moduleDefinition.get<VerificationApi>())
        viewModel.setSchedulerProvider(moduleDefinition.get<DataStreams>())
        viewModel.setNavigator(s)
        viewModel.setStringProvider(moduleDefinition.get<SignInItem>())
        return viewModel
    }
}
