/*
 * Fetches endpoints from the service and hands the result to the repository's sync; completion
 * waits on that sync.
 */
package app.notification.endpoint

import app.endpoint.EndpointRepository
import app.endpoint.EndpointService
import app.model.rx.deferDispose

internal class SyncMobileEndpointsUseCaseImpl(
    private val api: EndpointService,
    private val dao: EndpointRepository
) : SyncMobileEndpointsUseCase {

    override fun sync() =
        api.getEndpoints()
            .flatMapCompletable(dao::sync)
            .deferDispose()
}
