/*
 * Builds the selection view for each request from the root View the caller passes first. The
 * scheduler source, analytics dispatcher and event builder are looked up from the module at that
 * moment.
 */
package app.di.modules

import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import android.view.View
import app.arch.binding.optional.DataStreams
import app.mfa.selection.MfaSelectionViewImpl
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class MfaSelectionViewFactory(val moduleDefinition: ModuleDefinition) : Function1<ParameterList, MfaSelectionViewImpl> {
    override operator fun invoke(params: ParameterList): MfaSelectionViewImpl {
        val view = params.component1<View>()
        return MfaSelectionViewImpl(rootView = view, schedulerProvider = moduleDefinition.get<DataStreams>(), tracker = moduleDefinition.get<EventDispatcher>(),  builder = moduleDefinition.get<EventBuilder>())
    }
}
