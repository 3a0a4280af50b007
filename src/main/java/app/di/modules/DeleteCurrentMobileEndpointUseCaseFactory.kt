/*
 * Creates a DeleteCurrentMobileEndpointUseCaseImpl, imported as CurrentEndpointDeleter, by
 * reflection. It chooses a constructor, resolves each parameter type via the Koin module
 * definition, then calls it. Resolution runs anew on every invocation.
 */
package app.di.modules

import app.model.annotation.ConstructorAnnotation
import app.notification.endpoint.DeleteCurrentMobileEndpointUseCaseImpl as CurrentEndpointDeleter
import org.koin.experimental.builder.getForClass
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

internal class DeleteCurrentMobileEndpointUseCaseFactory(private val definition: org.koin.dsl.context.ModuleDefinition) : (org.koin.core.parameter.ParameterList) -> CurrentEndpointDeleter {
    override fun invoke(it: org.koin.core.parameter.ParameterList): CurrentEndpointDeleter {
        val kClazz = CurrentEndpointDeleter::class
        // Use the constructor carrying the marker annotation, otherwise the first public one
        val firstConstructor = kClazz.constructors.firstOrNull { it.annotations.any { it is ConstructorAnnotation } } ?: kClazz.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
        // If both constructor choices fail, or the Kotlin constructor lacks a Java form, it stops
        // with IllegalStateException.
        val javaConstructor = firstConstructor?.javaConstructor ?: error("No designated constructor annotation nor public constructor found for class '$kClazz'")
        // Dependencies are matched by erased Java class, so a List<String> parameter is looked up
        // as List.
        return javaConstructor.newInstance(
            *javaConstructor.parameterTypes
                .map { javaClass -> definition.getForClass(clazz = javaClass) }
                .toTypedArray()
        )
    }
}
