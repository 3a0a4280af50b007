package app.features.countries

import app.device.api.Country
import app.device.api.CountryMarket
import io.reactivex.Observable

interface GetCountriesUseCase {

    fun get(markets: Array<CountryMarket>): Observable<Array<Country>>

}
