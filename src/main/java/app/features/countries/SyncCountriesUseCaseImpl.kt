/*
 * Refreshes countries by searching the remote API with the provider's id, notifying listeners with
 * the result and then saving it. The Completable finishes when saving does.
 */
package app.features.countries

import app.device.api.DeviceSearchApi
import app.device.api.DeviceRemoteApi
import app.device.api.DeviceListener
import app.model.DeviceIdProvider
import app.model.rx.deferDispose
import io.reactivex.Completable

class SyncCountriesUseCaseImpl(private val api: DeviceSearchApi,
                               private val dao: DeviceRemoteApi,
                               private val provider: DeviceListener,
                               private val countryInfoProvider: DeviceIdProvider) : SyncCountriesUseCase {

    override fun sync(): Completable = api.searchDevices(countryInfoProvider.id)
            .flatMapCompletable { countries ->
                provider.notifyDevices(countries)
                // This save becomes the sync result, so a failed save fails the sync.
                dao.saveDevices(countries)
            }
            .deferDispose()
}
