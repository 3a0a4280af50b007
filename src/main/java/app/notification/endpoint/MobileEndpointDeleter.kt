/*
 * Deletes a mobile endpoint for the current user: it reports an event, requires a user, removes
 * the endpoint on the server, unsubscribes the user in the registry, then deletes the local copy.
 */
package app.notification.endpoint

import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import app.account.AccountInfoSource
import app.endpoint.EndpointRegistry
import app.endpoint.EndpointRepository
import app.endpoint.EndpointService
import app.endpoint.MobileEndpoint
import app.user.User
import io.reactivex.Completable
import io.reactivex.Single

internal class MobileEndpointDeleter(
    private val api: EndpointService,
    private val dao: EndpointRepository,
    private val getUserUseCase: AccountInfoSource,
    private val idProvider: EndpointRegistry,
    private val eventTracker: EventDispatcher,
    private val eventBuilder: EventBuilder
) : DeleteMobileEndpointUseCase {
    override fun deleteEndpoint(endpoint: MobileEndpoint): Completable =
        getUserUseCase.get()
            .doOnSubscribe { eventTracker.report(eventBuilder.eventForCloudMessaging(false)) }
            .switchIfEmpty(
                Single.error(
                    IllegalStateException("A user is required for deleting a mobile endpoint!")
                )
            )
            .flatMapCompletable { user ->
                api.removeEndpoint(endpoint.uuid)
                    .andThen(Completable.fromCallable { saveUser(user) })
                    .andThen(dao.delete(endpoint))
            }

    private fun saveUser(user: User) {
        idProvider.unsubscribeUser(user)
    }
}
