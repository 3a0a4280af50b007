/*
 * Produces a SocialApiImpl for Koin. It chooses a constructor, the annotated one first and then a
 * public one, and calls it with every parameter type resolved from the stored module.
 */
package app.di.modules

import app.retrofit.social.SocialApiImpl
import app.model.annotation.ConstructorAnnotation
import org.koin.experimental.builder.getForClass
import org.koin.dsl.context.ModuleDefinition
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

/**
 * Holds the module whose definitions supply SocialApiImpl's constructor arguments on each invoke.
 */
internal class SocialApiFactory(
  private val module: ModuleDefinition
) : (org.koin.core.parameter.ParameterList) -> SocialApiImpl {
  override fun invoke(it: org.koin.core.parameter.ParameterList): SocialApiImpl {
    val kClass = SocialApiImpl::class
    // Prefer a constructor carrying ConstructorAnnotation, else the first public one
    val constructor = kClass.constructors.firstOrNull { ctor ->
      ctor.annotations.firstOrNull { annotation -> annotation is ConstructorAnnotation } != null
    } ?: kClass.constructors.firstOrNull { ctor -> ctor.visibility == KVisibility.PUBLIC }
    // With no annotated and no public constructor, this fails at creation time with
    // IllegalStateException naming the class.
    val javaConstructor = constructor?.javaConstructor
      ?: error("No designated constructor annotation nor public constructor found for class '$kClass'")
    val arguments = javaConstructor.parameterTypes.map { type -> module.getForClass(clazz = type) }.toTypedArray()
    // A failure inside SocialApiImpl's constructor surfaces as InvocationTargetException, not as
    // the original exception.
    return javaConstructor.newInstance(*arguments) as SocialApiImpl
  }
}
