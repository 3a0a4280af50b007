/*
 * Builds an MfaSelectionViewImpl (imported as SelectionViewImpl) around a root View passed as the
 * first parameter. Its DataStreams, EventDispatcher and EventBuilder are taken from the Koin
 * registry.
 */
package app.di.modules

import android.view.View
import app.mfa.selection.MfaSelectionViewImpl as SelectionViewImpl
import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import app.arch.binding.optional.DataStreams
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.parameter.ParameterList

internal class SelectionViewFactory(private val _module: org.koin.dsl.context.ModuleDefinition) : Function1<ParameterList, SelectionViewImpl> {
    override fun invoke(it: ParameterList): SelectionViewImpl {
        // A new view object is created on each call; only the root comes from the caller.
        val root = it.component1<Any>() as View
        // Constructor arguments are positional: root first, then the three resolved instances in
        // this order. Each lookup uses an empty name and no parameters.
        return SelectionViewImpl(
            root,
            _module.koinContext.instanceRegistry.resolve(InstanceRequest("", DataStreams::class, null, emptyParameterDefinition())) as DataStreams,
            _module.koinContext.instanceRegistry.resolve(InstanceRequest("", EventDispatcher::class, null, emptyParameterDefinition())) as EventDispatcher,
            _module.koinContext.instanceRegistry.resolve(InstanceRequest("", EventBuilder::class, null, emptyParameterDefinition())) as EventBuilder
        )
    }
}
