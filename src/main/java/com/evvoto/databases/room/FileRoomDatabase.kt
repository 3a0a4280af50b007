/*
 * Opens the Room database stored in the named file, with the wrapper's migrations applied.
 */
package com.evvoto.databases.room

import android.content.Context
import androidx.room.Room

class FileRoomDatabase(
    context: Context,
    fileName: String
) : RoomDatabaseWrapper(
    Room.databaseBuilder(
        context,
        RoomDatabase::class.java,
        fileName
    )
)
