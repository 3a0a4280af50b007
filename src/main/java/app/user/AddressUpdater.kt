package app.user

import io.reactivex.Completable

interface AddressUpdater {

    fun updateAddress(address: Address): Completable
}
