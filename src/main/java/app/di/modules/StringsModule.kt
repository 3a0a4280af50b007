/*
 * Registers four lazily created singletons in a Koin module definition, each keyed by an interface
 * type with an empty name. Two of them are built by reflection: a constructor of the
 * implementation class is chosen, and each of its parameters is fetched from the same module by
 * its Java class, so those dependencies must be resolvable when the singleton is first requested.
 * The branded provider is built directly from the registry's Android Context and the skin
 * resolver's shared instance.
 */
package app.di.modules

import android.content.Context
import app.branding.core.WhiteLabel as BrandedStringProvider
import app.model.annotation.ConstructorAnnotation
import app.branding.AppInfo as AppStringProvider
import app.branding.CloudFailureResolver
import app.branding.BrandedAppConfig
import app.strings.CountryNameProvider as AppStringProviderImpl
import app.strings.BrandedStringProviderImpl
import app.strings.CloudFailureStringProviderImpl
import org.koin.dsl.context.ModuleDefinition
import org.koin.experimental.builder.getForClass
import com.dordanix.frogcam.base.SkinStringResolver
import kotlin.reflect.KVisibility
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.jvm.javaConstructor

/**
 * Acts as a module function: invoking it with a ModuleDefinition appends its definitions to that
 * module's list and returns nothing.
 */
object StringsModule : Function1<ModuleDefinition, Unit> {
    override fun invoke(moduleDefinition: ModuleDefinition) {
        // Kind.Single with isEager false means one instance is created on first request and then
        // reused; allowOverride false keeps another definition of the same type and name from
        // replacing it. Building is delegated to InjectableConstructorFactory with this module.
        moduleDefinition.definitions.add(
            org.koin.dsl.definition.BeanDefinition(
                name = "",
                primaryType = BrandedAppConfig::class,
                kind = org.koin.dsl.definition.Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = InjectableConstructorFactory(moduleDefinition)
            )
        )
        // The constructor is only searched when the singleton is first resolved, so a class with
        // neither an annotated nor a public constructor fails at that point with an
        // IllegalStateException, not at startup. Parameters are matched by erased Java class in
        // declaration order: for a constructor taking (Context, Foo), Context is fetched first,
        // then Foo, and they are passed in that order.
        moduleDefinition.definitions.add(
            org.koin.dsl.definition.BeanDefinition(
                name = "",
                primaryType = AppStringProvider::class,
                kind = org.koin.dsl.definition.Kind.Single,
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
                        moduleDefinition.getForClass(clazz = parameterType)
                    }
                    javaConstructor.newInstance(*arguments.toTypedArray()) as AppStringProviderImpl
                }
            )
        )
        // Same reflective construction as above, for CloudFailureStringProviderImpl exposed as
        // CloudFailureResolver; when any constructor is annotated, the first annotated one is used
        // even if another is public.
        moduleDefinition.definitions.add(
            org.koin.dsl.definition.BeanDefinition(
                name = "",
                primaryType = CloudFailureResolver::class,
                kind = org.koin.dsl.definition.Kind.Single,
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
                        moduleDefinition.getForClass(clazz = parameterType)
                    }
                    javaConstructor.newInstance(*arguments.toTypedArray()) as CloudFailureStringProviderImpl
                }
            )
        )
        // Built without reflection: the Context is requested by type with an empty name and empty
        // parameters, and the result is cast to Context before being passed in.
        moduleDefinition.definitions.add(
            org.koin.dsl.definition.BeanDefinition(
                name = "",
                primaryType = BrandedStringProvider::class,
                kind = org.koin.dsl.definition.Kind.Single,
                isEager = false,
                allowOverride = false,
                definition = {
                    val parameters = org.koin.core.parameter.emptyParameterDefinition()
                    val context = moduleDefinition.koinContext.instanceRegistry.resolve(
                        org.koin.core.instance.InstanceRequest("", Context::class, null, parameters)
                    ) as Context
                    BrandedStringProviderImpl(context, SkinStringResolver.getInstance())
                }
            )
        )
    }
}
