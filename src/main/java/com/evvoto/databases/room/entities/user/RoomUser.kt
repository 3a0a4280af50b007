package com.evvoto.databases.room.entities.user

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.verification.MfaType

@Entity(tableName = "users", indices = [Index(value = ["uuid"], unique = true)])
data class RoomUser(
    @PrimaryKey val uuid: String,
    val email: String,
    val name: String,
    @ColumnInfo(name = "country_code") val countryCode: String,
    val language: String,
    @ColumnInfo(name = "timezone") val timeZone: String?,
    @ColumnInfo(name = "mfa_type") val mfaType: MfaType?,
    @ColumnInfo(name = "mfa_phone_number") val mfaPhoneNumber: String?
)
