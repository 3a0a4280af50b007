package com.evvoto.databases.room.countries;

import a.q.a.f_2;

import android.database.Cursor;

import androidx.room.j;
import androidx.room.m;
import androidx.room.n;

import app.device.api.DeviceKind;

import c.a.a0;
import c.a.h;

import java.util.concurrent.Callable;

public final class CountryDaoImpl extends RoomCountryDao {
  private final j database;

  private final MarketConverter converter = new MarketConverter();

  private final androidx.room.c_2<Country> insertIgnoreAdapter;

  private final androidx.room.b_2<Country> updateAdapter;

  public CountryDaoImpl(j database) {
    this.database = database;
    // Insert-or-abort adapter, built but never kept.
    new androidx.room.c_2<Country>(database) {
      @Override
      public void a(f_2 statement, Country entity) {
        if (entity.getCode() == null) {
          statement.a(1);
        } else {
          statement.a(1, entity.getCode());
        }
        if (entity.getName() == null) {
          statement.a(2);
        } else {
          statement.a(2, entity.getName());
        }
        final String _tmp = converter.toName(entity.getMarket());
        if (_tmp == null) {
          statement.a(3);
        } else {
          statement.a(3, _tmp);
        }
        statement.a(4, entity.getSorting());
      }

      @Override
      public String c() {
        return "INSERT OR ABORT INTO `countries`(`code`,`name`,`country_market`,`sorting`) VALUES (?,?,?,?)";
      }
    };
    this.insertIgnoreAdapter = new androidx.room.c_2<Country>(database) {
      @Override
      public void a(f_2 statement, Country entity) {
        if (entity.getCode() == null) {
          statement.a(1);
        } else {
          statement.a(1, entity.getCode());
        }
        if (entity.getName() == null) {
          statement.a(2);
        } else {
          statement.a(2, entity.getName());
        }
        final String _tmp = converter.toName(entity.getMarket());
        if (_tmp == null) {
          statement.a(3);
        } else {
          statement.a(3, _tmp);
        }
        statement.a(4, entity.getSorting());
      }

      @Override
      public String c() {
        return "INSERT OR IGNORE INTO `countries`(`code`,`name`,`country_market`,`sorting`) VALUES (?,?,?,?)";
      }
    };
    // Delete adapter, built but never kept.
    new androidx.room.b_2<Country>(database) {
      @Override
      public void a(f_2 statement, Country entity) {
        if (entity.getCode() == null) {
          statement.a(1);
        } else {
          statement.a(1, entity.getCode());
        }
      }

      @Override
      public String c() {
        return "DELETE FROM `countries` WHERE `code` = ?";
      }
    };
    this.updateAdapter = new androidx.room.b_2<Country>(database) {
      @Override
      public void a(f_2 statement, Country entity) {
        if (entity.getCode() == null) {
          statement.a(1);
        } else {
          statement.a(1, entity.getCode());
        }
        if (entity.getName() == null) {
          statement.a(2);
        } else {
          statement.a(2, entity.getName());
        }
        final String _tmp = converter.toName(entity.getMarket());
        if (_tmp == null) {
          statement.a(3);
        } else {
          statement.a(3, _tmp);
        }
        statement.a(4, entity.getSorting());
        if (entity.getCode() == null) {
          statement.a(5);
        } else {
          statement.a(5, entity.getCode());
        }
      }

      @Override
      public String c() {
        return "UPDATE OR ABORT `countries` SET `code` = ?,`name` = ?,`country_market` = ?,`sorting` = ? WHERE `code` = ?";
      }
    };
  }

  @Override
  public a0<Long[]> insertIgnoreAll(final Country[] countries) {
    return a0.c(new Callable<Long[]>() {
      @Override
      public Long[] call() throws Exception {
        database.c();
        try {
          Long[] _result = insertIgnoreAdapter.a(countries);
          database.m();
          return _result;
        } finally {
          database.e();
        }
      }
    });
  }

  @Override
  public h<Country[]> findByMarkets(DeviceKind[] markets) {
    StringBuilder _stringBuilder = androidx.room.r.d_2.a();
    _stringBuilder.append("SELECT * FROM countries WHERE country_market IN (");
    final int _inputSize = markets.length;
    androidx.room.r.d_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY sorting ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final m _statement = m.b(_sql, _argCount);
    int _argIndex = 1;
    for (DeviceKind _item : markets) {
      final String _tmp = converter.toName(_item);
      if (_tmp == null) {
        _statement.a(_argIndex);
      } else {
        _statement.a(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    return n.a(database, false, new String[]{"countries"}, new Callable<Country[]>() {
      @Override
      protected void finalize() {
        _statement.b();
      }

      @Override
      public Country[] call() throws Exception {
        final Cursor _cursor = androidx.room.r.b_2.a(database, _statement, false);
        try {
          final int _cursorIndexOfCode = androidx.room.r.a_2.a(_cursor, "code");
          final int _cursorIndexOfName = androidx.room.r.a_2.a(_cursor, "name");
          final int _cursorIndexOfMarket = androidx.room.r.a_2.a(_cursor, "country_market");
          final int _cursorIndexOfSorting = androidx.room.r.a_2.a(_cursor, "sorting");
          final Country[] _result = new Country[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final String _tmpCode;
            _tmpCode = _cursor.getString(_cursorIndexOfCode);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final DeviceKind _tmpMarket;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfMarket);
            _tmpMarket = converter.fromName(_tmp);
            final int _tmpSorting;
            _tmpSorting = _cursor.getInt(_cursorIndexOfSorting);
            _result[_index] = new Country(_tmpCode,_tmpName,_tmpMarket,_tmpSorting);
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
  public c.a.b_2 updateAll(final Country[] countries) {
    return c.a.b_2.a(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.c();
        try {
          updateAdapter.a(countries);
          database.m();
          return null;
        } finally {
          database.e();
        }
      }
    });
  }

  // Deletes every country whose code is not among the given ones.
  @Override
  public void deleteByUuids(String[] uuids) {
    database.b();
    StringBuilder _stringBuilder = androidx.room.r.d_2.a();
    _stringBuilder.append("DELETE FROM countries WHERE code NOT IN (");
    final int _inputSize = uuids.length;
    androidx.room.r.d_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final f_2 _stmt = database.a(_sql);
    int _argIndex = 1;
    for (String _item : uuids) {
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
  public void deleteByUuidsWhere(String[] uuids, String propertyName, String value) {
    database.b();
    StringBuilder _stringBuilder = androidx.room.r.d_2.a();
    _stringBuilder.append("DELETE FROM countries WHERE code NOT IN (");
    final int _inputSize = uuids.length;
    androidx.room.r.d_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND ");
    _stringBuilder.append("?");
    _stringBuilder.append(" = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final f_2 _stmt = database.a(_sql);
    int _argIndex = 1;
    for (String _item : uuids) {
      if (_item == null) {
        _stmt.a(_argIndex);
      } else {
        _stmt.a(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    if (propertyName == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, propertyName);
    }
    _argIndex = 2 + _inputSize;
    if (value == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, value);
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
