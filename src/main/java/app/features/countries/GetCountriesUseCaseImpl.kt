package app.features.countries

import app.device.api.CountriesDao
import app.device.api.CountriesProvider
import app.device.api.Country
import app.device.api.CountryMarket
import io.reactivex.Observable
import io.reactivex.Single

class GetCountriesUseCaseImpl(private val syncUseCase: SyncCountriesUseCase,
                              private val dao: CountriesDao,
                              private val provider: CountriesProvider) : GetCountriesUseCase {

    override fun get(markets: Array<CountryMarket>): Observable<Array<Country>> = dao.getCountries(markets)
            .flatMap { countries ->
                when {
                    countries.isEmpty() -> syncUseCase.sync()
                            .andThen(dao.getCountries(markets))
                    else -> {
                        provider.setCountries(countries)
                        Single.just(countries)
                    }
                }
            }
            .toObservable()
}
