/*
 * Creates MfaAdvertStringProvider (imported under a longer alias) by reflection. It first picks a
 * constructor, then asks the Koin module for an instance of each of that constructor's parameter
 * types. The ParameterList given to invoke is never read, so callers cannot pass values in.
 */
package app.di.modules

import app.model.annotation.ConstructorAnnotation
import com.dordanix.frogcam.features.mfa.advert.MfaAdvertStringProvider as MfaAdvertViewModelStringProviderImpl
import org.koin.core.parameter.ParameterList
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor
import org.koin.experimental.builder.getForClass

/**
 * _module is the definition context that every constructor argument is looked up from.
 */
internal class AdvertStringProviderFactory(private val _module: org.koin.dsl.context.ModuleDefinition) : Function1<ParameterList, MfaAdvertViewModelStringProviderImpl> {
    override fun invoke(it: ParameterList): MfaAdvertViewModelStringProviderImpl {
        val kClass = MfaAdvertViewModelStringProviderImpl::class
        // prefers a constructor marked with ConstructorAnnotation, else the first public one
        val constructor = kClass.constructors
            .firstOrNull { constructor -> constructor.annotations.any { it is ConstructorAnnotation } }
            ?: kClass.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
        // If neither search finds a constructor, creation stops with IllegalStateException naming
        // the class, before any dependency is looked up.
        val javaConstructor = constructor?.javaConstructor
            ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '$kClass'")
        // Arguments follow the Java constructor's parameter order, and each lookup uses only the
        // parameter's class, with no name or parameters.
        return javaConstructor.newInstance(*javaConstructor
            .parameterTypes.map { _module.getForClass(clazz = it) }
            .toTypedArray()) as MfaAdvertViewModelStringProviderImpl
    }
}
