package app.features.countries

import app.device.api.CountriesApi
import app.device.api.CountriesDao
import app.device.api.CountriesProvider
import app.model.CountryInfoProvider
import app.model.rx.deferDispose
import io.reactivex.Completable

class SyncCountriesUseCaseImpl(private val api: CountriesApi,
                               private val dao: CountriesDao,
                               private val provider: CountriesProvider,
                               private val countryInfoProvider: CountryInfoProvider) : SyncCountriesUseCase {

    override fun sync(): Completable = api.getCountries(countryInfoProvider.getCountryCode())
            .flatMapCompletable { countries ->
                provider.setCountries(countries)
                dao.sync(countries)
            }
            .deferDispose()
}
