/*
 * Registers a new push endpoint for the signed-in user. After requiring a user, it calls
 * EndpointService.registerEndpoint. It then subscribes the user to the returned uuid and inserts
 * the endpoint into EndpointRepository. Finally it emits the same endpoint.
 */
package app.notification.endpoint

import app.account.AccountInfoSource
import app.endpoint.MobileEndpoint
import app.endpoint.EndpointRegistry
import app.endpoint.EndpointRepository
import app.endpoint.EndpointService
import app.user.User
import io.reactivex.Single
import io.reactivex.functions.Function

class CreateMobileEndpointUseCaseImpl(private val api: EndpointService, private val dao: EndpointRepository, private val getUserUseCase: AccountInfoSource, private val idProvider: EndpointRegistry) : CreateMobileEndpointUseCase {

    override fun create(applicationName: String, deviceName: String, pushToken: String): Single<MobileEndpoint> {
        // Without a user the result fails with IllegalStateException before any remote
        // registration is attempted.
        return getUserUseCase.get()
                .switchIfEmpty(Single.error<User>(IllegalStateException("A user is required for creating a mobile endpoint!")))
                .flatMap(Function<User, Single<MobileEndpoint>> { user ->
                    api.registerEndpoint(applicationName, deviceName, pushToken).flatMap(Function<MobileEndpoint, Single<MobileEndpoint>> { endpoint ->
                        idProvider.subscribeUserWithId(user, endpoint.uuid)
                        // The subscription and insert are plain calls inside the mapper, so an
                        // exception from either becomes the Single's error instead of the
                        // endpoint.
                        dao.insert(endpoint)
                        Single.just(endpoint)
                    })
                })
    }
}
