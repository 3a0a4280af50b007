package app.di.modules

import android.view.View
import app.client.mobile.features.mfa.ui.SelectionViewImpl
import analytics.event.EventBuilder
import app.common.core.features.events.EventLogger
import app.common.core.user.GetUserUseCase
import f.a.b.d.d_2
import f.a.b.e.b_2
import org.koin.core.parameter.ParameterList

internal class SelectionViewFactory(private val _module: f.a.c.a.a_2) : Function1<ParameterList, SelectionViewImpl> {
    override fun invoke(it: ParameterList): SelectionViewImpl {
        val root = it.component1<Any>() as View
        return SelectionViewImpl(
            root,
            _module.c().a().a(d_2("", GetUserUseCase::class, null, b_2.a())) as GetUserUseCase,
            _module.c().a().a(d_2("", EventLogger::class, null, b_2.a())) as EventLogger,
            _module.c().a().a(d_2("", EventBuilder::class, null, b_2.a())) as EventBuilder
        )
    }
}
