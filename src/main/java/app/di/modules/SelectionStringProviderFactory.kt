/*
 * Creates SelectionStringProvider (imported under a longer alias) by reflection. Its constructor
 * arguments are filled from the Koin module with one lookup per parameter type, and the invoke
 * parameters are ignored.
 */
package app.di.modules

import app.mfa.selection.SelectionStringProvider as MfaSelectionViewModelStringProviderImpl
import app.model.annotation.ConstructorAnnotation
import org.koin.core.parameter.ParameterList
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor
import org.koin.experimental.builder.getForClass

internal class SelectionStringProviderFactory(private val _module: org.koin.dsl.context.ModuleDefinition) : Function1<ParameterList, MfaSelectionViewModelStringProviderImpl> {
    override fun invoke(it: ParameterList): MfaSelectionViewModelStringProviderImpl {
        // An annotated constructor wins even when it is not public. Otherwise the first public
        // constructor, in the order kClass.constructors lists them, is used.
        val kClass = MfaSelectionViewModelStringProviderImpl::class
        // prefers a constructor marked with ConstructorAnnotation, else the first public one
        val constructor = kClass.constructors
            .firstOrNull { constructor -> constructor.annotations.any { it is ConstructorAnnotation } }
            ?: kClass.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
        // When no constructor qualifies, an IllegalStateException names the class and nothing is
        // instantiated.
        val javaConstructor = constructor?.javaConstructor
            ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '$kClass'")
        // Because the constructor belongs to this class, the final cast always matches the created
        // object.
        return javaConstructor.newInstance(*javaConstructor
            .parameterTypes.map { _module.getForClass(clazz = it) }
            .toTypedArray()) as MfaSelectionViewModelStringProviderImpl
    }
}
