/*
 * Supplies the MFA settings view model for a fragment. The view model is obtained through a
 * ViewModelProvider scoped to the passed fragment. Every collaborator is then pushed in through
 * setters, each resolved from the Koin registry by type under an empty name. Parameters must be
 * the BaseFragment first and the ResetView second.
 */
package app.di.modules

import androidx.lifecycle.ViewModelProvider
import app.account.GetAccountUseCase
import app.account.GetPhoneNumberUseCase
import app.account.SyncAccountUseCase
import app.arch.binding.optional.DataStreams
import app.mfa.settings.MfaSettingsViewModelImpl
import app.session.reset.ResetItem
import app.session.reset.ResetView
import app.verification.VerificationApi
import com.dordanix.frogcam.base.BaseFragment
import org.koin.dsl.context.ModuleDefinition
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.parameter.ParameterList

class SettingsViewModelDefinition(private val moduleDefinition: ModuleDefinition) : Function1<ParameterList, MfaSettingsViewModelImpl> {
  override operator fun invoke(parameters: ParameterList): MfaSettingsViewModelImpl {
    val fragment = parameters.component1<BaseFragment>()
    val view = parameters.component2<ResetView>()
    // Because the provider is keyed to the fragment, repeated invocations for the same fragment
    // return the same view model. Each call reruns all setters on it, replacing the dependencies
    // set earlier.
    val viewModelProvider = ViewModelProvider(fragment)
    val viewModel = viewModelProvider.get(MfaSettingsViewModelImpl::class.java)
    viewModel.setNavigator(view)
    // Each resolve call passes an empty string as the name, so it asks for the unnamed binding of
    // the requested type.
    viewModel.setApi(moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<VerificationApi>("", VerificationApi::class, null, emptyParameterDefinition())))
    viewModel.setSchedulerProvider(moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<DataStreams>("", DataStreams::class, null, emptyParameterDefinition())))
    viewModel.setSyncAccountUseCase(moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<SyncAccountUseCase>("", SyncAccountUseCase::class, null, emptyParameterDefinition())))
    viewModel.setGetAccountUseCase(moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<GetAccountUseCase>("", GetAccountUseCase::class, null, emptyParameterDefinition())))
    viewModel.setGetPhoneNumberUseCase(moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<GetPhoneNumberUseCase>("", GetPhoneNumberUseCase::class, null, emptyParameterDefinition())))
    // The string provider setter receives whatever is bound to ResetItem.
    viewModel.setStringProvider(moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<ResetItem>("", ResetItem::class, null, emptyParameterDefinition())))
    return viewModel
  }
}
