// Stand-in for Koin 1.0.2 (org.koin:koin-core, not served by any registry): the container the app resolves from.
package org.koin.core

import org.koin.core.instance.InstanceRegistry
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition

class KoinContext(val instanceRegistry: InstanceRegistry = InstanceRegistry()) {
    inline fun <reified T : Any> get(name: String = "", noinline parameters: ParameterDefinition = emptyParameterDefinition()): T =
        instanceRegistry.resolve(InstanceRequest(name, T::class, null, parameters))
}
