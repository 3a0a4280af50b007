/*
 * Room schema at version 4 over five entity types, using converters for market, date and enum
 * columns. Room generates the implementation and the DAO accessors.
 */
package com.evvoto.databases.room

import androidx.room.Database
import androidx.room.TypeConverters
import com.evvoto.databases.room.converters.EnumConverter
import com.evvoto.databases.room.countries.MarketConverter
import com.evvoto.databases.room.countries.RoomCountry
import com.evvoto.databases.room.countries.RoomCountryDao
import com.evvoto.databases.room.dao.converters.DateConverter
import com.evvoto.databases.room.endpoints.MobileEndpoint
import com.evvoto.databases.room.endpoints.RoomMobileEndpointDao
import com.evvoto.databases.room.entities.user.Account
import com.evvoto.databases.room.entities.user.RoomAccountDao
import com.evvoto.databases.room.entities.user.RoomAddress
import com.evvoto.databases.room.entities.user.RoomAddressDao
import com.evvoto.databases.room.entities.user.RoomUser
import com.evvoto.databases.room.entities.user.RoomUserDao

/**
 * The version must stay in step with the migrations that RoomDatabaseWrapper registers, which run
 * from 1 to 4. Bumping it without adding a matching migration makes Room fail when it opens an
 * older file.
 */
@Database(entities = [RoomCountry::class, MobileEndpoint::class, RoomUser::class, Account::class, RoomAddress::class], version = 4)
@TypeConverters(MarketConverter::class, DateConverter::class, EnumConverter::class)
abstract class RoomDatabase : androidx.room.RoomDatabase() {
    abstract val accountDao: RoomAccountDao
    abstract val addressDao: RoomAddressDao
    abstract val countryDao: RoomCountryDao
    abstract val mobileEndpointDao: RoomMobileEndpointDao
    abstract val userDao: RoomUserDao
}
