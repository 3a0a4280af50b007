package app.features.countries

import app.account.AccountInfoSource
import app.branding.BrandedAppConfig
import app.device.api.CountriesDao
import app.device.api.Country
import app.device.api.CountryMarket
import app.model.CountryInfoProvider

class GermanCountriesUseCase(getUserUseCase: AccountInfoSource,
                             countriesDao: CountriesDao,
                             countryCodeProvider: CountryInfoProvider,
                             stringProvider: BrandedAppConfig) : CountriesUseCase {

    private val country = Country("DE", stringProvider.name, CountryMarket.HARDWARE)

}
