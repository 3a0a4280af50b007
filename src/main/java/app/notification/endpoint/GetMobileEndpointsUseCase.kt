/*
 * Contract for loading all mobile endpoints as one array.
 */
package app.notification.endpoint

import app.endpoint.MobileEndpoint
import io.reactivex.Single

internal interface GetMobileEndpointsUseCase {

    fun get(): Single<Array<MobileEndpoint>>
}
