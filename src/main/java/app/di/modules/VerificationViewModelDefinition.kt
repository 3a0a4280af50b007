/*
 * Provides the second-generation MFA verification view model, keyed to the given fragment through
 * a ViewModelProvider and filled through setters with services resolved from the Koin registry.
 * Expected parameters are a BaseFragment, a DeviceView and a String binding name. It follows the
 * first verification factory but takes no credentials or device id, and adds a
 * DeviceNameValidator.
 */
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
import org.koin.dsl.context.ModuleDefinition
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.parameter.ParameterList

class VerificationViewModelDefinition(private val moduleDefinition: ModuleDefinition) : Function1<ParameterList, MfaVerificationViewModelImpl> {
  override operator fun invoke(parameters: ParameterList): MfaVerificationViewModelImpl {
    val fragment = parameters.component1<BaseFragment>()
    val view = parameters.component2<DeviceView>()
    // The same name selects both the DeviceNameValidator and the DeviceInfo bindings, so both must
    // be registered under matching names.
    val component3 = parameters.component3<String>()
    val lifecycleOwner = fragment.activity
    var deviceStatusView: DeviceStatusView? = null
    if (lifecycleOwner is DeviceStatusView) {
      deviceStatusView = lifecycleOwner
    }
    // When the fragment already holds this view model, the existing instance is returned and every
    // setter below runs again on it.
    val viewModelProvider = ViewModelProvider(fragment)
    val viewModel = viewModelProvider.get(MfaVerificationViewModelImpl::class.java)
    viewModel.setApi(moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<VerificationApi>("", VerificationApi::class, null, emptyParameterDefinition())))
    viewModel.setVerificationUseCase(moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<DeviceNameValidator>(component3, DeviceNameValidator::class, null, emptyParameterDefinition())))
    viewModel.setNavigator(view)
    // Only the phone number is read from the fragment. The fragment must be an
    // MfaVerificationBaseFragment, or the cast throws.
    viewModel.setPhoneNumber((fragment as MfaVerificationBaseFragment).phoneNumber)
    viewModel.setSchedulerProvider(moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<DataStreams>("", DataStreams::class, null, emptyParameterDefinition())))
    viewModel.setStringProvider(moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<DeviceInfo>(component3, DeviceInfo::class, null, emptyParameterDefinition())))
    viewModel.setEventTracker(moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<EventDispatcher>("", EventDispatcher::class, null, emptyParameterDefinition())))
    viewModel.setEventBuilder(moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<EventBuilder>("", EventBuilder::class, null, emptyParameterDefinition())))
    // setOtcHandler runs only when the hosting activity implements DeviceStatusView.
    if (deviceStatusView != null) {
      viewModel.setOtcHandler(deviceStatusView)
    }
    return viewModel
  }
}
