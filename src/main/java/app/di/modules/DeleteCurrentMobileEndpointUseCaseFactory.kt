package app.di.modules

import app.model.annotation.ConstructorAnnotation
import app.notification.endpoint.CurrentEndpointDeleter
import f.a.d.a.a
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

internal class DeleteCurrentMobileEndpointUseCaseFactory(private val definition: f.a.c.a.a_2) : (f.a.b.e.a_2) -> CurrentEndpointDeleter {
    override fun invoke(it: f.a.b.e.a_2): CurrentEndpointDeleter {
        val kClazz = CurrentEndpointDeleter::class
        // Use the constructor carrying the marker annotation, otherwise the first public one
        val firstConstructor = kClazz.constructors.firstOrNull { it.annotations.any { it is ConstructorAnnotation } } ?: kClazz.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
        val javaConstructor = firstConstructor?.javaConstructor ?: error("No designated constructor annotation nor public constructor found for class '$kClazz'")
        return javaConstructor.newInstance(
            *javaConstructor.parameterTypes
                .map { javaClass -> definition.a(clazz = javaClass) }
                .toTypedArray()
        )
    }
}
