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
import f.a.b.d.d_2
import f.a.b.e.b_2
import org.koin.core.parameter.ParameterList

internal class AdvertViewModelDefinition(private val _module: f.a.c.a.a_2) : Function1<ParameterList, MfaAdvertViewModelImpl> {
    override fun invoke(it: ParameterList): MfaAdvertViewModelImpl {
        val view = it.component1<Any>() as BaseFragment
        return ViewModelProvider(view).get(MfaAdvertViewModelImpl::class.java).apply {
            // the first dependency is resolved with a parameter taken from the fragment
            setNavigator(_module.c().a().a(d_2("", SignOutView::class, null) { b_2.a(view.navigationParameter()) }) as SignOutView)
            setStringProvider(_module.c().a().a(d_2("", MfaStringProvider::class, null, b_2.a())) as MfaStringProvider)
            setSchedulerProvider(_module.c().a().a(d_2("", SignOutItem::class, null, b_2.a())) as SignOutItem)
            setGetUserUseCase(_module.c().a().a(d_2("", GetUserUseCase::class, null, b_2.a())) as GetUserUseCase)
            setAccountInfoSource(_module.c().a().a(d_2("", AccountInfoSource::class, null, b_2.a())) as AccountInfoSource)
            setGetPhoneNumberUseCase(_module.c().a().a(d_2("", GetPhoneNumberUseCase::class, null, b_2.a())) as GetPhoneNumberUseCase)
        }
    }
}
