/*
 * Creates the MFA settings string provider by reflection instead of a hand-written constructor
 * call. Its constructor can therefore change without editing this factory, as long as every
 * parameter type can be resolved from the container.
 */
package app.di.modules

import app.mfa.settings.AndroidMfaSettingsStringProvider as MfaSettingsViewModelStringProviderImpl
import app.model.annotation.ConstructorAnnotation
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass
import org.koin.core.parameter.ParameterList
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

class StringProviderDefinition(private val moduleDefinition: ModuleDefinition) : Function1<ParameterList, MfaSettingsViewModelStringProviderImpl> {
  override operator fun invoke(parameters: ParameterList): MfaSettingsViewModelStringProviderImpl {
    // Prefer the constructor carrying the marker annotation, otherwise take the first public one
    val annotatedConstructor = MfaSettingsViewModelStringProviderImpl::class.constructors.find {
        it.annotations.any {
            it is ConstructorAnnotation
        }
    } ?: MfaSettingsViewModelStringProviderImpl::class.constructors.find {
        it.visibility == KVisibility.PUBLIC
    }
    ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '${MfaSettingsViewModelStringProviderImpl::class}'")
    // The Kotlin constructor is mapped to its Java counterpart to read the raw parameter types.
    // Failing either lookup throws IllegalStateException with the same message.
    val javaConstructor = annotatedConstructor.javaConstructor ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '${MfaSettingsViewModelStringProviderImpl::class}'")
    // Every constructor parameter is resolved from the container by its type
    val dependencies = javaConstructor.parameterTypes.map { this.moduleDefinition.getForClass(clazz = it) }
    // The resolved dependencies are spread in the same order as parameterTypes, so arguments line
    // up with parameters by position.
    return javaConstructor.newInstance(*dependencies.toTypedArray()) as MfaSettingsViewModelStringProviderImpl
  }
}
