package com.evvoto.databases.room.countries

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.device.api.DeviceKind

@Entity(tableName = "countries")
data class RoomCountry(
  @PrimaryKey val code: String,
  val name: String,
  @ColumnInfo(name = "country_market") val market: DeviceKind,
  val sorting: Int
)
