/*
 * Contract for syncing mobile endpoints; it completes when syncing finishes.
 */
package app.notification.endpoint

import io.reactivex.Completable

internal interface SyncMobileEndpointsUseCase {

    fun sync(): Completable
}
