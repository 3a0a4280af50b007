package app.di.modules

import androidx.lifecycle.ViewModelProvider
import app.mfa.selection.MfaSelectionBaseFragment
import app.mfa.selection.SelectionViewModelImpl
import app.verification.VerificationApi
import app.common.core.features.mfa.selection.MfaSelectionApi
import app.common.core.features.mfa.selection.MfaSelectionStringProvider
import app.common.core.user.GetUserUseCase
import com.dordanix.frogcam.base.BaseFragment
import f.a.b.d.d_2
import f.a.b.e.b_2
import org.koin.core.parameter.ParameterList

internal class SelectionViewModelDefinition(private val _module: f.a.c.a.a_2) : Function1<ParameterList, SelectionViewModelImpl> {
    override fun invoke(it: ParameterList): SelectionViewModelImpl {
        val view = it.component1<Any>() as BaseFragment
        val api = it.component2<Any>() as MfaSelectionApi
        return ViewModelProvider(view).get(SelectionViewModelImpl::class.java).apply {
            setApi(api)
            setVerificationApi(_module.c().a().a(d_2("", VerificationApi::class, null, b_2.a())) as VerificationApi)
            setSchedulerProvider(_module.c().a().a(d_2("", GetUserUseCase::class, null, b_2.a())) as GetUserUseCase)
            setStringProvider(_module.c().a().a(d_2("", MfaSelectionStringProvider::class, null, b_2.a())) as MfaSelectionStringProvider)
            setPhoneNumber((view as MfaSelectionBaseFragment).getPhoneNumber())
        }
    }
}
