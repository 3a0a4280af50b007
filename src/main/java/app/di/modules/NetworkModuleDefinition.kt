/*
 * Registers the network-facing services as Koin singletons when invoked with a module definition.
 * Four of them hand construction to builder objects that receive the module, so those builders can
 * look up their own dependencies later. The user and user-token services are instead built by
 * reflection from their implementation classes. Each definition is created lazily on first request
 * and then reused.
 */
package app.di.modules

import api.retrofit.usertoken.UserTokenApiImpl
import com.evvoto.apis.retrofit.entities.user.UserApiImpl
import app.device.api.DeviceSearchApi
import app.endpoint.EndpointService
import app.arch.binding.token.ClientTokenProvider
import app.arch.binding.token.UserTokenService
import app.user.UserApi
import app.auth.social.SocialApi
import app.model.annotation.ConstructorAnnotation
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.experimental.builder.getForClass
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

internal object NetworkModuleDefinition : Function1<ModuleDefinition, Unit> {
    override fun invoke(module: ModuleDefinition) {
        // Each builder object is created here, at registration, while the service it yields is
        // made only on first lookup.
        module.definitions.add(BeanDefinition<ClientTokenProvider>("", ClientTokenProvider::class, kind = Kind.Single, definition = ClientTokenApiFactory(module)))
        module.definitions.add(BeanDefinition<DeviceSearchApi>("", DeviceSearchApi::class, kind = Kind.Single, definition = CountriesApiFactory(module)))
        module.definitions.add(BeanDefinition<EndpointService>("", EndpointService::class, kind = Kind.Single, definition = NotificationApiFactory(module)))
        module.definitions.add(BeanDefinition<SocialApi>("", SocialApi::class, kind = Kind.Single, definition = SocialApiFactory(module)))
        // The implementations are built through the constructor marked with ConstructorAnnotation, else the first public one; every parameter is resolved from Koin.
        module.definitions.add(BeanDefinition<UserApi>("", UserApi::class, kind = Kind.Single, definition = { (UserApiImpl::class.constructors.firstOrNull { it.annotations.any { it is ConstructorAnnotation } } ?: UserApiImpl::class.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC })?.javaConstructor?.let { javaConstructor -> javaConstructor.newInstance(*javaConstructor.parameterTypes.map { module.getForClass(clazz = it) }.toTypedArray()) as UserApiImpl } ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '${UserApiImpl::class}'") }))
        // This uses the same lookup as the UserApi definition. An annotated constructor wins even
        // when it is not public. If neither kind of constructor exists, the exception surfaces
        // when the service is first requested, not at registration. Parameters are matched by
        // their Java class, so generic type arguments play no part in resolving them.
        module.definitions.add(BeanDefinition<UserTokenService>("", UserTokenService::class, kind = Kind.Single, definition = { (UserTokenApiImpl::class.constructors.firstOrNull { it.annotations.any { it is ConstructorAnnotation } } ?: UserTokenApiImpl::class.constructors.firstOrNull { it.visibility == KVisibility.PUBLIC })?.javaConstructor?.let { javaConstructor -> javaConstructor.newInstance(*javaConstructor.parameterTypes.map { module.getForClass(clazz = it) }.toTypedArray()) as UserTokenApiImpl } ?: throw IllegalStateException("No designated constructor annotation nor public constructor found for class '${UserTokenApiImpl::class}'") }))
    }
}
