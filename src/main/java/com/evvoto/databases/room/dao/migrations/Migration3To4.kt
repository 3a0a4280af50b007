/*
 * Moves the schema from version 3 to 4. It creates addresses, adds two nullable MFA columns to
 * users, and rebuilds accounts with an invoice_address_id reference to addresses. addresses is
 * created before the rebuild, so the new reference has its table.
 */
package com.evvoto.databases.room.dao.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration3To4: Migration(3, 4) {

  private fun createAddressesTable(database: SupportSQLiteDatabase) {
    val createAddressTableSql = "CREATE TABLE IF NOT EXISTS `addresses` (" +
      "`id` TEXT NOT NULL, " +
      "`mobile_phone_number` TEXT, " +
      "PRIMARY KEY(`id`))"
    database.execSQL(createAddressTableSql)

    val createIdIndexSql = "CREATE UNIQUE INDEX IF NOT EXISTS" +
      " `index_addresses_id` ON `addresses` (`id`)"
    database.execSQL(createIdIndexSql)
  }

  private fun addMfaColumns(database: SupportSQLiteDatabase) {
    // Multi-factor authentication columns
    database.execSQL("ALTER TABLE `users` ADD COLUMN `mfa_type` TEXT")
    // Both columns take no default, so existing users get NULL in each.
    database.execSQL("ALTER TABLE `users` ADD COLUMN `mfa_phone_number` TEXT")
  }

  /**
   * SQLite's ALTER TABLE cannot add a foreign key, so the table is rebuilt in four steps: create
   * the new table, copy the rows, drop the old table, rename the new one.
   */
  private fun rebuildAccountsTable(database: SupportSQLiteDatabase) {
    // Invoice address foreign key added; the table is recreated with it and the rows copied over.
    database.execSQL("CREATE TABLE IF NOT EXISTS `accounts_3_4` (" +
      "`user_uuid` TEXT NOT NULL, " +
      "`newsletter_subscribed` INTEGER NOT NULL, " +
      "`invoice_address_id` TEXT, " +
      "PRIMARY KEY(`user_uuid`), " +
      "FOREIGN KEY(`user_uuid`) REFERENCES `users`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , " +
      "FOREIGN KEY(`invoice_address_id`) REFERENCES `addresses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
    // invoice_address_id is not copied, so every migrated account starts with NULL there.
    database.execSQL("INSERT INTO `accounts_3_4`(`user_uuid`, `newsletter_subscribed`) SELECT `user_uuid`, `newsletter_subscribed` FROM accounts")
    // Dropping accounts also drops its index, which is why the index is created again after the
    // rename.
    database.execSQL("DROP TABLE `accounts`")
    database.execSQL("ALTER TABLE `accounts_3_4` RENAME TO `accounts`")
    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_accounts_user_uuid` ON `accounts` (`user_uuid`)")
  }

  override fun migrate(database: SupportSQLiteDatabase) {
    createAddressesTable(database)
    addMfaColumns(database)
    rebuildAccountsTable(database)
  }
}
