/*
 * Maps Account objects to rows of the accounts table and back, and exposes the work as RxJava
 * types or as direct calls. The constructor builds one statement adapter for each kind of write.
 * Each adapter binds columns in SQL order, binding a null string as NULL and the newsletter flag
 * as 0 or 1. The Rx methods only wrap their work in a callable, so nothing touches the database
 * until something subscribes. Each write runs in its own transaction, which commits only if
 * setTransactionSuccessful is reached. The two delete-excluding methods build their SQL on each
 * call and run at once on the calling thread.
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

public final class RoomAccountDao_Impl extends RoomAccountDao {
  /**
   * Every adapter, shared statement and callable below uses this one database, and each method
   * begins and ends its transactions on it.
   */
  private final RoomDatabase database;

  /**
   * Uses OR ABORT, so a row that breaks a table constraint fails the statement, and the exception
   * reaches the subscriber of insert as an error.
   */
  private final EntityInsertionAdapter<Account> insertAdapter;

  /**
   * Binds exactly like insertAdapter, but OR IGNORE turns a conflicting row into a silent no-op
   * instead of an error.
   */
  private final EntityInsertionAdapter<Account> insertIgnoreAdapter;

  private final EntityDeletionOrUpdateAdapter<Account> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<Account> updateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public RoomAccountDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Account>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `accounts`(`user_uuid`,`newsletter_subscribed`,`invoice_address_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Account value) {
        if (value.getUserUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserUuid());
        }

        // The flag is stored as an integer; getAll reads it back with any nonzero value meaning
        // true.
        stmt.bindLong(2, value.getNewsletterSubscribed() ? 1 : 0);

        if (value.getInvoiceAddressId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getInvoiceAddressId());
        }
      }
    };
    this.insertIgnoreAdapter = new EntityInsertionAdapter<Account>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `accounts`(`user_uuid`,`newsletter_subscribed`,`invoice_address_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Account value) {
        if (value.getUserUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserUuid());
        }

        stmt.bindLong(2, value.getNewsletterSubscribed() ? 1 : 0);

        if (value.getInvoiceAddressId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getInvoiceAddressId());
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Account>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `accounts` WHERE `user_uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Account value) {
        if (value.getUserUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserUuid());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Account>(database) {
      @Override
      public String createQuery() {
        // The key is bound both in SET (index 1) and in WHERE (index 4) from the same getter, so
        // an update finds the row by its current user_uuid and writes that same key back.
        return "UPDATE OR ABORT `accounts` SET `user_uuid` = ?,`newsletter_subscribed` = ?,`invoice_address_id` = ? WHERE `user_uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Account value) {
        if (value.getUserUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserUuid());
        }

        stmt.bindLong(2, value.getNewsletterSubscribed() ? 1 : 0);

        if (value.getInvoiceAddressId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getInvoiceAddressId());
        }

        if (value.getUserUuid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserUuid());
        }
      }
    };
    // Built once and handed out through acquire, so each user must release it afterwards for later
    // calls to reuse the compiled statement.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM accounts";
        return _query;
      }
    };
  }

  @Override
  public Single<Long[]> insertIgnoring(final Account[] accounts) {
    // The callable runs on subscription, not when insertIgnoring is called, so each subscription
    // repeats the insert.
    return Single.fromCallable(new Callable<Long[]>() {
      @Override
      public Long[] call() throws Exception {
        database.beginTransaction();
        try {
          // Returns one row id per input element, in input order; a row skipped by OR IGNORE gets
          // -1, as SQLite's insert call reports for a skipped row.
          Long[] result = insertIgnoreAdapter.insertAndReturnIdsArrayBox(accounts);
          // Marking success before endTransaction is what commits the batch; if the adapter
          // throws, this line is skipped and endTransaction rolls back every row of the batch.
          database.setTransactionSuccessful();
          return result;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insert(final Account account) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          insertAdapter.insert(account);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable update(final Account account) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // handle returns the count of changed rows, which is dropped here, so an account whose
          // user_uuid matches no row still completes without error.
          updateAdapter.handle(account);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable delete(final Account account) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // Rows are matched on user_uuid alone; the other fields of the passed account play no
          // part.
          deleteAdapter.handle(account);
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
          // Released in finally after the transaction ends, so the shared statement goes back even
          // when execution throws.
          deleteAllStatement.release(_stmt);
        }
      }
    });
  }

  @Override
  public Maybe<Account[]> getAll() {
    final String _sql = "SELECT * FROM  accounts ORDER BY user_uuid ASC";
    // Acquired once when getAll is called, not once per subscription; every subscription of the
    // returned Maybe reuses it until finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Maybe.fromCallable(new Callable<Account[]>() {
      @Override
      public Account[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfUserUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uuid");
          final int _cursorIndexOfNewsletterSubscribed = CursorUtil.getColumnIndexOrThrow(_cursor, "newsletter_subscribed");
          final int _cursorIndexOfInvoiceAddressId = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_address_id");
          // Sized from the row count up front; the loop fills indexes 0 to count-1 in user_uuid
          // order. An empty table yields an empty array, which the Maybe still emits as a value.
          final Account[] _result = new Account[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final String _tmpUserUuid;
            _tmpUserUuid = _cursor.getString(_cursorIndexOfUserUuid);
            final boolean _tmpNewsletter_subscribed;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNewsletterSubscribed);
            _tmpNewsletter_subscribed = _tmp != 0;
            final String _tmpInvoice_address_id;
            _tmpInvoice_address_id = _cursor.getString(_cursorIndexOfInvoiceAddressId);
            _result[_index] = new Account(_tmpUserUuid,_tmpNewsletter_subscribed,_tmpInvoice_address_id);
            _index ++;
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
  public Completable insertAll(final Account[] accounts) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          updateAdapter.handleMultiple(accounts);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public void deleteExcludingIds(String[] ids) {
    // Unlike the Rx methods, this runs synchronously on the caller's thread.
    database.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM accounts WHERE user_uuid NOT IN (");
    // Adds one placeholder per id, so three ids give NOT IN (?,?,?); because the text changes with
    // the count, the statement is compiled on every call instead of being shared.
    StringUtil.appendPlaceholders(_stringBuilder, ids.length);
    _stringBuilder.append(")");
    String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null id is bound as NULL, and by SQL rules a NULL in a NOT IN list keeps the condition
      // from ever being true, so then no row is deleted.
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
  public void deleteExcludingIdsWhere(String[] ids, String fieldName, String fieldValue) {
    database.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM accounts WHERE user_uuid NOT IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND ");
    // A column name cannot be a bound parameter, so it is spliced in as a backtick-quoted
    // identifier with each backtick doubled. A null name becomes the literal NULL, and NULL = ? is
    // never true, so nothing is deleted.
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
    // The value placeholder follows the id placeholders, so with two ids it binds at index 3. A
    // null value makes the comparison NULL, so no row matches.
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
