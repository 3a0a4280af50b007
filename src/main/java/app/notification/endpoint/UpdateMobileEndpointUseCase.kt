/*
 * Contract for updating an existing mobile endpoint with a new device name and push token.
 */
package app.notification.endpoint

import app.endpoint.MobileEndpoint
import io.reactivex.Single

interface UpdateMobileEndpointUseCase {
    fun update(endpoint: MobileEndpoint, deviceName: String, pushToken: String): Single<MobileEndpoint>
}
