package com.evvoto.databases.room.entities.user

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "addresses", indices = [Index(value = ["id"], unique = true)])
data class RoomAddress(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "mobile_phone_number") val mobilePhoneNumber: String?
)
