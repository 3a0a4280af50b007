/*
 * Creates an AccountInfoDaoSource, imported under the alias GetUserUseCaseImpl, for Koin:
 * reflection selects a constructor and each of its parameters is filled from the module by class.
 */
package app.di.modules

import app.model.annotation.ConstructorAnnotation
import app.account.AccountInfoDaoSource as GetUserUseCaseImpl
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KVisibility
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.jvm.javaConstructor
import org.koin.experimental.builder.getForClass

internal class UserUseCaseFactory(
    private val moduleDefinition: org.koin.dsl.context.ModuleDefinition
) : Lambda<GetUserUseCaseImpl>(
    arity = 1
), Function1<org.koin.core.parameter.ParameterList, GetUserUseCaseImpl> {
    /**
     * Every call searches the constructors again and returns a new object.
     */
    override fun invoke(parametersHolder: org.koin.core.parameter.ParameterList): GetUserUseCaseImpl {
        val target = GetUserUseCaseImpl::class
        // Prefer the annotated constructor, otherwise the first public one
        val ctor =
            target.constructors.firstOrNull { it.findAnnotation<ConstructorAnnotation>() != null } ?: target.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
        val javaConstructor = ctor?.javaConstructor
            ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '$target'")

        val args = javaConstructor.parameterTypes.map { parameterType ->
            (moduleDefinition.getForClass(
                clazz = parameterType
            ))
        }

        // The spread array must match the constructor's parameter count and order, which holds
        // because args was built from those same parameter types.
        return (javaConstructor.newInstance(*args.toTypedArray()))
    }
}
