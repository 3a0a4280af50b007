/*
 * Creates MfaAdvertVerificationUseCaseImpl through reflection when Koin calls this function. Every
 * constructor argument comes from the module held since construction.
 */
package app.di.modules

import com.dordanix.frogcam.features.mfa.advert.MfaAdvertVerificationUseCaseImpl
import app.model.annotation.ConstructorAnnotation
import org.koin.experimental.builder.getForClass
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

internal class AdvertUseCaseFactory(val module: org.koin.dsl.context.ModuleDefinition) : Function1<org.koin.core.parameter.ParameterList, MfaAdvertVerificationUseCaseImpl> {
    override fun invoke(it: org.koin.core.parameter.ParameterList): MfaAdvertVerificationUseCaseImpl {
        // A constructor carrying ConstructorAnnotation wins, and the first public one is used only
        // when none has it, so adding the annotation changes which dependencies are required.
        val constructor =
            MfaAdvertVerificationUseCaseImpl::class.constructors.firstOrNull { it.annotations.any { it is ConstructorAnnotation } } ?: MfaAdvertVerificationUseCaseImpl::class.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
        return constructor?.javaConstructor?.let {
            // Arguments are resolved by each parameter's Java class, in declaration order, so the
            // array lines up with the constructor's signature.
            constructor.javaConstructor!!.newInstance(*constructor.javaConstructor!!.parameterTypes.map { module.getForClass(clazz = it) }
                .toTypedArray()) as MfaAdvertVerificationUseCaseImpl
        }
            ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '${MfaAdvertVerificationUseCaseImpl::class}'")
    }
}
