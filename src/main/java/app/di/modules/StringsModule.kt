package app.di.modules

import android.content.Context
import app.branding.BrandedStringProvider
import app.model.annotation.ConstructorAnnotation
import app.model.strings.AppStringProvider
import app.branding.CloudFailureResolver
import app.branding.BrandedAppConfig
import app.strings.AppStringProviderImpl
import app.strings.BrandedStringProviderImpl
import app.strings.CloudFailureStringProviderImpl
import com.dordanix.frogcam.base.SkinStringResolver
import f.a.c.a.ModuleDefinition
import f.a.d.a.a
import kotlin.reflect.KVisibility
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.jvm.javaConstructor

object StringsModule : Function1<ModuleDefinition, Unit> {
    override fun invoke(moduleDefinition: ModuleDefinition) {
        moduleDefinition.b().add(
            f.a.c.b.a_2(
                name = "",
                primaryType = BrandedAppConfig::class,
                kind = f.a.c.b.b_2.Single,
                isEager = false,
                allowOverride = false,
                definition = InjectableConstructorFactory(moduleDefinition)
            )
        )
        moduleDefinition.b().add(
            f.a.c.b.a_2(
                name = "",
                primaryType = AppStringProvider::class,
                kind = f.a.c.b.b_2.Single,
                isEager = false,
                allowOverride = false,
                definition = {
                    // Uses the annotated constructor, else the first public one; its arguments come from the module.
                    val kClass = AppStringProviderImpl::class
                    val constructor = kClass.constructors.firstOrNull { it.findAnnotation<ConstructorAnnotation>() != null }
                        ?: kClass.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
                    val javaConstructor = constructor?.javaConstructor
                        ?: error("No designated constructor annotation nor public constructor found for class '$kClass'")
                    val arguments = javaConstructor.parameterTypes.map { parameterType ->
                        moduleDefinition.a(clazz = parameterType)
                    }
                    javaConstructor.newInstance(*arguments.toTypedArray()) as AppStringProviderImpl
                }
            )
        )
        moduleDefinition.b().add(
            f.a.c.b.a_2(
                name = "",
                primaryType = CloudFailureResolver::class,
                kind = f.a.c.b.b_2.Single,
                isEager = false,
                allowOverride = false,
                definition = {
                    // Uses the annotated constructor, else the first public one; its arguments come from the module.
                    val kClass = CloudFailureStringProviderImpl::class
                    val constructor = kClass.constructors.firstOrNull { it.findAnnotation<ConstructorAnnotation>() != null }
                        ?: kClass.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC }
                    val javaConstructor = constructor?.javaConstructor
                        ?: error("No designated constructor annotation nor public constructor found for class '$kClass'")
                    val arguments = javaConstructor.parameterTypes.map { parameterType ->
                        moduleDefinition.a(clazz = parameterType)
                    }
                    javaConstructor.newInstance(*arguments.toTypedArray()) as CloudFailureStringProviderImpl
                }
            )
        )
        moduleDefinition.b().add(
            f.a.c.b.a_2(
                name = "",
                primaryType = BrandedStringProvider::class,
                kind = f.a.c.b.b_2.Single,
                isEager = false,
                allowOverride = false,
                definition = {
                    val parameters = f.a.b.e.a()
                    val context = moduleDefinition.c().a().a(
                        f.a.b.d.d_2("", Context::class, null, parameters)
                    ) as Context
                    BrandedStringProviderImpl(context, SkinStringResolver.getInstance())
                }
            )
        )
    }
}
