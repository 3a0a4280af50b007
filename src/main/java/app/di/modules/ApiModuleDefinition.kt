package app.di.modules

import com.evvoto.businesslogic.api.settings.AuthApiSettingsImpl
import com.evvoto.businesslogic.api.config.ClientTokenRequestConfig
import com.evvoto.businesslogic.api.config.RequestConfig
import com.evvoto.businesslogic.api.config.SecretsRequestConfig
import com.evvoto.businesslogic.api.settings.UserApiSettingsImpl
import com.evvoto.businesslogic.api.config.UserTokenRequestConfig
import app.model.annotation.ConstructorAnnotation
import f.a.d.a.a
import org.koin.dsl.context.ModuleDefinition
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

internal object ApiModuleDefinition : (ModuleDefinition) -> Unit {
  override fun invoke(module: ModuleDefinition) {
    module.b().add(
      f.a.c.b.a_2(
        name = "",
        type = RequestConfig::class,
        kind = f.a.c.b.b_2.Single,
        isEager = false,
        allowOverride = false,
        factory = ApiSettingsFactory(module)
      )
    )

    module.b().add(
      f.a.c.b.a_2(
        name = "",
        type = ClientTokenRequestConfig::class,
        kind = f.a.c.b.b_2.Single,
        isEager = false,
        allowOverride = false,
        factory = ClientApiSettingsFactory(module)
      )
    )

    module.b().add(
      f.a.c.b.a_2(
        name = "",
        type = UserTokenRequestConfig::class,
        kind = f.a.c.b.b_2.Single,
        isEager = false,
        allowOverride = false,
        factory = {
          val kClass = UserApiSettingsImpl::class
          // Prefer a constructor carrying ConstructorAnnotation, else the first public one
          val constructor = kClass.constructors.firstOrNull { ctor ->
            ctor.annotations.firstOrNull { annotation -> annotation is ConstructorAnnotation } != null
          } ?: kClass.constructors.firstOrNull { ctor -> ctor.visibility == KVisibility.PUBLIC }
          val javaConstructor = constructor?.javaConstructor
            ?: error("No designated constructor annotation nor public constructor found for class '$kClass'")
          val arguments = javaConstructor.parameterTypes.map { type -> module.a(clazz = type) }.toTypedArray()
          javaConstructor.newInstance(*arguments) as UserApiSettingsImpl
        }
      )
    )

    module.b().add(
      f.a.c.b.a_2(
        name = "",
        type = SecretsRequestConfig::class,
        kind = f.a.c.b.b_2.Single,
        isEager = false,
        allowOverride = false,
        factory = {
          val kClass = AuthApiSettingsImpl::class
          // Prefer a constructor carrying ConstructorAnnotation, else the first public one
          val constructor = kClass.constructors.firstOrNull { ctor ->
            ctor.annotations.firstOrNull { annotation -> annotation is ConstructorAnnotation } != null
          } ?: kClass.constructors.firstOrNull { ctor -> ctor.visibility == KVisibility.PUBLIC }
          val javaConstructor = constructor?.javaConstructor
            ?: error("No designated constructor annotation nor public constructor found for class '$kClass'")
          val arguments = javaConstructor.parameterTypes.map { type -> module.a(clazz = type) }.toTypedArray()
          javaConstructor.newInstance(*arguments) as AuthApiSettingsImpl
        }
      )
    )
  }
}
