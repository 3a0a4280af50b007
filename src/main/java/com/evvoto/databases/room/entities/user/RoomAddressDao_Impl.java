/*
 * Maps RoomAddress objects to rows of the addresses table, which has an id and a mobile phone
 * number column, and exposes the work as RxJava types or as direct calls. The constructor builds
 * one adapter for each kind of write, and each adapter binds a null string as NULL. The Rx methods
 * wrap their work in callables that run only on subscription. Each write runs in its own
 * transaction, which commits only once setTransactionSuccessful is reached. The get method reads
 * at most one row by id. The delete-excluding methods compile new SQL per call and execute
 * immediately.
 */
package com.evvoto.databases.room.entities.user;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.util.concurrent.Callable;

public final class RoomAddressDao_Impl extends RoomAddressDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<RoomAddress> insertAddressAdapter;

  private final EntityInsertionAdapter<RoomAddress> insertIgnoreAdapter;

  private final EntityDeletionOrUpdateAdapter<RoomAddress> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<RoomAddress> updateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public RoomAddressDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertAddressAdapter = new EntityInsertionAdapter<RoomAddress>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a row that breaks a table constraint fail the statement, so the
        // Completable from insert reports an error.
        return "INSERT OR ABORT INTO `addresses`(`id`,`mobile_phone_number`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomAddress value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }

        if (value.getMobilePhoneNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMobilePhoneNumber());
        }
      }
    };
    this.insertIgnoreAdapter = new EntityInsertionAdapter<RoomAddress>(database) {
      @Override
      public String createQuery() {
        // Same two bindings as the plain insert; OR IGNORE skips a conflicting row without an
        // error.
        return "INSERT OR IGNORE INTO `addresses`(`id`,`mobile_phone_number`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomAddress value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }

        if (value.getMobilePhoneNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMobilePhoneNumber());
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<RoomAddress>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `addresses` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomAddress value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<RoomAddress>(database) {
      @Override
      public String createQuery() {
        // id is bound at indexes 1 and 3 from the same getter, so the row is found by its current
        // id and keeps it.
        return "UPDATE OR ABORT `addresses` SET `id` = ?,`mobile_phone_number` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomAddress value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }

        if (value.getMobilePhoneNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMobilePhoneNumber());
        }

        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getId());
        }
      }
    };
    // Shared and reused through acquire and release, so deleteAll must hand it back after each
    // run.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM addresses";
        return _query;
      }
    };
  }

  @Override
  public Single<Long[]> insertIgnoring(final RoomAddress[] addresses) {
    return Single.fromCallable(new Callable<Long[]>() {
      @Override
      public Long[] call() throws Exception {
        database.beginTransaction();
        try {
          // One entry per input address, in order; a skipped row reads -1, which is what SQLite's
          // insert call reports when OR IGNORE drops a row.
          Long[] result = insertIgnoreAdapter.insertAndReturnIdsArrayBox(addresses);
          // Success is marked only after the whole array is written, so an exception part way
          // through rolls back the rows already inserted.
          database.setTransactionSuccessful();
          return result;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insertAll(final RoomAddress[] addresses) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          updateAdapter.handleMultiple(addresses);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insert(final RoomAddress address) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          insertAddressAdapter.insert(address);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable update(final RoomAddress address) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // The count of changed rows is discarded, so updating an address whose id matches no row
          // completes normally.
          updateAdapter.handle(address);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable delete(final RoomAddress address) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // Only the id is bound, so the row is deleted whatever its phone number field holds.
          deleteAdapter.handle(address);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          // Done in finally after endTransaction, so the statement is returned to the shared slot
          // even if execution throws.
          deleteAllStatement.release(_stmt);
        }
      }
    });
  }

  @Override
  public Maybe<RoomAddress> get(final String id) {
    final String _sql = "SELECT * FROM addresses WHERE id = ?";
    // Acquired with one argument slot and bound here, before the Maybe exists, so every
    // subscription queries the same id; the query returns to the pool only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return Maybe.fromCallable(new Callable<RoomAddress>() {
      @Override
      public RoomAddress call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMobilePhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_phone_number");
          final RoomAddress _result;
          // Only the first row is read. With no row the result is null, and Maybe.fromCallable
          // then completes empty instead of emitting a value.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpMobile_phone_number;
            _tmpMobile_phone_number = _cursor.getString(_cursorIndexOfMobilePhoneNumber);
            _result = new RoomAddress(_tmpId,_tmpMobile_phone_number);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void deleteExcludingIds(String[] ids) {
    // Runs synchronously on the caller's thread, not on subscription like the Rx methods.
    database.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM addresses WHERE id NOT IN (");
    // Adds one placeholder per id, so two ids give NOT IN (?,?); the text varies with the count,
    // so it is compiled anew each call.
    StringUtil.appendPlaceholders(_stringBuilder, ids.length);
    _stringBuilder.append(")");
    String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        // A null in the list makes NOT IN never true under SQL rules, so no row is deleted.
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
  public void deleteExcludingIdsWhere(String[] ids, String fieldName, String fieldValue) {
    database.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM addresses WHERE id NOT IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND ");
    // The column name is spliced in quoted with backticks, with inner backticks doubled, since
    // identifiers cannot be bound. A null name yields NULL = ?, which never matches.
    _stringBuilder.append(fieldName == null ? "NULL" : "`" + fieldName.replace("`", "``") + "`");
    _stringBuilder.append(" = ");
    _stringBuilder.append("?");
    String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The value binds right after the ids, so three ids put it at index 4; a null value makes the
    // comparison never true.
    _argIndex = 1 + _inputSize;
    if (fieldValue == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fieldValue);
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
