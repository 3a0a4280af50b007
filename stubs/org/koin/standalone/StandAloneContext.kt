// Stand-in for Koin 1.0.2 (org.koin:koin-core, not served by any registry): the process-wide container and the
// KoinComponent access to it.
package org.koin.standalone

import org.koin.core.KoinContext
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.module.Module

object StandAloneContext {
    private var context: KoinContext? = null

    val koinContext: KoinContext
        get() = context ?: error("Koin is not started")

    /** Starts a new container with the definitions of [modules] (a new start replaces the previous container). */
    fun startKoin(modules: List<Module>): KoinContext {
        val koinContext = KoinContext()
        context = koinContext
        loadKoinModules(modules)
        return koinContext
    }

    fun loadKoinModules(modules: List<Module>) {
        val registry = koinContext.instanceRegistry
        modules.forEach { module -> module(koinContext).definitions.forEach { registry.add(it) } }
    }
}

interface KoinComponent {
    fun getKoin(): KoinContext = StandAloneContext.koinContext
}

inline fun <reified T : Any> KoinComponent.get(name: String = "", noinline parameters: ParameterDefinition = emptyParameterDefinition()): T =
    getKoin().get(name, parameters)
