/*
 * Converts whole endpoint collections by applying the injected single-endpoint mapper to each
 * element, keeping their order. Empty input gives empty output, and mapTo always fills a freshly
 * created RetrofitMobileEndpoints.
 */
package app.network.snooze

import api.retrofit.mapping.Mapper
import app.endpoint.MobileEndpoint

class RetrofitMobileEndpointsMapper(
        private val mobileEndpointMapper: Mapper<MobileEndpoint, RetrofitMobileEndpoint>
) : Mapper<Array<MobileEndpoint>, RetrofitMobileEndpoints> {

    override fun mapTo(entity: Array<MobileEndpoint>) = RetrofitMobileEndpoints()
            .apply { addAll(entity.map(mobileEndpointMapper::mapTo)) }

    override fun mapFrom(entity: RetrofitMobileEndpoints) =
            entity.map(mobileEndpointMapper::mapFrom).toTypedArray()
}
