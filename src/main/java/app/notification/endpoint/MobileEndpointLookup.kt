/*
 * Contract finding one mobile endpoint by device id and endpoint id.
 */
package app.notification.endpoint

import app.endpoint.MobileEndpoint
import io.reactivex.Single

internal interface MobileEndpointLookup {

    fun find(
        deviceId: String,
        endpointId: String
    ): Single<MobileEndpoint>
}
