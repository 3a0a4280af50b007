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
import inject.core.dsl.context.ModuleDefinition
import inject.core.runtime.instance.InstanceRequest
import inject.core.runtime.parameter.MfaVerificationComponentFactory
import inject.core.runtime.parameter.ParametersHolder

class SettingsViewModelDefinition(private val moduleDefinition: ModuleDefinition) : Function1<ParametersHolder, MfaSettingsViewModelImpl> {
  override operator fun invoke(parameters: ParametersHolder): MfaSettingsViewModelImpl {
    val fragment = parameters.component1<BaseFragment<Nothing>>()
    val view = parameters.component2<ResetView>()
    val viewModelProvider = ViewModelProvider(fragment)
    val viewModel = viewModelProvider.get(MfaSettingsViewModelImpl::class.java)
    viewModel.setView(view)
    viewModel.setApi(moduleDefinition.scope.registry.resolve(InstanceRequest<VerificationApi>("", VerificationApi::class, null, MfaVerificationComponentFactory.defaultParameters())))
    viewModel.setDataStreams(moduleDefinition.scope.registry.resolve(InstanceRequest<DataStreams>("", DataStreams::class, null, MfaVerificationComponentFactory.defaultParameters())))
    viewModel.setSyncAccountUseCase(moduleDefinition.scope.registry.resolve(InstanceRequest<SyncAccountUseCase>("", SyncAccountUseCase::class, null, MfaVerificationComponentFactory.defaultParameters())))
    viewModel.setAccountUseCase(moduleDefinition.scope.registry.resolve(InstanceRequest<GetAccountUseCase>("", GetAccountUseCase::class, null, MfaVerificationComponentFactory.defaultParameters())))
    viewModel.setPhoneNumberUseCase(moduleDefinition.scope.registry.resolve(InstanceRequest<GetPhoneNumberUseCase>("", GetPhoneNumberUseCase::class, null, MfaVerificationComponentFactory.defaultParameters())))
    viewModel.setResetItem(moduleDefinition.scope.registry.resolve(InstanceRequest<ResetItem>("", ResetItem::class, null, MfaVerificationComponentFactory.defaultParameters())))
    return viewModel
  }
}
