/*
 * Declares a stream of country arrays for the given device kinds.
 */
package app.features.countries

import app.device.api.Country
import app.device.api.DeviceKind
import io.reactivex.Observable

interface GetCountriesUseCase {

    fun get(markets: Array<DeviceKind>): Observable<Array<Country>>

}
