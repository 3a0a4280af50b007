package com.evvoto.databases.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;
import com.evvoto.databases.room.countries.RoomCountryDao;
import com.evvoto.databases.room.endpoints.RoomMobileEndpointDao;
import com.evvoto.databases.room.entities.user.RoomAccountDao;
import com.evvoto.databases.room.entities.user.RoomAddressDao;
import com.evvoto.databases.room.entities.user.RoomUserDao;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The implementation of RoomDatabase that Room's annotation processor (2.1) writes: the schema of version 4
 * (what Migration1To2, 2To3 and 3To4 produce from the version-1 countries table) and the DAOs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomDatabase_Impl extends RoomDatabase {
  private volatile RoomAccountDao _roomAccountDao;

  private volatile RoomAddressDao _roomAddressDao;

  private volatile RoomCountryDao _roomCountryDao;

  private volatile RoomMobileEndpointDao _roomMobileEndpointDao;

  private volatile RoomUserDao _roomUserDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `countries` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `country_market` TEXT NOT NULL, `sorting` INTEGER NOT NULL, PRIMARY KEY(`code`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mobile_endpoints` (`uuid` TEXT NOT NULL, `application_name` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_mobile_endpoints_uuid` ON `mobile_endpoints` (`uuid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`uuid` TEXT NOT NULL, `email` TEXT NOT NULL, `name` TEXT NOT NULL, `country_code` TEXT NOT NULL, `language` TEXT NOT NULL, `timezone` TEXT, `mfa_type` TEXT, `mfa_phone_number` TEXT, PRIMARY KEY(`uuid`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_users_uuid` ON `users` (`uuid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `accounts` (`user_uuid` TEXT NOT NULL, `newsletter_subscribed` INTEGER NOT NULL, `invoice_address_id` TEXT, PRIMARY KEY(`user_uuid`), FOREIGN KEY(`user_uuid`) REFERENCES `users`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`invoice_address_id`) REFERENCES `addresses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_accounts_user_uuid` ON `accounts` (`user_uuid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `addresses` (`id` TEXT NOT NULL, `mobile_phone_number` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_addresses_id` ON `addresses` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '214f937cd4fe26f1ac0d881c1e285ccd')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `countries`");
        _db.execSQL("DROP TABLE IF EXISTS `mobile_endpoints`");
        _db.execSQL("DROP TABLE IF EXISTS `users`");
        _db.execSQL("DROP TABLE IF EXISTS `accounts`");
        _db.execSQL("DROP TABLE IF EXISTS `addresses`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCountries = new HashMap<String, TableInfo.Column>(4);
        _columnsCountries.put("code", new TableInfo.Column("code", "TEXT", true, 1));
        _columnsCountries.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsCountries.put("country_market", new TableInfo.Column("country_market", "TEXT", true, 0));
        _columnsCountries.put("sorting", new TableInfo.Column("sorting", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCountries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCountries = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCountries = new TableInfo("countries", _columnsCountries, _foreignKeysCountries, _indicesCountries);
        final TableInfo _existingCountries = TableInfo.read(_db, "countries");
        if (! _infoCountries.equals(_existingCountries)) {
          throw new IllegalStateException("Migration didn't properly handle countries(com.evvoto.databases.room.countries.RoomCountry).\n"
                  + " Expected:\n" + _infoCountries + "\n"
                  + " Found:\n" + _existingCountries);
        }
        final HashMap<String, TableInfo.Column> _columnsMobileEndpoints = new HashMap<String, TableInfo.Column>(4);
        _columnsMobileEndpoints.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsMobileEndpoints.put("application_name", new TableInfo.Column("application_name", "TEXT", true, 0));
        _columnsMobileEndpoints.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0));
        _columnsMobileEndpoints.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMobileEndpoints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMobileEndpoints = new HashSet<TableInfo.Index>(1);
        _indicesMobileEndpoints.add(new TableInfo.Index("index_mobile_endpoints_uuid", true, Arrays.asList("uuid")));
        final TableInfo _infoMobileEndpoints = new TableInfo("mobile_endpoints", _columnsMobileEndpoints, _foreignKeysMobileEndpoints, _indicesMobileEndpoints);
        final TableInfo _existingMobileEndpoints = TableInfo.read(_db, "mobile_endpoints");
        if (! _infoMobileEndpoints.equals(_existingMobileEndpoints)) {
          throw new IllegalStateException("Migration didn't properly handle mobile_endpoints(com.evvoto.databases.room.endpoints.MobileEndpoint).\n"
                  + " Expected:\n" + _infoMobileEndpoints + "\n"
                  + " Found:\n" + _existingMobileEndpoints);
        }
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(8);
        _columnsUsers.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsUsers.put("email", new TableInfo.Column("email", "TEXT", true, 0));
        _columnsUsers.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsUsers.put("country_code", new TableInfo.Column("country_code", "TEXT", true, 0));
        _columnsUsers.put("language", new TableInfo.Column("language", "TEXT", true, 0));
        _columnsUsers.put("timezone", new TableInfo.Column("timezone", "TEXT", false, 0));
        _columnsUsers.put("mfa_type", new TableInfo.Column("mfa_type", "TEXT", false, 0));
        _columnsUsers.put("mfa_phone_number", new TableInfo.Column("mfa_phone_number", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(1);
        _indicesUsers.add(new TableInfo.Index("index_users_uuid", true, Arrays.asList("uuid")));
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        final TableInfo _existingUsers = TableInfo.read(_db, "users");
        if (! _infoUsers.equals(_existingUsers)) {
          throw new IllegalStateException("Migration didn't properly handle users(com.evvoto.databases.room.entities.user.RoomUser).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        final HashMap<String, TableInfo.Column> _columnsAccounts = new HashMap<String, TableInfo.Column>(3);
        _columnsAccounts.put("user_uuid", new TableInfo.Column("user_uuid", "TEXT", true, 1));
        _columnsAccounts.put("newsletter_subscribed", new TableInfo.Column("newsletter_subscribed", "INTEGER", true, 0));
        _columnsAccounts.put("invoice_address_id", new TableInfo.Column("invoice_address_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccounts = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysAccounts.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",Arrays.asList("user_uuid"), Arrays.asList("uuid")));
        _foreignKeysAccounts.add(new TableInfo.ForeignKey("addresses", "CASCADE", "NO ACTION",Arrays.asList("invoice_address_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesAccounts = new HashSet<TableInfo.Index>(1);
        _indicesAccounts.add(new TableInfo.Index("index_accounts_user_uuid", true, Arrays.asList("user_uuid")));
        final TableInfo _infoAccounts = new TableInfo("accounts", _columnsAccounts, _foreignKeysAccounts, _indicesAccounts);
        final TableInfo _existingAccounts = TableInfo.read(_db, "accounts");
        if (! _infoAccounts.equals(_existingAccounts)) {
          throw new IllegalStateException("Migration didn't properly handle accounts(com.evvoto.databases.room.entities.user.Account).\n"
                  + " Expected:\n" + _infoAccounts + "\n"
                  + " Found:\n" + _existingAccounts);
        }
        final HashMap<String, TableInfo.Column> _columnsAddresses = new HashMap<String, TableInfo.Column>(2);
        _columnsAddresses.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsAddresses.put("mobile_phone_number", new TableInfo.Column("mobile_phone_number", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAddresses = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAddresses = new HashSet<TableInfo.Index>(1);
        _indicesAddresses.add(new TableInfo.Index("index_addresses_id", true, Arrays.asList("id")));
        final TableInfo _infoAddresses = new TableInfo("addresses", _columnsAddresses, _foreignKeysAddresses, _indicesAddresses);
        final TableInfo _existingAddresses = TableInfo.read(_db, "addresses");
        if (! _infoAddresses.equals(_existingAddresses)) {
          throw new IllegalStateException("Migration didn't properly handle addresses(com.evvoto.databases.room.entities.user.RoomAddress).\n"
                  + " Expected:\n" + _infoAddresses + "\n"
                  + " Found:\n" + _existingAddresses);
        }
      }
    }, "214f937cd4fe26f1ac0d881c1e285ccd", "6c7171d8b53f7291a67916cffa0d9e9e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "countries","mobile_endpoints","users","accounts","addresses");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `countries`");
      _db.execSQL("DELETE FROM `mobile_endpoints`");
      _db.execSQL("DELETE FROM `accounts`");
      _db.execSQL("DELETE FROM `users`");
      _db.execSQL("DELETE FROM `addresses`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RoomAccountDao getAccountDao() {
    if (_roomAccountDao != null) {
      return _roomAccountDao;
    } else {
      synchronized(this) {
        if(_roomAccountDao == null) {
          _roomAccountDao = new com.evvoto.databases.room.entities.user.RoomAccountDao_Impl(this);
        }
        return _roomAccountDao;
      }
    }
  }

  @Override
  public RoomAddressDao getAddressDao() {
    if (_roomAddressDao != null) {
      return _roomAddressDao;
    } else {
      synchronized(this) {
        if(_roomAddressDao == null) {
          _roomAddressDao = new com.evvoto.databases.room.entities.user.RoomAddressDao_Impl(this);
        }
        return _roomAddressDao;
      }
    }
  }

  @Override
  public RoomCountryDao getCountryDao() {
    if (_roomCountryDao != null) {
      return _roomCountryDao;
    } else {
      synchronized(this) {
        if(_roomCountryDao == null) {
          _roomCountryDao = new com.evvoto.databases.room.countries.CountryDaoImpl(this);
        }
        return _roomCountryDao;
      }
    }
  }

  @Override
  public RoomMobileEndpointDao getMobileEndpointDao() {
    if (_roomMobileEndpointDao != null) {
      return _roomMobileEndpointDao;
    } else {
      synchronized(this) {
        if(_roomMobileEndpointDao == null) {
          _roomMobileEndpointDao = new com.evvoto.databases.room.endpoints.MobileEndpointDaoImpl(this);
        }
        return _roomMobileEndpointDao;
      }
    }
  }

  @Override
  public RoomUserDao getUserDao() {
    if (_roomUserDao != null) {
      return _roomUserDao;
    } else {
      synchronized(this) {
        if(_roomUserDao == null) {
          _roomUserDao = new com.evvoto.databases.room.entities.user.RoomUserDao_Impl(this);
        }
        return _roomUserDao;
      }
    }
  }
}
