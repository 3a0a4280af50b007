/*
 * Koin factory that builds the class imported here as SnoozeNotificationUseCaseImpl by reflection.
 * It picks one constructor and fills every argument from the module definition held since
 * construction. The parameter list given to invoke is ignored.
 */
package app.di.modules

import app.model.annotation.ConstructorAnnotation
import app.notification.endpoint.DeviceEndpointLinkerImpl as SnoozeNotificationUseCaseImpl
import org.koin.experimental.builder.getForClass
import kotlin.reflect.KVisibility
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.jvm.javaConstructor

internal class SnoozeNotificationFactory(
    private val definition: org.koin.dsl.context.ModuleDefinition,
) : Function1<org.koin.core.parameter.ParameterList, SnoozeNotificationUseCaseImpl> {
  override fun invoke(it: org.koin.core.parameter.ParameterList): SnoozeNotificationUseCaseImpl {
    val clazz = SnoozeNotificationUseCaseImpl::class
    // Prefer the annotated constructor, otherwise the first public one
    val javaConstructor = (clazz.constructors.find {
      it.findAnnotation<ConstructorAnnotation>() != null
    } ?: clazz.constructors.find {
      it.visibility == KVisibility.PUBLIC
    })?.javaConstructor
    // With neither an annotated nor a public constructor this throws IllegalStateException.
    checkNotNull(javaConstructor) { "No designated constructor annotation nor public constructor found for class '$clazz'" }
    // Lookup uses erased Java classes in declaration order, so generic arguments play no part.
    val parameters = javaConstructor.parameterTypes.map {
      definition.getForClass(clazz = it)
    }
    // Arguments go in positionally; a throw inside the constructor arrives wrapped in
    // InvocationTargetException.
    return javaConstructor.newInstance(*parameters.toTypedArray()) as SnoozeNotificationUseCaseImpl
  }
}
