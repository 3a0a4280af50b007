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

public final class AddressDaoImpl2 extends AddressDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Address> insertAddressAdapter;

  private final EntityInsertionAdapter<Address> insertIgnoreAdapter;

  private final EntityDeletionOrUpdateAdapter<Address> updateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public AddressDaoImpl2(RoomDatabase database) {
    this.database = database;
    this.insertAddressAdapter = new EntityInsertionAdapter<Address>(database) {
      @Override
      public String c() {
        return "INSERT OR ABORT INTO `addresses`(`id`,`mobile_phone_number`) VALUES (?,?)";
      }

      @Override
      public void bind(f_2 stmt, Address value) {
        if (value.a() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.a());
        }

        if (value.b() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.b());
        }
      }
    };
    this.insertIgnoreAdapter = new EntityInsertionAdapter<Address>(database) {
      @Override
      public String c() {
        return "INSERT OR IGNORE INTO `addresses`(`id`,`mobile_phone_number`) VALUES (?,?)";
      }

      @Override
      public void bind(f_2 stmt, Address value) {
        if (value.a() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.a());
        }

        if (value.b() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.b());
        }
      }
    };
    // Built but not kept; no method of this DAO uses it.
    new EntityDeletionOrUpdateAdapter<Address>(database) {
      @Override
      public String c() {
        return "DELETE FROM `addresses` WHERE `id` = ?";
      }

      @Override
      public void bind(f_2 stmt, Address value) {
        if (value.a() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.a());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Address>(database) {
      @Override
      public String c() {
        return "UPDATE OR ABORT `addresses` SET `id` = ?,`mobile_phone_number` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(f_2 stmt, Address value) {
        if (value.a() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.a());
        }

        if (value.b() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.b());
        }

        if (value.a() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.a());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String c() {
        final String _query = "DELETE FROM addresses";
        return _query;
      }
    };
  }

  @Override
  public a0<Long[]> insertAddresses(final Address[] addresses) {
    return a0.c(new Callable<Long[]>() {
      @Override
      public Long[] call() throws Exception {
        database.c();
        try {
          Long[] result = insertIgnoreAdapter.a(addresses);
          database.m();
          return result;
        } finally {
          database.e();
        }
      }
    });
  }

  @Override
  public b_2 updateAddresses(final Address[] addresses) {
    return b_2.a(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.c();
        try {
          updateAdapter.handleMultiple(addresses);
          database.m();
          return null;
        } finally {
          database.e();
        }
      }
    });
  }

  @Override
  public b_2 insertAddress(final Address address) {
    return b_2.a(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.c();
        try {
          insertAddressAdapter.a(address);
          database.m();
          return null;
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
  public l<Address> getById(final String id) {
    final String _sql = "SELECT * FROM addresses WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return l.b(new Callable<Address>() {
      @Override
      public Address call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.a(_cursor, "id");
          final int _cursorIndexOfMobilePhoneNumber = CursorUtil.a(_cursor, "mobile_phone_number");
          final Address _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpMobile_phone_number;
            _tmpMobile_phone_number = _cursor.getString(_cursorIndexOfMobilePhoneNumber);
            _result = new Address(_tmpId,_tmpMobile_phone_number);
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
        _statement.b();
      }
    });
  }

  @Override
  public void deleteExcludingIds(String[] ids) {
    database.b();
    StringBuilder _stringBuilder = StringUtil.a();
    _stringBuilder.append("DELETE FROM addresses WHERE id NOT IN (");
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
    _stringBuilder.append("DELETE FROM addresses WHERE id NOT IN (");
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
