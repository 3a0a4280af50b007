/*
 * Registers seven singleton bean definitions into a given Koin module definition. Each one pairs a
 * registered type with a provider object, and that provider receives the same module definition so
 * it can resolve its own dependencies. Calling the object runs registerDefinitions, so it can be
 * passed wherever a module body of type (ModuleDefinition) -> Unit is expected. Registration only
 * adds definitions; no instance is built until one is first requested.
 */
package app.di.modules

import app.arch.binding.rx.ObservableTransformers
import app.arch.binding.rx.RxMarker
import app.device.api.DeviceRemoteApi
import app.endpoint.EndpointRepository
import app.user.AccountRepository
import app.user.AddressUpdater
import app.user.UserRepository
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind

object RoomDatabaseModule : (ModuleDefinition) -> Unit {
    /**
     * Must run before the container resolves any of these types, because this method is what fills
     * the definitions list.
     */
    fun registerDefinitions(
        moduleDefinition: ModuleDefinition
    ) {
        val accountProvider: Function1<ParameterList, AccountRepository> =
                AccountDaoProvider(moduleDefinition)
        // An empty name means the definition is found by type alone. Kind.Single keeps one
        // instance per container, and isEager false defers building it until first use. Overriding
        // is disabled for this type.
        val accountDefinition: BeanDefinition<AccountRepository> = BeanDefinition("",
                AccountRepository::class, kind = Kind.Single,
                isEager = false, allowOverride = false, definition = accountProvider)
        moduleDefinition.definitions.add(accountDefinition)
        val addressProvider: Function1<ParameterList, AddressUpdater> =
                AddressDaoProvider(moduleDefinition)
        val addressDefinition: BeanDefinition<AddressUpdater> = BeanDefinition("",
                AddressUpdater::class, kind = Kind.Single,
                isEager = false, allowOverride = false, definition = addressProvider)
        moduleDefinition.definitions.add(addressDefinition)
        // RxMarker is the registered type here, so consumers must request RxMarker to receive what
        // DatabaseProvider builds.
        val databaseProvider: Function1<ParameterList, RxMarker> =
                DatabaseProvider(moduleDefinition)
        val databaseDefinition: BeanDefinition<RxMarker> = BeanDefinition("",
                RxMarker::class, kind = Kind.Single,
                isEager = false, allowOverride = false, definition = databaseProvider)
        moduleDefinition.definitions.add(databaseDefinition)
        val transactionManagerProvider: Function1<ParameterList, ObservableTransformers> =
                DaoTransactionManagerProvider(moduleDefinition)
        val transactionManagerDefinition: BeanDefinition<ObservableTransformers> = BeanDefinition("",
                ObservableTransformers::class, kind = Kind.Single,
                isEager = false, allowOverride = false, definition = transactionManagerProvider)
        moduleDefinition.definitions.add(transactionManagerDefinition)
        // Consumers obtain this provider's result by requesting DeviceRemoteApi.
        val countriesProvider: Function1<ParameterList, DeviceRemoteApi> =
                CountriesDaoProvider(moduleDefinition)
        val countriesDefinition: BeanDefinition<DeviceRemoteApi> = BeanDefinition("",
                DeviceRemoteApi::class, kind = Kind.Single,
                isEager = false, allowOverride = false, definition = countriesProvider)
        moduleDefinition.definitions.add(countriesDefinition)
        val mobileEndpointsProvider: Function1<ParameterList, EndpointRepository> =
                MobileEndpointsDaoProvider(moduleDefinition)
        val mobileEndpointsDefinition: BeanDefinition<EndpointRepository> = BeanDefinition("",
                EndpointRepository::class, kind = Kind.Single,
                isEager = false, allowOverride = false, definition = mobileEndpointsProvider)
        moduleDefinition.definitions.add(mobileEndpointsDefinition)
        val userProvider: Function1<ParameterList, UserRepository> =
                UserDaoProvider(moduleDefinition)
        val userDefinition: BeanDefinition<UserRepository> = BeanDefinition("",
                UserRepository::class, kind = Kind.Single,
                isEager = false, allowOverride = false, definition = userProvider)
        // This is the last of the seven additions; adding another type follows the same three
        // steps of provider, BeanDefinition and add.
        moduleDefinition.definitions.add(userDefinition)
    }

    /**
     * Delegates straight to registerDefinitions, and its Unit result is that call's result.
     */
    override operator fun invoke(moduleDefinition: ModuleDefinition) = registerDefinitions(moduleDefinition)
}
