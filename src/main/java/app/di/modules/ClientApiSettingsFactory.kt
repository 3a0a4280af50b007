package app.di.modules

import com.evvoto.businesslogic.api.config.ClientTokenRequestConfigImpl as ClientApiSettingsImpl
import app.model.annotation.ConstructorAnnotation
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

/**
 * Creates a [ClientApiSettingsImpl] through its designated constructor, resolving the constructor's
 * arguments from the given [ModuleDefinition].
 */
internal class ClientApiSettingsFactory(private val moduleDefinition: ModuleDefinition) :
    Function1<ParameterList, ClientApiSettingsImpl> {

    /**
     * Invoke the current [ClientApiSettingsFactory] instance.
     *
     * @param it (non-null) the [ParameterList] instance that contains parameters used to create an instance
     * @return (non-null)  the instance created by this [Function1]
     */
    override fun invoke(it: ParameterList): ClientApiSettingsImpl {
        // When several constructors qualify, the winner depends on the order reflection lists them
        // in.
        val kClass = ClientApiSettingsImpl::class
        // Prefer the constructor marked with ConstructorAnnotation, else the first public one
        val constructor = kClass.constructors.firstOrNull { candidate ->
            candidate.annotations.firstOrNull { annotation -> annotation is ConstructorAnnotation } != null
        } ?: kClass.constructors.firstOrNull { candidate -> candidate.visibility == KVisibility.PUBLIC }
        val javaConstructor = constructor?.javaConstructor
            ?: error("No designated constructor annotation nor public constructor found for class '$kClass'")
        // Arguments are matched by raw class alone, so each parameter type must have its own
        // definition in the module, or resolution fails.
        val arguments = javaConstructor.parameterTypes.map { moduleDefinition.getForClass(clazz = it) }.toTypedArray()
        // Exceptions thrown by the constructor arrive wrapped in InvocationTargetException.
        return javaConstructor.newInstance(*arguments) as ClientApiSettingsImpl
    }
}
