/*
 * Implements CountriesUseCase by holding one fixed Country built from "DE", the branded app name
 * and DeviceKind.HARDWARE.
 */
package app.features.countries

import app.account.AccountInfoSource
import app.branding.BrandedAppConfig
import app.device.api.DeviceRemoteApi
import app.device.api.Country
import app.device.api.DeviceKind
import app.model.DeviceIdProvider

class GermanCountriesUseCase(getUserUseCase: AccountInfoSource,
                             countriesDao: DeviceRemoteApi,
                             countryCodeProvider: DeviceIdProvider,
                             stringProvider: BrandedAppConfig) : CountriesUseCase {

    /**
     * Built once at construction, so getAppName is read only at that point.
     */
    private val country = Country("DE", stringProvider.getAppName(), DeviceKind.HARDWARE)

}
