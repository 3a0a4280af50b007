/*
 * Declares an operation that registers a new endpoint for an application name, device name and
 * push token.
 */
package app.notification.endpoint

import app.endpoint.MobileEndpoint
import io.reactivex.Single

interface CreateMobileEndpointUseCase {
    fun create(applicationName: String, deviceName: String, pushToken: String): Single<MobileEndpoint>
}
