/*
 * Moves the schema from version 2 to 3 by creating users and an accounts table whose key is also a
 * reference to a user uuid, each with a unique index on its key. migrate creates users first, so
 * the table that accounts refers to already exists.
 */
package com.evvoto.databases.room.dao.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration2To3: Migration(2, 3){

  private fun createAccountsTable(database: SupportSQLiteDatabase) {
    val accountsSql =
      "CREATE TABLE IF NOT EXISTS `accounts` (" +
        "`user_uuid` TEXT NOT NULL, " +
        "`newsletter_subscribed` INTEGER NOT NULL, " +
        "PRIMARY KEY(`user_uuid`), " +
        "FOREIGN KEY(`user_uuid`) REFERENCES `users`(`uuid`) " +
        "ON UPDATE NO ACTION ON DELETE CASCADE )"
    // With foreign keys enforced, ON DELETE CASCADE makes deleting a user also delete its account
    // row.
    database.execSQL(accountsSql)
    database.execSQL("CREATE UNIQUE INDEX `index_accounts_user_uuid` ON `accounts` (`user_uuid`)")
  }

  private fun createUsersTable(database: SupportSQLiteDatabase) {
    val usersSql =
      "CREATE TABLE IF NOT EXISTS `users` (" +
        "`uuid` TEXT NOT NULL, " +
        "`email` TEXT NOT NULL, " +
        "`name` TEXT NOT NULL, " +
        "`country_code` TEXT NOT NULL, " +
        "`language` TEXT NOT NULL, " +
        "`timezone` TEXT, " +
        "PRIMARY KEY(`uuid`))"

    // timezone is the only nullable column, so every inserted user needs the other five values.
    database.execSQL(usersSql)
    database.execSQL("CREATE UNIQUE INDEX `index_users_uuid` ON `users` (`uuid`)")
  }

  override fun migrate(database: SupportSQLiteDatabase) {
    createUsersTable(database)
    createAccountsTable(database)
  }
}
