/*
 * Converts between the API Country type and the RoomCountry row. Both array forms keep element
 * order, and the storage direction also records each element's index.
 */
package com.evvoto.databases.room.countries

import app.device.api.Country

class RoomCountryMapper {
  /**
   * position is the element's index in the array given to toRoomCountries; for example, the third
   * country gets 2.
   */
  fun toRoomCountry(country: Country, position: Int): RoomCountry {
    return RoomCountry(country.code, country.name, country.deviceKind, position)
  }

  fun toCountry(country: RoomCountry): Country {
    return Country(country.code, country.name, country.market)
  }

  fun toRoomCountries(countries: Array<Country>): Array<RoomCountry> {
    return countries
      .mapIndexed { position, country -> toRoomCountry(country, position) }
      .toTypedArray()
  }

  fun toCountries(countries: Array<RoomCountry>): Array<Country> {
    return countries.map(this::toCountry).toTypedArray()
  }
}
