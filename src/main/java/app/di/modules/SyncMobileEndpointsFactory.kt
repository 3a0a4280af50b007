package app.di.modules

import app.model.annotation.ConstructorAnnotation
import app.notification.endpoint.SyncMobileEndpointsUseCaseImpl
import f.a.d.a.a
import kotlin.reflect.KVisibility
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.jvm.javaConstructor

internal class SyncMobileEndpointsFactory(
    private val definition: f.a.c.a.a_2,
) : Function1<f.a.b.e.a_2, SyncMobileEndpointsUseCaseImpl> {
  override fun invoke(it: f.a.b.e.a_2): SyncMobileEndpointsUseCaseImpl {
    val clazz = SyncMobileEndpointsUseCaseImpl::class
    // Prefer the annotated constructor, otherwise the first public one
    val javaConstructor = (clazz.constructors.find {
      it.findAnnotation<ConstructorAnnotation>() != null
    } ?: clazz.constructors.find {
      it.visibility == KVisibility.PUBLIC
    })?.javaConstructor
    checkNotNull(javaConstructor) { "No designated constructor annotation nor public constructor found for class '$clazz'" }
    val parameters = javaConstructor.parameterTypes.map {
      definition.a(clazz = it)
    }
    return javaConstructor.newInstance(*parameters.toTypedArray()) as SyncMobileEndpointsUseCaseImpl
  }
}
