/*
 * Lets Room store Date as epoch milliseconds and read it back, for example Date(0) and 0; null
 * maps to null in both directions.
 */
package com.evvoto.databases.room.dao.converters

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {
  @TypeConverter
  fun toTimestamp(date: Date?): Long? {
    return date?.time
  }

  @TypeConverter
  fun fromTimestamp(timestamp: Long?): Date? {
    return timestamp?.let { Date(it) }
  }
}
