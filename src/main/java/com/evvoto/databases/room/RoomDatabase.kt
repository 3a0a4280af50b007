package com.evvoto.databases.room

import com.evvoto.databases.room.countries.RoomCountryDao
import com.evvoto.databases.room.endpoints.RoomMobileEndpointDao
import com.evvoto.databases.room.entities.user.RoomAccountDao
import com.evvoto.databases.room.entities.user.RoomAddressDao
import com.evvoto.databases.room.entities.user.RoomUserDao

abstract class RoomDatabase : androidx.room.RoomDatabase() {
    abstract fun accountDao(): RoomAccountDao
    abstract fun addressDao(): RoomAddressDao
    abstract fun countryDao(): RoomCountryDao
    abstract fun mobileEndpointDao(): RoomMobileEndpointDao
    abstract fun userDao(): RoomUserDao
}
