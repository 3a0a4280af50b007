package app.di.modules

import app.model.annotation.ConstructorAnnotation
import app.notification.endpoint.GetMobileEndpointsUseCaseImpl
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KVisibility
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.jvm.javaConstructor

internal class MobileEndpointsUseCaseFactory(
    private val moduleDefinition: f.a.c.a.a_2
) : Lambda<GetMobileEndpointsUseCaseImpl>(
    arity = 1
), Function1<f.a.b.e.a_2, GetMobileEndpointsUseCaseImpl> {
    override fun invoke(parametersHolder: f.a.b.e.a_2): GetMobileEndpointsUseCaseImpl {
        val target = GetMobileEndpointsUseCaseImpl::class
        // Prefer the annotated constructor, otherwise the first public one
        val ctor =
            target.constructors.firstOrNull { it.findAnnotation<ConstructorAnnotation>() != null } ?: target.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
        val javaConstructor = ctor?.javaConstructor
            ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '$target'")

        val args = javaConstructor.parameterTypes.map { parameterType ->
            (f.a.d.a.a_2.a(
                moduleDefinition = moduleDefinition,
                parameterType = parameterType
            ))
        }

        return (javaConstructor.newInstance(*args.toTypedArray()))
    }
}
