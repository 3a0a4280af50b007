package app.endpoint

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Manages mobile endpoints.
 */
interface EndpointService {

    fun fetchEndpoint(applicationName: String, id: String, token: String): Single<MobileEndpoint>

    fun updateEndpoint(applicationName: String, id: String, token: String): Single<MobileEndpoint>

    fun updateSubscriptionStatus(arn: String, applicationName: String, status: Int): Completable

    fun unregisterDevice(uuid: String): Completable

    fun getEndpoints(): Single<Array<MobileEndpoint>>
}
