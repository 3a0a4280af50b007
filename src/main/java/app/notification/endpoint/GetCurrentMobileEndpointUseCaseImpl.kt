/*
 * Resolves the current mobile endpoint in three chained steps: require a user, read the endpoint
 * id from the registry, then pick the endpoint with that uuid from GetMobileEndpointsUseCase's
 * list.
 */
package app.notification.endpoint

import app.account.AccountInfoSource
import app.endpoint.EndpointRegistry
import app.endpoint.MobileEndpoint
import io.reactivex.Maybe

internal class GetCurrentMobileEndpointUseCaseImpl(
    private val getMobileEndpointsUseCase: GetMobileEndpointsUseCase,
    private val getUserUseCase: AccountInfoSource,
    private val idProvider: EndpointRegistry
) : GetCurrentMobileEndpointUseCase {

    /**
     * Errors with IllegalStateException when there is no user; completes empty when the id is null
     * or empty, or when no uuid matches.
     */
    override fun get(): Maybe<MobileEndpoint> =
        getUserUseCase.get()
            .switchIfEmpty(
                Maybe.error(
                    IllegalStateException(
                        "A user is required for getting the current mobile endpoint!"
                    )
                )
            )
            .flatMap {
                // Read when the user emits, not when get() is called.
                val id = idProvider.id
                when {
                    id.isNullOrEmpty() -> Maybe.empty()
                    else -> Maybe.just(id)
                }
            }
            .flatMap { id ->
                getMobileEndpointsUseCase.get()
                    .toMaybe()
                    .flatMap { endpoints ->
                        endpoints.firstOrNull { id == it.uuid }
                            ?.let { Maybe.just(it) }
                            ?: Maybe.empty()
                    }
            }
}
