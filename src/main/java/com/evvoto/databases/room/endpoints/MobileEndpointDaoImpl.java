/*
 * Maps the `mobile_endpoints` table to `MobileEndpoint` objects, storing `createdAt` as a numeric
 * timestamp through `DateConverter`. Four statement adapters built in the constructor share the
 * `database` and the `dateConverter`. The write methods run one adapter call inside a transaction,
 * deferred in an RxJava source until it is subscribed. `getAll` reads the whole table once,
 * ordered by name. `deleteIds` and `deleteIdsWhere` run synchronously on the caller's thread and
 * remove rows whose uuid lies outside a given set.
 */
package com.evvoto.databases.room.endpoints;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import io.reactivex.Single;
import io.reactivex.Maybe;

import com.evvoto.databases.room.dao.converters.DateConverter;

import java.util.Date;
import java.util.concurrent.Callable;

public final class MobileEndpointDaoImpl extends RoomMobileEndpointDao {
  private final RoomDatabase database;

  /**
   * Converts `Date` to `Long` on write and back on read. A null on either side stays null, as the
   * bindings and `getAll` show.
   */
  private final DateConverter dateConverter = new DateConverter();

  private final androidx.room.EntityInsertionAdapter<MobileEndpoint> insertAbortAdapter;

  private final androidx.room.EntityDeletionOrUpdateAdapter<MobileEndpoint> deleteAdapter;

  private final androidx.room.EntityInsertionAdapter<MobileEndpoint> insertIgnoreAdapter;

  private final androidx.room.EntityDeletionOrUpdateAdapter<MobileEndpoint> updateAdapter;

  public MobileEndpointDaoImpl(RoomDatabase database) {
    this.database = database;
    // Binds uuid, application name, timestamp and name, in the column order of the `INSERT`. Any
    // null becomes SQL NULL. A constraint conflict aborts the statement and throws.
    this.insertAbortAdapter = new androidx.room.EntityInsertionAdapter<MobileEndpoint>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MobileEndpoint entity) {
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
        if (entity.getApplicationName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getApplicationName());
        }
        final Long _tmp;
        // The date goes through the converter as a boxed `Long`, so a missing date is stored as
        // NULL rather than as 0.
        _tmp = dateConverter.toTimestamp(entity.getCreatedAt());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp.longValue());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `mobile_endpoints`(`uuid`,`application_name`,`created_at`,`name`) VALUES (?,?,?,?)";
      }
    };
    // Matches on uuid only. Every other field of the entity is ignored.
    this.deleteAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<MobileEndpoint>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MobileEndpoint entity) {
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `mobile_endpoints` WHERE `uuid` = ?";
      }
    };
    // Same four bindings as `insertAbortAdapter`, but with OR IGNORE a conflicting row is skipped
    // silently.
    this.insertIgnoreAdapter = new androidx.room.EntityInsertionAdapter<MobileEndpoint>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MobileEndpoint entity) {
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
        if (entity.getApplicationName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getApplicationName());
        }
        final Long _tmp;
        _tmp = dateConverter.toTimestamp(entity.getCreatedAt());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp.longValue());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `mobile_endpoints`(`uuid`,`application_name`,`created_at`,`name`) VALUES (?,?,?,?)";
      }
    };
    // Slots 1–4 carry the new values and slot 5 repeats the uuid for the `WHERE`. Because both
    // uuid slots read the same getter, an update never moves a row to a different uuid.
    this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<MobileEndpoint>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MobileEndpoint entity) {
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
        if (entity.getApplicationName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getApplicationName());
        }
        final Long _tmp;
        _tmp = dateConverter.toTimestamp(entity.getCreatedAt());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp.longValue());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getUuid() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUuid());
        }
      }

      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `mobile_endpoints` SET `uuid` = ?,`application_name` = ?,`created_at` = ?,`name` = ? WHERE `uuid` = ?";
      }
    };
  }

  @Override
  public io.reactivex.Completable insert(final MobileEndpoint mobileEndpoint) {
    // Deferred: the insert runs on subscription, and again on every resubscription. A thrown
    // conflict rolls the transaction back in `finally` and surfaces as `onError`.
    return io.reactivex.Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          insertAbortAdapter.insert(mobileEndpoint);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public io.reactivex.Completable update(final MobileEndpoint mobileEndpoint) {
    return io.reactivex.Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // The affected-row count is discarded, so an entity whose uuid is absent still completes
          // without error.
          updateAdapter.handle(mobileEndpoint);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public io.reactivex.Completable delete(final MobileEndpoint mobileEndpoint) {
    return io.reactivex.Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // Deleting an endpoint whose uuid is not stored completes normally, because zero deleted
          // rows is not treated as a failure.
          deleteAdapter.handle(mobileEndpoint);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Long[]> insertIgnoring(final MobileEndpoint[] mobileEndpoints) {
    return Single.fromCallable(new Callable<Long[]>() {
      @Override
      public Long[] call() throws Exception {
        database.beginTransaction();
        try {
          // Returns one id per endpoint, in input order, with -1 where OR IGNORE skipped the row.
          // An empty input returns an empty array.
          Long[] _result = insertIgnoreAdapter.insertAndReturnIdsArrayBox(mobileEndpoints);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public io.reactivex.Completable insertAll(final MobileEndpoint[] mobileEndpoints) {
    return io.reactivex.Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          updateAdapter.handleMultiple(mobileEndpoints);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Maybe<MobileEndpoint[]> getAll() {
    // A fixed query with no parameters, acquired from the pool when `getAll` is called, not when
    // the `Maybe` is subscribed.
    final String _sql = "SELECT * FROM  mobile_endpoints ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reads once per subscription and does not watch the table for changes. The callable always
    // returns an array, so the `Maybe` emits a value, possibly an empty array, rather than
    // completing empty.
    return Maybe.fromCallable(new Callable<MobileEndpoint[]>() {
      @Override
      protected void finalize() {
        // Returns the pooled query when the callable is garbage collected. The statement must stay
        // valid for every subscription, so it is not released after a single read.
        _statement.release();
      }

      @Override
      public MobileEndpoint[] call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfUuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfApplicationName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "application_name");
          final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final MobileEndpoint[] _result = new MobileEndpoint[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final String _tmpApplicationName;
            _tmpApplicationName = _cursor.getString(_cursorIndexOfApplicationName);
            final Date _tmpCreatedAt;
            final Long _tmp;
            // `getLong` would read NULL as 0. Checking `isNull` first keeps a missing date as null
            // instead of turning it into the epoch.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = dateConverter.fromTimestamp(_tmp);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result[_index] = new MobileEndpoint(_tmpUuid,_tmpApplicationName,_tmpCreatedAt,_tmpName);
            _index ++;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Deletes every endpoint whose uuid is not among the given ones.
  @Override
  public void deleteIds(String[] ids) {
    database.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    // The SQL is built per call with one placeholder per id. An empty array yields `uuid NOT IN
    // ()`, which holds for every row and so deletes every endpoint. A null id makes `NOT IN` NULL
    // for unlisted uuids, and then nothing is deleted.
    _stringBuilder.append("DELETE FROM mobile_endpoints WHERE uuid NOT IN (");
    final int _inputSize = ids.length;
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiling and binding happen before the transaction starts. Only `executeUpdateDelete` runs
    // inside it, and an exception there is rethrown after rollback.
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteIdsWhere(String[] ids, String propertyName, String value) {
    database.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM mobile_endpoints WHERE uuid NOT IN (");
    final int _inputSize = ids.length;
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND ");
    // The property name is written into the SQL as a backtick-quoted identifier with inner
    // backticks doubled, not bound as a parameter. For example, ids `["u1"]`, `"name"`, `"Phone"`
    // give ``... NOT IN (?) AND `name` = ?``, with `"Phone"` in slot 2.
    _stringBuilder.append("`").append(propertyName.replace("`", "``")).append("`");
    _stringBuilder.append(" = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Reset to the slot after the last id. With 3 ids the value lands in slot 4, and with none it
    // lands in slot 1.
    _argIndex = 1 + _inputSize;
    if (value == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
