/*
 * Declares asynchronous replacement of an Address, reporting only completion or failure.
 */
package app.user

import io.reactivex.Completable

interface AddressUpdater {

    fun replace(address: Address): Completable
}
