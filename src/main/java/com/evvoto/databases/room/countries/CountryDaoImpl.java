/*
 * Maps the `countries` table to `RoomCountry` objects for the reactive DAO contract, with
 * `DeviceKind` markets stored as text through `MarketConverter`. The constructor builds four
 * statement adapters that share the `database` and the `converter`. The write methods wrap one
 * adapter call in a transaction inside a deferred RxJava source. `findByMarkets` builds its `IN`
 * list at call time and streams fresh arrays whenever the table changes. The two delete methods
 * run synchronously on the caller's thread and remove every row whose code is outside a given set.
 */
package com.evvoto.databases.room.countries;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import app.device.api.DeviceKind;

import io.reactivex.Single;
import io.reactivex.Flowable;

import java.util.concurrent.Callable;

public final class CountryDaoImpl extends RoomCountryDao {
  /**
   * Shared by every adapter, query and transaction in this class. All writes begin and end their
   * transactions on this same instance.
   */
  private final RoomDatabase database;

  /**
   * Turns a `DeviceKind` into the string held in `country_market` and back. Write bindings use
   * `toName`, and `findByMarkets` uses both directions, so the stored text and the query text stay
   * in the same format.
   */
  private final MarketConverter converter = new MarketConverter();

  private final androidx.room.EntityInsertionAdapter<RoomCountry> insertAdapter;

  private final androidx.room.EntityInsertionAdapter<RoomCountry> insertIgnoreAdapter;

  private final androidx.room.EntityDeletionOrUpdateAdapter<RoomCountry> deleteAdapter;

  private final androidx.room.EntityDeletionOrUpdateAdapter<RoomCountry> updateAdapter;

  public CountryDaoImpl(RoomDatabase database) {
    this.database = database;
    // Slots 1–4 follow the column order in `createQuery`. Null strings become SQL NULL. `sorting`
    // is always bound as a number, with no null branch.
    this.insertAdapter = new androidx.room.EntityInsertionAdapter<RoomCountry>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, RoomCountry entity) {
        if (entity.getCode() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCode());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        // The market is converted before binding. A null converter result is stored as NULL rather
        // than as text.
        final String _tmp = converter.toName(entity.getMarket());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        statement.bindLong(4, entity.getSorting());
      }

      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `countries`(`code`,`name`,`country_market`,`sorting`) VALUES (?,?,?,?)";
      }
    };
    // Binds exactly as `insertAdapter` does. Only the conflict clause differs: with OR IGNORE, a
    // row that breaks a constraint is skipped instead of aborting the statement.
    this.insertIgnoreAdapter = new androidx.room.EntityInsertionAdapter<RoomCountry>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, RoomCountry entity) {
        if (entity.getCode() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCode());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        final String _tmp = converter.toName(entity.getMarket());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        statement.bindLong(4, entity.getSorting());
      }

      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `countries`(`code`,`name`,`country_market`,`sorting`) VALUES (?,?,?,?)";
      }
    };
    // Binds only the code, because the `DELETE` matches on `code` alone. The other fields of the
    // entity play no part.
    this.deleteAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<RoomCountry>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, RoomCountry entity) {
        if (entity.getCode() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCode());
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `countries` WHERE `code` = ?";
      }
    };
    // Binds five slots. Slots 1–4 are the new values and slot 5 repeats the code for the `WHERE`.
    // Both code slots come from the same entity, so the matched row keeps its code.
    this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<RoomCountry>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, RoomCountry entity) {
        if (entity.getCode() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getCode());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        final String _tmp = converter.toName(entity.getMarket());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        statement.bindLong(4, entity.getSorting());
        if (entity.getCode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCode());
        }
      }

      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `countries` SET `code` = ?,`name` = ?,`country_market` = ?,`sorting` = ? WHERE `code` = ?";
      }
    };
  }

  @Override
  public io.reactivex.Completable insert(final RoomCountry country) {
    // Nothing runs until the `Completable` is subscribed, and each subscription runs the insert
    // again. With OR ABORT, a constraint conflict throws, the transaction is rolled back in
    // `finally`, and the error reaches the subscriber.
    return io.reactivex.Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          insertAdapter.insert(country);
          // Marking success before `endTransaction` is what commits. If the adapter throws, this
          // line is skipped and `endTransaction` rolls the work back.
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public io.reactivex.Completable update(final RoomCountry country) {
    return io.reactivex.Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // The matched-row count that `handle` returns is dropped. An entity whose code matches
          // no row completes normally and changes nothing.
          updateAdapter.handle(country);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public io.reactivex.Completable delete(final RoomCountry country) {
    return io.reactivex.Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          deleteAdapter.handle(country);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Long[]> insertIgnoring(final RoomCountry[] countries) {
    return Single.fromCallable(new Callable<Long[]>() {
      @Override
      public Long[] call() throws Exception {
        database.beginTransaction();
        try {
          // Returns one id per input, in input order. Rows skipped by OR IGNORE report -1. For
          // example, if the second of three entities conflicts, the result is `[id1, -1, id3]`.
          Long[] _result = insertIgnoreAdapter.insertAndReturnIdsArrayBox(countries);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Flowable<RoomCountry[]> findByMarkets(DeviceKind[] markets) {
    // The SQL is built per call with one placeholder per market. For 2 markets the text is `...
    // country_market IN (?,?) ORDER BY sorting ASC`. An empty array gives `IN ()`, which SQLite
    // treats as matching no row, so each emission is an empty array.
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM countries WHERE country_market IN (");
    final int _inputSize = markets.length;
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY sorting ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Placeholders are filled from 1 in array order. A market that converts to null is bound as
    // NULL, and NULL never equals a stored value inside `IN`.
    for (DeviceKind _item : markets) {
      final String _tmp = converter.toName(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    // RxRoom reruns `call` and emits a new array each time the `countries` table is invalidated.
    // The `false` flag means the query is not wrapped in a transaction.
    return RxRoom.createFlowable(database, false, new String[]{"countries"}, new Callable<RoomCountry[]>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public RoomCountry[] call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfMarket = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "country_market");
          final int _cursorIndexOfSorting = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sorting");
          // The array is sized from the cursor's row count, so each row fills exactly one slot, in
          // `sorting` order.
          final RoomCountry[] _result = new RoomCountry[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final String _tmpCode;
            _tmpCode = _cursor.getString(_cursorIndexOfCode);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final DeviceKind _tmpMarket;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfMarket);
            // The stored text is turned back into a `DeviceKind` by the same converter used when
            // writing.
            _tmpMarket = converter.fromName(_tmp);
            final int _tmpSorting;
            _tmpSorting = _cursor.getInt(_cursorIndexOfSorting);
            _result[_index] = new RoomCountry(_tmpCode,_tmpName,_tmpMarket,_tmpSorting);
            _index ++;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public io.reactivex.Completable insertAll(final RoomCountry[] countries) {
    return io.reactivex.Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          updateAdapter.handleMultiple(countries);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  // Deletes every country whose code is not among the given ones.
  @Override
  public void deleteByUuids(String[] uuids) {
    // Runs on the calling thread and returns nothing. The statement is compiled and bound outside
    // the transaction, and only the execution happens inside it.
    database.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM countries WHERE code NOT IN (");
    final int _inputSize = uuids.length;
    // With an empty array the query is `code NOT IN ()`, which is true for every row, so every
    // country is deleted. If any element is null, `NOT IN` evaluates to NULL for codes outside the
    // list, and nothing is deleted.
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : uuids) {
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
  public void deleteByUuidsWhere(String[] uuids, String propertyName, String value) {
    database.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM countries WHERE code NOT IN (");
    final int _inputSize = uuids.length;
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND ");
    // The column name is spliced into the SQL rather than bound, wrapped in backticks with any
    // inner backtick doubled. For example, `["a","b"]`, `"name"`, `"X"` gives ``... NOT IN (?,?)
    // AND `name` = ?``, with `"X"` bound in slot 3.
    _stringBuilder.append("`").append(propertyName.replace("`", "``")).append("`");
    _stringBuilder.append(" = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : uuids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The value always takes the slot just after the last code placeholder. With zero codes, that
    // is slot 1.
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
