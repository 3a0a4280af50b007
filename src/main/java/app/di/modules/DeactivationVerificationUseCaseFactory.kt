/*
 * Creates the deactivation verification use case by reflection. Invoke chooses a constructor,
 * looks up one module instance per Java parameter class, then calls that constructor with them.
 */
package app.di.modules

import app.mfa.deactivation.MfaDeactivationVerificationUseCaseImpl as DeactivationVerificationUseCaseImpl
import app.model.annotation.ConstructorAnnotation
import org.koin.experimental.builder.getForClass
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

internal class DeactivationVerificationUseCaseFactory(val moduleDefinition: ModuleDefinition) : Function1<ParameterList, DeactivationVerificationUseCaseImpl> {
    override operator fun invoke(params: ParameterList): DeactivationVerificationUseCaseImpl {
        val clazz = DeactivationVerificationUseCaseImpl::class
        // Prefer the constructor marked with ConstructorAnnotation, otherwise the first public one
        val constructor = (clazz.constructors.firstOrNull { candidate -> candidate.annotations.any { annotation -> annotation is ConstructorAnnotation } }
                ?: clazz.constructors.firstOrNull { candidate -> candidate.visibility == KVisibility.PUBLIC })?.javaConstructor
                ?: error("No designated constructor annotation nor public constructor found for class '$clazz'")
        // Every constructor parameter is resolved from the module by its class
        val arguments = constructor.parameterTypes.map { type -> moduleDefinition.getForClass(clazz = type) }
        return constructor.newInstance(*arguments.toTypedArray()) as DeactivationVerificationUseCaseImpl
    }
}
