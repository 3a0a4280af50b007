/*
 * Contract resolving the current mobile endpoint; may complete without a value.
 */
package app.notification.endpoint

import io.reactivex.Maybe
import app.endpoint.MobileEndpoint

internal interface GetCurrentMobileEndpointUseCase {

    fun get(): Maybe<MobileEndpoint>
}
