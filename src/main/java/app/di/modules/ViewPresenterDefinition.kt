package app.di.modules

import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import android.view.View
import app.arch.binding.optional.DataStreams
import app.mfa.verification2.VerificationViewImpl
import inject.core.dsl.context.ModuleDefinition
import inject.core.runtime.instance.InstanceRequest
import inject.core.runtime.parameter.MfaVerificationComponentFactory
import inject.core.runtime.parameter.ParametersHolder

class ViewPresenterDefinition(private val moduleDefinition: ModuleDefinition) : Function1<ParametersHolder, VerificationViewImpl> {
  override operator fun invoke(parameters: ParametersHolder): VerificationViewImpl {
    val component1 = parameters.component1<View>()
    val dataStreams = this.moduleDefinition.scope.registry.resolve(InstanceRequest<DataStreams>("", DataStreams::class, null, MfaVerificationComponentFactory.defaultParameters()))
    val eventDispatcher = this.moduleDefinition.scope.registry.resolve(InstanceRequest<EventDispatcher>("", EventDispatcher::class, null, MfaVerificationComponentFactory.defaultParameters()))
    val eventBuilder = this.moduleDefinition.scope.registry.resolve(InstanceRequest<EventBuilder>("", EventBuilder::class, null, MfaVerificationComponentFactory.defaultParameters()))
    return VerificationViewImpl(component1, dataStreams, eventDispatcher, eventBuilder)
  }
}
