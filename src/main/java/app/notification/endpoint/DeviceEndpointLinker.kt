/*
 * Contract for linking a device to a mobile endpoint with a status.
 */
package app.notification.endpoint

import io.reactivex.Completable

internal interface DeviceEndpointLinker {

    fun link(deviceId: String, mobileEndpointId: String, status: Int): Completable
}
