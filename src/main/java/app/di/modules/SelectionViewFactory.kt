package app.di.modules

import android.view.View
import app.client.mobile.features.mfa.ui.SelectionViewImpl
import analytics.event.EventBuilder
import app.common.core.features.events.EventLogger
import app.common.core.user.GetUserUseCase
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.parameter.ParameterList

internal class SelectionViewFactory(private val _module: org.koin.dsl.context.ModuleDefinition) : Function1<ParameterList, SelectionViewImpl> {
    override fun invoke(it: ParameterList): SelectionViewImpl {
        val root = it.component1<Any>() as View
        return SelectionViewImpl(
            root,
            _module.koinContext.instanceRegistry.resolve(InstanceRequest("", GetUserUseCase::class, null, emptyParameterDefinition())) as GetUserUseCase,
            _module.koinContext.instanceRegistry.resolve(InstanceRequest("", EventLogger::class, null, emptyParameterDefinition())) as EventLogger,
            _module.koinContext.instanceRegistry.resolve(InstanceRequest("", EventBuilder::class, null, emptyParameterDefinition())) as EventBuilder
        )
    }
}
