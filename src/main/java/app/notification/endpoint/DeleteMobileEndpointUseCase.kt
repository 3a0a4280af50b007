/*
 * Declares a Completable that removes one given endpoint.
 */
package app.notification.endpoint

import app.endpoint.MobileEndpoint
import io.reactivex.Completable

interface DeleteMobileEndpointUseCase {
    fun deleteEndpoint(endpoint: MobileEndpoint): Completable
}
