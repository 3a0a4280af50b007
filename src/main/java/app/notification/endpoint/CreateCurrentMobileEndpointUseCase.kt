/*
 * Declares an asynchronous operation that yields one MobileEndpoint for a device name and a push
 * token.
 */
package app.notification.endpoint

import app.endpoint.MobileEndpoint
import io.reactivex.Single

interface CreateCurrentMobileEndpointUseCase {
    fun create(deviceName: String, pushToken: String): Single<MobileEndpoint>
}
