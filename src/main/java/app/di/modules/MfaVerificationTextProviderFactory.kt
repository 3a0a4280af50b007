/*
 * Reflectively constructs MfaVerificationTextProvider whenever Koin invokes this factory, taking
 * all constructor arguments from the module definition captured at creation.
 */
package app.di.modules

import app.model.annotation.ConstructorAnnotation
import com.dordanix.frogcam.features.mfa.advert.MfaVerificationTextProvider
import org.koin.experimental.builder.getForClass
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

internal class MfaVerificationTextProviderFactory(val module: org.koin.dsl.context.ModuleDefinition) : Function1<org.koin.core.parameter.ParameterList, MfaVerificationTextProvider> {
    override fun invoke(it: org.koin.core.parameter.ParameterList): MfaVerificationTextProvider {
        // A constructor marked with ConstructorAnnotation is preferred, and the first public
        // constructor is only a fallback. A class with neither ends in IllegalStateException.
        val constructor =
            MfaVerificationTextProvider::class.constructors.firstOrNull { it.annotations.any { it is ConstructorAnnotation } } ?: MfaVerificationTextProvider::class.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC };
        // Parameter classes are mapped one by one through getForClass and spread into newInstance.
        return constructor?.javaConstructor?.let { constructor.javaConstructor!!.newInstance(*constructor.javaConstructor!!.parameterTypes.map { module.getForClass(clazz = it) }.toTypedArray()) as MfaVerificationTextProvider }
            ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '${MfaVerificationTextProvider::class}'")
    }
}
