package app.di.modules

import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import app.arch.binding.optional.DataStreams
import app.arch.binding.token.UserTokenRepository
import app.arch.binding.token.UserTokenService
import app.mfa.verification.AuthenticationVerificationFragment
import app.mfa.verification.MfaVerificationViewModelImpl
import app.mfa.verification2.MfaVerificationBaseFragment
import app.session.device.DeviceInfo
import app.session.device.DeviceView
import app.session.device.status.DeviceStatusView
import app.verification.VerificationApi
import com.dordanix.frogcam.base.BaseFragment
import inject.core.android.ext.context.ContextProvider
import inject.core.dsl.context.ModuleDefinition
import inject.core.runtime.instance.InstanceRequest
import inject.core.runtime.parameter.MfaVerificationComponentFactory
import inject.core.runtime.parameter.ParametersHolder

class VerificationPresenterDefinition(private val moduleDefinition: ModuleDefinition) : Function1<ParametersHolder, MfaVerificationViewModelImpl> {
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
    viewModel.setUserTokenService(moduleDefinition.scope.registry.resolve(InstanceRequest<UserTokenService>("", UserTokenService::class, null, MfaVerificationComponentFactory.defaultParameters())))
    viewModel.setUserTokenRepository(moduleDefinition.scope.registry.resolve(InstanceRequest<UserTokenRepository>("", UserTokenRepository::class, null, MfaVerificationComponentFactory.defaultParameters())))
    viewModel.setView(view)
    viewModel.setPhoneNumber((fragment as MfaVerificationBaseFragment).phoneNumber)
    viewModel.setUserName((fragment as AuthenticationVerificationFragment).getUserName())
    viewModel.setPassword((fragment as AuthenticationVerificationFragment).getPassword())
    viewModel.setMfaToken((fragment as AuthenticationVerificationFragment).getMfaToken())
    viewModel.setDeviceUuid(Settings.Secure.getString(ContextProvider.provide(this.moduleDefinition).contentResolver, Settings.Secure.ANDROID_ID))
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
