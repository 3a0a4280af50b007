// Stand-in for Koin 1.0.2 (org.koin:koin-core-ext, not served by any registry): builds a class from its constructor,
// each argument resolved from the container by its type.
package org.koin.experimental.builder

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

fun ModuleDefinition.getForClass(name: String = "", clazz: Class<*>): Any =
    koinContext.instanceRegistry.resolve(InstanceRequest(name, clazz.kotlin, null, emptyParameterDefinition()))

inline fun <reified T : Any> ModuleDefinition.create(): T {
    val constructor = T::class.java.constructors.firstOrNull() ?: error("No constructor found for class '${T::class}'")
    return constructor.newInstance(*constructor.parameterTypes.map { getForClass(clazz = it) }.toTypedArray()) as T
}
