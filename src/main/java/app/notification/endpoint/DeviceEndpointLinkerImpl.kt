/*
 * Forwards linking to the endpoint service, passing the endpoint id before the device id, in that
 * service's parameter order.
 */
package app.notification.endpoint

import app.endpoint.EndpointService
import io.reactivex.Completable

internal class DeviceEndpointLinkerImpl(
    private val api: EndpointService
) : DeviceEndpointLinker {

    override fun link(
        deviceId: String,
        mobileEndpointId: String,
        status: Int
    ): Completable =
        api.updateEndpointStatus(mobileEndpointId, deviceId, status)
}
