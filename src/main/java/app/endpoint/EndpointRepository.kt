/*
 * Declares asynchronous local storage of mobile endpoints, which are changed one at a time or
 * synced in bulk and read back as an array.
 */
package app.endpoint

import io.reactivex.Completable
import io.reactivex.Single

interface EndpointRepository {

    fun insert(endpoint: MobileEndpoint): Completable

    fun sync(endpoints: Array<MobileEndpoint>): Completable

    fun update(endpoint: MobileEndpoint): Completable

    fun delete(endpoint: MobileEndpoint): Completable

    fun get(): Single<Array<MobileEndpoint>>
}
