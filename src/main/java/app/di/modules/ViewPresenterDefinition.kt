/*
 * Constructs the MfaVerificationViewImpl for the root View passed as the single parameter. Its
 * data streams, event dispatcher and event builder are resolved from the Koin registry under their
 * unnamed bindings.
 */
package app.di.modules

import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import android.view.View
import app.arch.binding.optional.DataStreams
import app.mfa.verification2.MfaVerificationViewImpl as VerificationViewImpl
import org.koin.dsl.context.ModuleDefinition
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.parameter.ParameterList

class ViewPresenterDefinition(private val moduleDefinition: ModuleDefinition) : Function1<ParameterList, VerificationViewImpl> {
  override operator fun invoke(parameters: ParameterList): VerificationViewImpl {
    val component1 = parameters.component1<View>()
    val dataStreams = this.moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<DataStreams>("", DataStreams::class, null, emptyParameterDefinition()))
    val eventDispatcher = this.moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<EventDispatcher>("", EventDispatcher::class, null, emptyParameterDefinition()))
    val eventBuilder = this.moduleDefinition.koinContext.instanceRegistry.resolve(InstanceRequest<EventBuilder>("", EventBuilder::class, null, emptyParameterDefinition()))
    // A new instance is created on every invocation, unlike the view model factories, which reuse
    // the one held for the fragment.
    return VerificationViewImpl(component1, dataStreams, eventDispatcher, eventBuilder)
  }
}
