package app.di.modules

import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import androidx.lifecycle.ViewModelProvider
import app.arch.binding.optional.DataStreams
import app.mfa.verification2.MfaVerificationBaseFragment
import app.mfa.verification2.MfaVerificationViewModelImpl
import app.session.device.DeviceInfo
import app.session.device.DeviceNameValidator
import app.session.device.DeviceView
import app.session.device.status.DeviceStatusView
import app.verification.VerificationApi
import com.dordanix.frogcam.base.BaseFragment
import inject.core.dsl.context.ModuleDefinition
import inject.core.runtime.instance.InstanceRequest
import inject.core.runtime.parameter.MfaVerificationComponentFactory
import inject.core.runtime.parameter.ParametersHolder

class VerificationViewModelDefinition(private val moduleDefinition: ModuleDefinition) : Function1<ParametersHolder, MfaVerificationViewModelImpl> {
  override operator fun invoke(parameters: ParametersHolder): MfaVerificationViewModelImpl {
    val fragment = parameters.component1<BaseFragment<Nothing>>()
    val view = parameters.component2<DeviceView>()
    val component3 = parameters.component3<String>()
    val lifecycleOwner = fragment.activity
    var deviceStatusView: DeviceStatusView? = null
    if (lifecycleOwner is DeviceStatusView) {
      deviceStatusView = lifecycleOwner
    }
    val viewModelProvider = ViewModelProvider(fragment)
    val viewModel = viewModelProvider.get(MfaVerificationViewModelImpl::class.java)
    viewModel.setApi(moduleDefinition.scope.registry.resolve(InstanceRequest<VerificationApi>("", VerificationApi::class, null, MfaVerificationComponentFactory.defaultParameters())))
    viewModel.setDeviceNameValidator(moduleDefinition.scope.registry.resolve(InstanceRequest<DeviceNameValidator>(component3, DeviceNameValidator::class, null, MfaVerificationComponentFactory.defaultParameters())))
    viewModel.setView(view)
    viewModel.updatePhoneNumber((fragment as MfaVerificationBaseFragment).phoneNumber)
    viewModel.setDataStreams(moduleDefinition.scope.registry.resolve(InstanceRequest<DataStreams>("", DataStreams::class, null, MfaVerificationComponentFactory.defaultParameters())))
    viewModel.setDeviceInfo(moduleDefinition.scope.registry.resolve(InstanceRequest<DeviceInfo>(component3, DeviceInfo::class, null, MfaVerificationComponentFactory.defaultParameters())))
    viewModel.setEventTracker(moduleDefinition.scope.registry.resolve(InstanceRequest<EventDispatcher>("", EventDispatcher::class, null, MfaVerificationComponentFactory.defaultParameters())))
    viewModel.setEventBuilder(moduleDefinition.scope.registry.resolve(InstanceRequest<EventBuilder>("", EventBuilder::class, null, MfaVerificationComponentFactory.defaultParameters())))
    if (deviceStatusView != null) {
      viewModel.setStatusView(deviceStatusView)
    }
    return viewModel
  }
}
