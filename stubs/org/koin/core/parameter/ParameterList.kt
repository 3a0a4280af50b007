// Stand-in for Koin 1.0.2 (org.koin:koin-core, not served by any registry): the parameters handed to a definition.
package org.koin.core.parameter

@Suppress("UNCHECKED_CAST")
class ParameterList(vararg value: Any?) {
    val values: List<Any?> = value.toList()

    operator fun <T> component1(): T = values[0] as T
    operator fun <T> component2(): T = values[1] as T
    operator fun <T> component3(): T = values[2] as T
}

typealias ParameterDefinition = () -> ParameterList

fun parametersOf(vararg value: Any?) = ParameterList(*value)

fun emptyParameterDefinition(): ParameterDefinition = { ParameterList() }
