/*
 * Registers four singleton bindings on the Koin module it is invoked with: RequestConfig,
 * ClientTokenRequestConfig, UserTokenRequestConfig and SecretsRequestConfig. The first two hand
 * creation to factory objects that are given the module. The last two build their implementation
 * inline by reflection: they pick a constructor, resolve each of its parameter types from the
 * module, then call it. Each binding is built only on its first lookup, so the types its
 * constructor needs only have to be defined in the module by then, not when this object runs.
 */
package app.di.modules

import com.evvoto.businesslogic.api.config.SecretsRequestConfigImpl as AuthApiSettingsImpl
import com.evvoto.businesslogic.api.config.ClientTokenRequestConfig
import com.evvoto.businesslogic.api.config.RequestConfig
import com.evvoto.businesslogic.api.config.SecretsRequestConfig
import com.evvoto.businesslogic.api.config.UserTokenRequestConfigImpl as UserApiSettingsImpl
import com.evvoto.businesslogic.api.config.UserTokenRequestConfig
import app.model.annotation.ConstructorAnnotation
import org.koin.experimental.builder.getForClass
import org.koin.dsl.context.ModuleDefinition
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

/**
 * As a function of ModuleDefinition it can be passed as a module-building lambda; invoking it only
 * appends definitions and returns nothing.
 */
internal object ApiModuleDefinition : (ModuleDefinition) -> Unit {
  override fun invoke(module: ModuleDefinition) {
    // Kind.Single with isEager false means one instance, built on the first lookup and reused
    // after that; allowOverride false keeps a later definition for the same type from replacing
    // this one.
    module.definitions.add(
      org.koin.dsl.definition.BeanDefinition(
        name = "",
        primaryType = RequestConfig::class,
        kind = org.koin.dsl.definition.Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = ApiSettingsFactory(module)
      )
    )

    module.definitions.add(
      org.koin.dsl.definition.BeanDefinition(
        name = "",
        primaryType = ClientTokenRequestConfig::class,
        kind = org.koin.dsl.definition.Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = ClientApiSettingsFactory(module)
      )
    )

    // Inline form of the reflective factory. If UserApiSettingsImpl has neither an annotated nor a
    // public constructor, the error is raised at first lookup, not at registration.
    module.definitions.add(
      org.koin.dsl.definition.BeanDefinition(
        name = "",
        primaryType = UserTokenRequestConfig::class,
        kind = org.koin.dsl.definition.Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = {
          val kClass = UserApiSettingsImpl::class
          // Prefer a constructor carrying ConstructorAnnotation, else the first public one
          val constructor = kClass.constructors.firstOrNull { ctor ->
            ctor.annotations.firstOrNull { annotation -> annotation is ConstructorAnnotation } != null
          } ?: kClass.constructors.firstOrNull { ctor -> ctor.visibility == KVisibility.PUBLIC }
          val javaConstructor = constructor?.javaConstructor
            ?: error("No designated constructor annotation nor public constructor found for class '$kClass'")
          val arguments = javaConstructor.parameterTypes.map { type -> module.getForClass(clazz = type) }.toTypedArray()
          javaConstructor.newInstance(*arguments) as UserApiSettingsImpl
        }
      )
    )

    // Same construction as the block above, applied to the class imported as AuthApiSettingsImpl
    // and exposed as SecretsRequestConfig.
    module.definitions.add(
      org.koin.dsl.definition.BeanDefinition(
        name = "",
        primaryType = SecretsRequestConfig::class,
        kind = org.koin.dsl.definition.Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = {
          val kClass = AuthApiSettingsImpl::class
          // Prefer a constructor carrying ConstructorAnnotation, else the first public one
          val constructor = kClass.constructors.firstOrNull { ctor ->
            ctor.annotations.firstOrNull { annotation -> annotation is ConstructorAnnotation } != null
          } ?: kClass.constructors.firstOrNull { ctor -> ctor.visibility == KVisibility.PUBLIC }
          val javaConstructor = constructor?.javaConstructor
            ?: error("No designated constructor annotation nor public constructor found for class '$kClass'")
          val arguments = javaConstructor.parameterTypes.map { type -> module.getForClass(clazz = type) }.toTypedArray()
          javaConstructor.newInstance(*arguments) as AuthApiSettingsImpl
        }
      )
    )
  }
}
