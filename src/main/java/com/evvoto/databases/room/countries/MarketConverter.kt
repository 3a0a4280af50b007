package com.evvoto.databases.room.countries

import androidx.room.TypeConverter
import com.evvoto.businesslogic.entities.common.countries.CountryMarket

class MarketConverter {
  @TypeConverter
  fun toName(market: CountryMarket?): String? {
    return market?.name
  }

  @TypeConverter
  fun fromName(name: String?): CountryMarket? {
    return name?.let { CountryMarket.valueOf(name) }
  }
}
