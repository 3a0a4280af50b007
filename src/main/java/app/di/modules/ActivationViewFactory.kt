/*
 * Creates a new activation view for each request. The root View comes from the caller's first
 * parameter, and the scheduler source, analytics dispatcher and event builder come from the
 * module.
 */
package app.di.modules

import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import android.view.View
import app.arch.binding.optional.DataStreams
import app.mfa.activation.MfaActivationViewImpl as ActivationViewImpl
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class ActivationViewFactory(val moduleDefinition: ModuleDefinition) : Function1<ParameterList, ActivationViewImpl> {
    override operator fun invoke(params: ParameterList): ActivationViewImpl {
          // Nothing is cached, so every invocation builds a separate view bound to the given root.
          return ActivationViewImpl(
                  rootView = params.component1<View>(),
                  schedulerProvider = moduleDefinition.get<DataStreams>(),
                      tracker = moduleDefinition.get<EventDispatcher>(),
                      builder = moduleDefinition.get<EventBuilder>())
    }
}
