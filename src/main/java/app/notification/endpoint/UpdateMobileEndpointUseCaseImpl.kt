package app.notification.endpoint

import app.endpoint.EndpointRepository
import app.endpoint.EndpointService
import app.endpoint.MobileEndpoint
import io.reactivex.Single

/** Sends the endpoint's new device name and push token to the backend and stores the endpoint it answers. */
class UpdateMobileEndpointUseCaseImpl(private val api: EndpointService, private val dao: EndpointRepository) : UpdateMobileEndpointUseCase {

    override fun update(endpoint: MobileEndpoint, deviceName: String, pushToken: String): Single<MobileEndpoint> =
        api.fetchEndpoint(endpoint.uuid, deviceName, pushToken)
            .flatMap { updated -> dao.update(updated).andThen(Single.just(updated)) }
}
