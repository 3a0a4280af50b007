/*
 * Maps a single country between domain and wire form. It copies code and name unchanged and
 * converts only the market through the injected market mapper.
 */
package api.retrofit.countries

import api.retrofit.mapping.Mapper
import app.device.api.Country
import app.device.api.DeviceKind

class RetrofitCountryMapper(private val marketMapper: Mapper<DeviceKind, CountryMarket> = CountryMarketMapper())
    : Mapper<Country, RetrofitCountry> {
    override fun mapTo(entity: Country) = RetrofitCountry(entity.code, entity.name, marketMapper.mapTo(entity.deviceKind))

    override fun mapFrom(entity: RetrofitCountry) = Country(entity.code, entity.name, marketMapper.mapFrom(entity.market))
}
