/*
 * Builds CountriesDaoImpl for Koin by reflection, with the module given at construction as its
 * only state: invoke finds a constructor, pulls each argument from that module by class and calls
 * it.
 */
package app.di.modules

import app.model.annotation.ConstructorAnnotation
import com.evvoto.databases.room.countries.CountriesDaoImpl
import org.koin.experimental.builder.getForClass
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

/**
 * Implements the function type (ParameterList) -> CountriesDaoImpl, so an instance can be passed
 * where such a lambda is accepted.
 */
internal class CountriesDaoProvider(private val module: org.koin.dsl.context.ModuleDefinition) : (org.koin.core.parameter.ParameterList) -> CountriesDaoImpl {
  override fun invoke(it: org.koin.core.parameter.ParameterList): CountriesDaoImpl {
    val classType = CountriesDaoImpl::class
    // Prefer a constructor marked with ConstructorAnnotation, otherwise the first public one
    val chosenConstructor = classType.constructors.firstOrNull { ks ->
        ks.annotations.any { it is ConstructorAnnotation }
    } ?: classType.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC } ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '$classType'")
    val javaChosenConstructor = chosenConstructor.javaConstructor ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '$classType'")
    // Any failure in one of these lookups stops construction before newInstance is reached.
    val parameters = javaChosenConstructor.parameterTypes.map { constructorParam ->
      module.getForClass(clazz = constructorParam)
    }
    return javaChosenConstructor.newInstance(*parameters.toTypedArray()) as CountriesDaoImpl
  }
}
