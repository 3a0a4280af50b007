// Stand-in for Koin 1.0.2 (org.koin:koin-core, not served by any registry): finds the definition asked for and
// creates its instance (once for a single, on every request for a factory).
package org.koin.core.instance

import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.ParameterList
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import kotlin.reflect.KClass

data class InstanceRequest<T : Any>(
    val name: String = "",
    val clazz: KClass<T>,
    val scope: Any? = null,
    val parameters: ParameterDefinition
)

class InstanceRegistry {
    val definitions = ArrayList<BeanDefinition<*>>()
    private val singles = HashMap<BeanDefinition<*>, Any>()

    fun add(definition: BeanDefinition<*>) {
        val clash = definitions.firstOrNull { it.primaryType.java == definition.primaryType.java && it.name == definition.name }
        if (clash != null) {
            check(definition.allowOverride) { "Already existing definition for ${definition.primaryType} '${definition.name}'" }
            definitions.remove(clash)
        }
        definitions.add(definition)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> resolve(request: InstanceRequest<T>): T {
        val named = definitions.filter { request.name.isEmpty() || it.name == request.name }
        // the exact type first; else a definition of a subtype (the app declares implementations, asks for interfaces)
        val found = named.filter { it.primaryType.java == request.clazz.java }
            .ifEmpty { named.filter { request.clazz.java.isAssignableFrom(it.primaryType.java) } }
        val definition = when (found.size) {
            1 -> found[0]
            0 -> throw IllegalStateException("No definition found for ${request.clazz} '${request.name}'")
            else -> throw IllegalStateException("Multiple definitions found for ${request.clazz}: $found")
        }
        return instance(definition, request.parameters) as T
    }

    private fun instance(definition: BeanDefinition<*>, parameters: ParameterDefinition): Any {
        if (definition.kind == Kind.Factory) return definition.definition(parameters())!!
        return synchronized(singles) { singles.getOrPut(definition) { definition.definition(parameters())!! } }
    }

    fun createEagerInstances() {
        definitions.filter { it.isEager && it.kind == Kind.Single }.forEach { instance(it) { ParameterList() } }
    }
}
