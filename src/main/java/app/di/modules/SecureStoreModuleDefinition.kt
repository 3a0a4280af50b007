/*
 * Binds both token repository types to the secure token store the application exposes. Being
 * singletons, each type asks for the store once and keeps what it got.
 */
package app.di.modules

import app.drawable.FrogCamApplication
import app.arch.binding.token.ClientTokenRepository
import app.arch.binding.token.UserTokenRepository
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind

internal object SecureStoreModuleDefinition : Function1<ModuleDefinition, Unit> {
    override fun invoke(module: ModuleDefinition) {
        // The store is fetched only when a repository is first requested.
        module.definitions.add(BeanDefinition<ClientTokenRepository>("", ClientTokenRepository::class, kind = Kind.Single, definition = { FrogCamApplication.getSecureTokenStore() }))
        module.definitions.add(BeanDefinition<UserTokenRepository>("", UserTokenRepository::class, kind = Kind.Single, definition = { FrogCamApplication.getSecureTokenStore() }))
    }
}
