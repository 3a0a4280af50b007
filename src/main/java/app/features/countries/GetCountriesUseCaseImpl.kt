/*
 * Reads countries of the requested kinds from storage, syncing first when none are stored.
 */
package app.features.countries

import app.device.api.DeviceRemoteApi
import app.device.api.DeviceListener
import app.device.api.Country
import app.device.api.DeviceKind
import io.reactivex.Observable
import io.reactivex.Single

class GetCountriesUseCaseImpl(private val syncUseCase: SyncCountriesUseCase,
                              private val dao: DeviceRemoteApi,
                              private val provider: DeviceListener) : GetCountriesUseCase {

    override fun get(markets: Array<DeviceKind>): Observable<Array<Country>> = dao.queryDevices(markets)
            .flatMap { countries ->
                when {
                    // Empty result: sync, then query again; the second result is emitted even if
                    // it is still empty, and it is not passed to notifyDevices here, though sync
                    // itself notifies.
                    countries.isEmpty() -> syncUseCase.sync()
                            .andThen(dao.queryDevices(markets))
                    else -> {
                        // Listeners get stored countries before they are emitted downstream.
                        provider.notifyDevices(countries)
                        Single.just(countries)
                    }
                }
            }
            .toObservable()
}
