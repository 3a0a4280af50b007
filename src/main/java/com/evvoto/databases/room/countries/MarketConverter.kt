/*
 * Lets Room store DeviceKind as its constant name and read it back, with null passing through
 * unchanged.
 */
package com.evvoto.databases.room.countries

import androidx.room.TypeConverter
import app.device.api.DeviceKind

class MarketConverter {
  @TypeConverter
  fun toName(market: DeviceKind?): String? {
    return market?.name
  }

  @TypeConverter
  fun fromName(name: String?): DeviceKind? {
    // valueOf throws IllegalArgumentException for a stored name that matches no constant.
    return name?.let { DeviceKind.valueOf(name) }
  }
}
