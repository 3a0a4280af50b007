/*
 * Creates MfaVerificationTextsImpl for Koin by picking a constructor via reflection and supplying
 * each argument from the module definition passed in.
 */
package app.di.modules

import app.model.annotation.ConstructorAnnotation
import app.mfa.settings.MfaVerificationTextsImpl
import org.koin.experimental.builder.getForClass
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

internal class SettingsStringProviderFactory(val module: org.koin.dsl.context.ModuleDefinition) : Function1<org.koin.core.parameter.ParameterList, MfaVerificationTextsImpl> {
    override fun invoke(it: org.koin.core.parameter.ParameterList): MfaVerificationTextsImpl {
        // Annotated constructors are searched before public ones, so the annotation decides which
        // signature the module must satisfy.
        val constructor = MfaVerificationTextsImpl::class.constructors.firstOrNull { it.annotations.any { it is ConstructorAnnotation } }
            ?: MfaVerificationTextsImpl::class.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
        // If the chosen constructor has no javaConstructor, let is skipped and the same
        // IllegalStateException is thrown as when no constructor matched.
        return constructor?.javaConstructor?.let { constructor.javaConstructor!!.newInstance(*constructor.javaConstructor!!.parameterTypes.map { module.getForClass(clazz = it) }.toTypedArray()) as MfaVerificationTextsImpl }
            ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '${MfaVerificationTextsImpl::class}'")
    }
}
