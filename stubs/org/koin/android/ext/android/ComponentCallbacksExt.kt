// Stand-in for Koin 1.0.2 (org.koin:koin-android, not served by any registry): starting Koin from the Application
// and resolving from activities, fragments and services.
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import org.koin.core.KoinContext
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.module.Module
import org.koin.log.Logger
import org.koin.standalone.StandAloneContext

/** Starts the container with [modules] and the Android context (resolvable as Context and, if it is one, Application). */
fun ComponentCallbacks.startKoin(androidContext: Context, modules: List<Module>, logger: Logger): KoinContext {
    val koin = StandAloneContext.startKoin(modules)
    koin.instanceRegistry.add(BeanDefinition(primaryType = Context::class, definition = { androidContext }))
    if (androidContext is Application) {
        koin.instanceRegistry.add(BeanDefinition(primaryType = Application::class, definition = { androidContext }))
    }
    koin.instanceRegistry.createEagerInstances()
    logger.info("[init] ${koin.instanceRegistry.definitions.size} definitions")
    return koin
}

fun ComponentCallbacks.getKoin(): KoinContext = StandAloneContext.koinContext

inline fun <reified T : Any> ComponentCallbacks.get(name: String = "", noinline parameters: ParameterDefinition = emptyParameterDefinition()): T =
    getKoin().get(name, parameters)
