/*
 * Reflectively constructs GetCurrentMobileEndpointUseCaseImpl for dependency injection; the
 * factory is internal, so only code in the same Kotlin module can refer to it.
 */
package app.di.modules

import app.notification.endpoint.GetCurrentMobileEndpointUseCaseImpl
import app.model.annotation.ConstructorAnnotation
import org.koin.experimental.builder.getForClass
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

internal class GetCurrentMobileEndpointUseCaseFactory(private val moduleDefinition: ModuleDefinition):
        (ParameterList) -> GetCurrentMobileEndpointUseCaseImpl {
    override operator fun invoke(it: ParameterList) = run {
        val clazz = GetCurrentMobileEndpointUseCaseImpl::class
        // The annotation check comes before the visibility check, so a non-public constructor
        // marked with ConstructorAnnotation is still chosen ahead of a public one.
        val defaultConstructor = clazz.constructors.find { it.annotations.find { annotation -> annotation is ConstructorAnnotation } != null }
                ?: clazz.constructors.find { it.visibility == KVisibility.PUBLIC }

        // checkNotNull turns a missing constructor, or one without a Java counterpart, into an
        // IllegalStateException.
        val javaConstructor = checkNotNull(
                defaultConstructor?.javaConstructor
        ) { "No designated constructor annotation nor public constructor found for class '${clazz}'" }

        javaConstructor.newInstance(
                *javaConstructor.parameterTypes.map {
                    moduleDefinition.getForClass(clazz = it)
                }.toTypedArray()
        ) as GetCurrentMobileEndpointUseCaseImpl
    }
}
