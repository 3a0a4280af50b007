package com.evvoto.databases.room.entities.user;

import android.database.Cursor;

import a.q.a.f_2;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import c.a.a0;
import c.a.b_2;
import c.a.l;

import java.util.concurrent.Callable;

public final class AccountDaoImpl2 extends AccountDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Account> insertIgnoreAdapter;

  private final EntityDeletionOrUpdateAdapter<Account> updateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public AccountDaoImpl2(RoomDatabase database) {
    this.database = database;
    // Built but not kept; no method of this DAO uses it.
    new EntityInsertionAdapter<Account>(database) {
      @Override
      public String c() {
        return "INSERT OR ABORT INTO `accounts`(`user_uuid`,`newsletter_subscribed`,`invoice_address_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(f_2 stmt, Account value) {
        if (value.b() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.b());
        }

        stmt.a(2, value.c() ? 1 : 0);

        if (value.a() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.a());
        }
      }
    };
    this.insertIgnoreAdapter = new EntityInsertionAdapter<Account>(database) {
      @Override
      public String c() {
        return "INSERT OR IGNORE INTO `accounts`(`user_uuid`,`newsletter_subscribed`,`invoice_address_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(f_2 stmt, Account value) {
        if (value.b() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.b());
        }

        stmt.a(2, value.c() ? 1 : 0);

        if (value.a() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.a());
        }
      }
    };
    // Built but not kept; no method of this DAO uses it.
    new EntityDeletionOrUpdateAdapter<Account>(database) {
      @Override
      public String c() {
        return "DELETE FROM `accounts` WHERE `user_uuid` = ?";
      }

      @Override
      public void bind(f_2 stmt, Account value) {
        if (value.b() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.b());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Account>(database) {
      @Override
      public String c() {
        return "UPDATE OR ABORT `accounts` SET `user_uuid` = ?,`newsletter_subscribed` = ?,`invoice_address_id` = ? WHERE `user_uuid` = ?";
      }

      @Override
      public void bind(f_2 stmt, Account value) {
        if (value.b() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.b());
        }

        stmt.a(2, value.c() ? 1 : 0);

        if (value.a() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.a());
        }

        if (value.b() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.b());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String c() {
        final String _query = "DELETE FROM accounts";
        return _query;
      }
    };
  }

  @Override
  public a0<Long[]> insertAccounts(final Account[] accounts) {
    return a0.c(new Callable<Long[]>() {
      @Override
      public Long[] call() throws Exception {
        database.c();
        try {
          Long[] result = insertIgnoreAdapter.a(accounts);
          database.m();
          return result;
        } finally {
          database.e();
        }
      }
    });
  }

  @Override
  public b_2 deleteAll() {
    return b_2.a(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final f_2 _stmt = deleteAllStatement.a();
        database.c();
        try {
          _stmt.G();
          database.m();
          return null;
        } finally {
          database.e();
          deleteAllStatement.release(_stmt);
        }
      }
    });
  }

  @Override
  public l<Account[]> getAll() {
    final String _sql = "SELECT * FROM  accounts ORDER BY user_uuid ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return l.b(new Callable<Account[]>() {
      @Override
      public Account[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfUserUuid = CursorUtil.a(_cursor, "user_uuid");
          final int _cursorIndexOfNewsletterSubscribed = CursorUtil.a(_cursor, "newsletter_subscribed");
          final int _cursorIndexOfInvoiceAddressId = CursorUtil.a(_cursor, "invoice_address_id");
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
        _statement.b();
      }
    });
  }

  @Override
  public b_2 updateAccounts(final Account[] accounts) {
    return b_2.a(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.c();
        try {
          updateAdapter.handleMultiple(accounts);
          database.m();
          return null;
        } finally {
          database.e();
        }
      }
    });
  }

  @Override
  public void deleteExcludingIds(String[] ids) {
    database.b();
    StringBuilder _stringBuilder = StringUtil.a();
    _stringBuilder.append("DELETE FROM accounts WHERE user_uuid NOT IN (");
    StringUtil.appendPlaceholders(_stringBuilder, ids.length);
    _stringBuilder.append(")");
    String _sql = _stringBuilder.toString();
    f_2 _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.a(_argIndex);
      } else {
        _stmt.a(_argIndex, _item);
      }
      _argIndex ++;
    }
    database.c();
    try {
      _stmt.G();
      database.m();
    } finally {
      database.e();
    }
  }

  @Override
  public void deleteExcludingIdsWhere(String[] ids, String fieldName, String fieldValue) {
    database.b();
    StringBuilder _stringBuilder = StringUtil.a();
    _stringBuilder.append("DELETE FROM accounts WHERE user_uuid NOT IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND ");
    _stringBuilder.append("?");
    _stringBuilder.append(" = ");
    _stringBuilder.append("?");
    String _sql = _stringBuilder.toString();
    f_2 _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.a(_argIndex);
      } else {
        _stmt.a(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    if (fieldName == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, fieldName);
    }
    _argIndex = 2 + _inputSize;
    if (fieldValue == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, fieldValue);
    }
    database.c();
    try {
      _stmt.G();
      database.m();
    } finally {
      database.e();
    }
  }
}
