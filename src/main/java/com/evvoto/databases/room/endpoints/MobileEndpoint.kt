package com.evvoto.databases.room.endpoints

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "mobile_endpoints", indices = [Index(value = ["uuid"], unique = true)])
data class MobileEndpoint(
  @PrimaryKey val uuid: String,
  @ColumnInfo(name = "application_name") val applicationName: String,
  @ColumnInfo(name = "created_at") val createdAt: Date,
  val name: String
)
