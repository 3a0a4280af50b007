/*
 * Converts between a domain Country array and the wire CountryList one element at a time, keeping
 * order and delegating each item to a per-country mapper.
 */
package api.retrofit.countries

import api.retrofit.mapping.Mapper
import app.device.api.Country

class CountriesMapper(private val countryMapper: Mapper<Country, RetrofitCountry> = RetrofitCountryMapper())
    : Mapper<Array<Country>, CountryList> {
    override fun mapTo(entity: Array<Country>) = CountryList().apply { this.addAll(entity.map { countryMapper.mapTo(it) }) }

    override fun mapFrom(entity: CountryList) = entity.map { countryMapper.mapFrom(it) }.toTypedArray()
}
