/*
 * Moves the schema from version 1 to 2 by adding the mobile_endpoints table, keyed by uuid.
 */
package com.evvoto.databases.room.dao.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration1To2: Migration(1, 2) {
  override fun migrate(database: SupportSQLiteDatabase) {
    database
      .execSQL("CREATE TABLE IF NOT EXISTS `mobile_endpoints` " +
        "(`uuid` TEXT NOT NULL, `application_name` TEXT NOT NULL, `created_at` INTEGER NOT NULL, " +
        "`name` TEXT NOT NULL, PRIMARY KEY(`uuid`))")
    // Without IF NOT EXISTS, this statement fails if the index is already present.
    database
      .execSQL("CREATE UNIQUE INDEX `index_mobile_endpoints_uuid` ON `mobile_endpoints` (`uuid`)")
  }
}
