/*
 * Instantiates DeactivationVerificationTexts for a Koin definition by reflection. A constructor is
 * chosen, its parameters are fetched from the stored module by type, and the result is cast back
 * to the declared type.
 */
package app.di.modules

import app.mfa.deactivation.DeactivationVerificationTexts
import app.model.annotation.ConstructorAnnotation
import org.koin.experimental.builder.getForClass
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

internal class DeactivationStringProviderFactory(val module: org.koin.dsl.context.ModuleDefinition) : Function1<org.koin.core.parameter.ParameterList, DeactivationVerificationTexts> {
    override fun invoke(it: org.koin.core.parameter.ParameterList): DeactivationVerificationTexts {

        // An annotated constructor takes priority over visibility. When no constructor is
        // annotated or public, the lookup yields null and invoke throws.
        val constructor =
            DeactivationVerificationTexts::class.constructors.firstOrNull { it.annotations.any { it is ConstructorAnnotation } } ?: DeactivationVerificationTexts::class.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
        return constructor?.javaConstructor?.let { constructor.javaConstructor!!.newInstance(*constructor.javaConstructor!!.parameterTypes.map { module.getForClass(clazz = it) }.toTypedArray()) as DeactivationVerificationTexts }
            ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '${DeactivationVerificationTexts::class}'")
    }
}
