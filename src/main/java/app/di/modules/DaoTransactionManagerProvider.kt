/*
 * Creates DaoTransactionManagerImpl through reflection for Koin: invoke chooses a constructor,
 * asks the module for one object per parameter type and calls the constructor with them, returning
 * a new instance each time.
 */
package app.di.modules

import com.evvoto.databases.room.DaoTransactionManagerImpl
import org.koin.experimental.builder.getForClass
import app.model.annotation.ConstructorAnnotation
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

internal class DaoTransactionManagerProvider(private val module: org.koin.dsl.context.ModuleDefinition) : (org.koin.core.parameter.ParameterList) -> DaoTransactionManagerImpl {
  override fun invoke(it: org.koin.core.parameter.ParameterList): DaoTransactionManagerImpl {
    val classType = DaoTransactionManagerImpl::class
    // Prefer a constructor marked with ConstructorAnnotation, otherwise the first public one
    val chosenConstructor = classType.constructors.firstOrNull { ks ->
        ks.annotations.any { it is ConstructorAnnotation }
    } ?: classType.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC } ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '$classType'")
    // A Kotlin constructor without a Java equivalent ends here with the same error as having no
    // candidate at all.
    val javaChosenConstructor = chosenConstructor.javaConstructor ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '$classType'")
    val parameters = javaChosenConstructor.parameterTypes.map { constructorParam ->
      module.getForClass(clazz = constructorParam)
    }
    // The cast holds because the constructor belongs to DaoTransactionManagerImpl itself;
    // constructor exceptions come wrapped in InvocationTargetException.
    return javaChosenConstructor.newInstance(*parameters.toTypedArray()) as DaoTransactionManagerImpl
  }
}
