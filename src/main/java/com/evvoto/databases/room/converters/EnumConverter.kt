/*
 * Lets Room store MfaType as its enum name and read it back; null stays null.
 */
package com.evvoto.databases.room.converters

import androidx.room.TypeConverter
import app.verification.MfaType

class EnumConverter {
    @TypeConverter
    fun toName(type: MfaType?): String? = type?.name
    @TypeConverter
    fun fromName(name: String?): MfaType? = name?.let { MfaType.valueOf(it) }
}
