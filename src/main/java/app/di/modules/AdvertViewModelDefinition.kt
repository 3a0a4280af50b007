package app.di.modules

import androidx.lifecycle.ViewModelProvider
import app.account.AccountInfoSource
import app.account.GetPhoneNumberUseCase
import app.common.core.features.mfa.MfaStringProvider
import app.session.signout.SignOutItem
import app.session.signout.SignOutView
import app.common.core.user.GetUserUseCase
import com.dordanix.frogcam.base.BaseFragment
import com.dordanix.frogcam.features.mfa.advert.MfaAdvertViewModelImpl
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.parameter.parametersOf
import org.koin.core.parameter.ParameterList

internal class AdvertViewModelDefinition(private val _module: org.koin.dsl.context.ModuleDefinition) : Function1<ParameterList, MfaAdvertViewModelImpl> {
    override fun invoke(it: ParameterList): MfaAdvertViewModelImpl {
        val view = it.component1<Any>() as BaseFragment
        return ViewModelProvider(view).get(MfaAdvertViewModelImpl::class.java).apply {
            // the first dependency is resolved with a parameter taken from the fragment
            setNavigator(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", SignOutView::class, null) { parametersOf(view.navigationParameter()) }) as SignOutView)
            setStringProvider(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", MfaStringProvider::class, null, emptyParameterDefinition())) as MfaStringProvider)
            setSchedulerProvider(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", SignOutItem::class, null, emptyParameterDefinition())) as SignOutItem)
            setGetUserUseCase(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", GetUserUseCase::class, null, emptyParameterDefinition())) as GetUserUseCase)
            setAccountInfoSource(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", AccountInfoSource::class, null, emptyParameterDefinition())) as AccountInfoSource)
            setGetPhoneNumberUseCase(_module.koinContext.instanceRegistry.resolve(InstanceRequest("", GetPhoneNumberUseCase::class, null, emptyParameterDefinition())) as GetPhoneNumberUseCase)
        }
    }
}
