package app.endpoint

import io.reactivex.Completable
import io.reactivex.Single

interface EndpointRepository {

    fun insertEndpoint(endpoint: MobileEndpoint): Completable

    fun insertAllEndpoints(endpoints: Array<MobileEndpoint>): Completable

    fun updateEndpoint(endpoint: MobileEndpoint): Completable

    fun removeEndpoint(endpoint: MobileEndpoint): Completable

    fun get(): Single<Array<MobileEndpoint>>
}
