/*
 * Declares a Completable that deletes the current device's endpoint.
 */
package app.notification.endpoint

import io.reactivex.Completable

interface DeleteCurrentMobileEndpointUseCase {
    fun delete(): Completable
}
