/*
 * Deletes the current endpoint by chaining two use cases. The endpoint from
 * GetCurrentMobileEndpointUseCase is passed to DeleteMobileEndpointUseCase. The result completes
 * or fails with that deletion, and no deletion runs unless an endpoint is emitted.
 */
package app.notification.endpoint

import app.endpoint.MobileEndpoint
import io.reactivex.Completable

internal class DeleteCurrentMobileEndpointUseCaseImpl(private val getCurrentMobileEndpointUseCase: GetCurrentMobileEndpointUseCase, private val deleteMobileEndpointUseCase: DeleteMobileEndpointUseCase) : DeleteCurrentMobileEndpointUseCase {

    override fun delete(): Completable {
        return getCurrentMobileEndpointUseCase.get().flatMapCompletable { endpoint: MobileEndpoint ->
            deleteMobileEndpointUseCase.deleteEndpoint(endpoint)
        }
    }
}
