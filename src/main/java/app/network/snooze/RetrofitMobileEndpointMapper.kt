/*
 * Copies the four fields positionally in both directions. The constructors of MobileEndpoint and
 * RetrofitMobileEndpoint must therefore both keep the order uuid, applicationName, createdAt,
 * name, or values land in the wrong fields.
 */
package app.network.snooze

import api.retrofit.mapping.Mapper
import app.endpoint.MobileEndpoint

class RetrofitMobileEndpointMapper : Mapper<MobileEndpoint, RetrofitMobileEndpoint> {

    override fun mapTo(entity: MobileEndpoint): RetrofitMobileEndpoint =
            RetrofitMobileEndpoint(entity.uuid, entity.applicationName, entity.createdAt, entity.name)

    override fun mapFrom(entity: RetrofitMobileEndpoint): MobileEndpoint =
            MobileEndpoint(entity.uuid, entity.applicationName, entity.createdAt,entity.name)
}
