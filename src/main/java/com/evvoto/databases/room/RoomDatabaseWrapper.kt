/*
 * Finishes a Room builder by registering the migrations from version 1 through 4 and building the
 * database once, at construction.
 */
package com.evvoto.databases.room

import app.arch.binding.rx.RxMarker
import com.evvoto.databases.room.dao.migrations.Migration1To2
import com.evvoto.databases.room.dao.migrations.Migration2To3
import com.evvoto.databases.room.dao.migrations.Migration3To4

abstract class RoomDatabaseWrapper(
    builder: androidx.room.RoomDatabase.Builder<RoomDatabase>
) : RxMarker {

    internal val database: RoomDatabase

    init {
        builder.addMigrations(Migration1To2)
        builder.addMigrations(Migration2To3)
        builder.addMigrations(Migration3To4)
        // All migrations must be added before build, because the built database no longer reads
        // the builder.
        database = builder.build()
    }
}
