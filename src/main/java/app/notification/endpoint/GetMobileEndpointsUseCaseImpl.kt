/*
 * Reads cached endpoints, and only when that array is empty, syncs and reads once more; an empty
 * array after the sync is still emitted.
 */
package app.notification.endpoint

import app.endpoint.EndpointRepository
import io.reactivex.Single

internal class GetMobileEndpointsUseCaseImpl(
    private val syncUseCase: SyncMobileEndpointsUseCase,
    private val dao: EndpointRepository
) : GetMobileEndpointsUseCase {

    override fun get() =
        dao.get()
            .flatMap {
                when {
                    it.isEmpty() -> syncUseCase.sync().andThen(dao.get())
                    else -> Single.just(it)
                }
            }
}
