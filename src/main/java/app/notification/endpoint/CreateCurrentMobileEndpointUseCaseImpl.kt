/*
 * Finds or creates the push endpoint for the signed-in user on this device. create first requires
 * a user from AccountInfoSource. It then zips the known endpoints with the application name from
 * the injected application-name source. A matching endpoint subscribes the user to its uuid
 * through EndpointRegistry and is emitted. Otherwise CreateMobileEndpointUseCase registers a new
 * endpoint.
 */
package app.notification.endpoint

import app.account.AccountInfoSource
import app.endpoint.MobileEndpoint
import app.endpoint.EndpointRegistry
import app.user.User
import app.notification.endpoint.MobileEndpointIdSource as GetMobileEndpointApplicationNameUseCase
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

internal class CreateCurrentMobileEndpointUseCaseImpl(private val getMobileEndpointsUseCase: GetMobileEndpointsUseCase,
                             private val createMobileEndpointUseCase: CreateMobileEndpointUseCase,
                             private val getUserUse: AccountInfoSource,
                             private val getMobileEndpointApplicationNameUseCase: GetMobileEndpointApplicationNameUseCase,
                             private val idProvider: EndpointRegistry
) : CreateCurrentMobileEndpointUseCase {

    override fun create(deviceName: String, pushToken: String): Single<MobileEndpoint> {
        // An empty user source becomes an IllegalStateException error, so no endpoint lookup or
        // registration happens without a user.
        return getUserUse.get()
                .switchIfEmpty(Single.error<User>(IllegalStateException("A user is required for creating a mobile endpoint!")))
                .flatMap(Function<User, Single<MobileEndpoint>> { user ->
                    getMobileEndpointsUseCase.get()
                            .zipWith(getMobileEndpointApplicationNameUseCase.get(), EndpointNameZipper.instance)
                            .flatMap { endpointData ->
                                val endpoints = endpointData.first
                                val applicationName = endpointData.second

                                // Reuse an endpoint already registered for this application and device
                                if (!endpoints.isEmpty()) {
                                    for (endpoint in endpoints) {
                                        // The application name is matched with contains, not
                                        // equality, so a stored "appX" matches a current "app".
                                        // The device name must be exactly equal, and the first
                                        // match in array order wins.
                                        if (endpoint.applicationName.contains(applicationName)
                                                && endpoint.name == deviceName) {
                                            // On reuse the user is subscribed here, because no
                                            // registration call runs; the shown
                                            // CreateMobileEndpointUseCaseImpl subscribes on its
                                            // own path.
                                            idProvider.subscribeUserWithId(user, endpoint.uuid)
                                            // The labelled return leaves only the flatMap lambda,
                                            // emitting the match and skipping the creation below.
                                            return@flatMap Single.just(endpoint)
                                        }
                                    }
                                }

                                // This runs when the list is empty or nothing matched, and it is
                                // the only place the push token is used.
                                createMobileEndpointUseCase.create(applicationName, deviceName, pushToken)
                            }
                })
    }

    // Pairs the known endpoints with the application name
    private class EndpointNameZipper private constructor() : BiFunction<Array<MobileEndpoint>, String, Pair<Array<MobileEndpoint>, String>> {
        /**
         * Wraps the two zipped results as endpoints first and application name second; the
         * companion keeps one shared stateless instance.
         */
        override fun apply(endpoints: Array<MobileEndpoint>, applicationName: String): Pair<Array<MobileEndpoint>, String> {
            return Pair(endpoints, applicationName)
        }

        companion object {
            internal val instance = EndpointNameZipper()
        }
    }
}
