/*
 * Produces an advert view per request. It binds the caller-supplied View given as the first
 * parameter and pulls the event dispatcher and event builder from the module when invoked.
 */
package app.di.modules

import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import android.view.View
import com.dordanix.frogcam.features.mfa.advert.MfaAdvertViewImpl
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

internal class MfaAdvertViewFactory(val moduleDefinition: ModuleDefinition) : Function1<ParameterList, MfaAdvertViewImpl> {
    override operator fun invoke(params: ParameterList): MfaAdvertViewImpl = MfaAdvertViewImpl(view = params.component1<View>(), eventDispatcher = moduleDefinition.get<EventDispatcher>(), eventBuilder = moduleDefinition.get<EventBuilder>())
}
