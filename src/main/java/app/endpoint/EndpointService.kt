/*
 * Declares remote operations on mobile endpoints as RxJava streams. Each call identifies an
 * endpoint in one of three ways: by application name, id and token, by ARN, or by UUID.
 */
package app.endpoint

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Manages mobile endpoints.
 */
interface EndpointService {

    fun registerEndpoint(applicationName: String, id: String, token: String): Single<MobileEndpoint>

    fun fetchEndpoint(applicationName: String, id: String, token: String): Single<MobileEndpoint>

    fun updateEndpointStatus(arn: String, applicationName: String, status: Int): Completable

    fun removeEndpoint(uuid: String): Completable

    fun getEndpoints(): Single<Array<MobileEndpoint>>
}
