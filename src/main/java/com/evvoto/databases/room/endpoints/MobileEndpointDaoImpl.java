package com.evvoto.databases.room.endpoints;

import a.q.a.f_2;

import android.database.Cursor;

import androidx.room.j;
import androidx.room.m;

import c.a.a0;
import c.a.l;

import com.evvoto.databases.room.dao.converters.DateConverter;

import java.util.Date;
import java.util.concurrent.Callable;

public final class MobileEndpointDaoImpl extends RoomMobileEndpointDao {
  private final j database;

  private final DateConverter dateConverter = new DateConverter();

  private final androidx.room.c_2<MobileEndpoint> insertAbortAdapter;

  private final androidx.room.b_2<MobileEndpoint> deleteAdapter;

  private final androidx.room.c_2<MobileEndpoint> insertIgnoreAdapter;

  private final androidx.room.b_2<MobileEndpoint> updateAdapter;

  public MobileEndpointDaoImpl(j database) {
    this.database = database;
    this.insertAbortAdapter = new androidx.room.c_2<MobileEndpoint>(database) {
      @Override
      public void a(f_2 statement, MobileEndpoint entity) {
        if (entity.getUuid() == null) {
          statement.a(1);
        } else {
          statement.a(1, entity.getUuid());
        }
        if (entity.getApplicationName() == null) {
          statement.a(2);
        } else {
          statement.a(2, entity.getApplicationName());
        }
        final Long _tmp;
        _tmp = dateConverter.toTimestamp(entity.getCreatedAt());
        if (_tmp == null) {
          statement.a(3);
        } else {
          statement.a(3, _tmp.longValue());
        }
        if (entity.getName() == null) {
          statement.a(4);
        } else {
          statement.a(4, entity.getName());
        }
      }

      @Override
      public String c() {
        return "INSERT OR ABORT INTO `mobile_endpoints`(`uuid`,`application_name`,`created_at`,`name`) VALUES (?,?,?,?)";
      }
    };
    this.deleteAdapter = new androidx.room.b_2<MobileEndpoint>(database) {
      @Override
      public void a(f_2 statement, MobileEndpoint entity) {
        if (entity.getUuid() == null) {
          statement.a(1);
        } else {
          statement.a(1, entity.getUuid());
        }
      }

      @Override
      public String c() {
        return "DELETE FROM `mobile_endpoints` WHERE `uuid` = ?";
      }
    };
    this.insertIgnoreAdapter = new androidx.room.c_2<MobileEndpoint>(database) {
      @Override
      public void a(f_2 statement, MobileEndpoint entity) {
        if (entity.getUuid() == null) {
          statement.a(1);
        } else {
          statement.a(1, entity.getUuid());
        }
        if (entity.getApplicationName() == null) {
          statement.a(2);
        } else {
          statement.a(2, entity.getApplicationName());
        }
        final Long _tmp;
        _tmp = dateConverter.toTimestamp(entity.getCreatedAt());
        if (_tmp == null) {
          statement.a(3);
        } else {
          statement.a(3, _tmp.longValue());
        }
        if (entity.getName() == null) {
          statement.a(4);
        } else {
          statement.a(4, entity.getName());
        }
      }

      @Override
      public String c() {
        return "INSERT OR IGNORE INTO `mobile_endpoints`(`uuid`,`application_name`,`created_at`,`name`) VALUES (?,?,?,?)";
      }
    };
    this.updateAdapter = new androidx.room.b_2<MobileEndpoint>(database) {
      @Override
      public void a(f_2 statement, MobileEndpoint entity) {
        if (entity.getUuid() == null) {
          statement.a(1);
        } else {
          statement.a(1, entity.getUuid());
        }
        if (entity.getApplicationName() == null) {
          statement.a(2);
        } else {
          statement.a(2, entity.getApplicationName());
        }
        final Long _tmp;
        _tmp = dateConverter.toTimestamp(entity.getCreatedAt());
        if (_tmp == null) {
          statement.a(3);
        } else {
          statement.a(3, _tmp.longValue());
        }
        if (entity.getName() == null) {
          statement.a(4);
        } else {
          statement.a(4, entity.getName());
        }
        if (entity.getUuid() == null) {
          statement.a(5);
        } else {
          statement.a(5, entity.getUuid());
        }
      }

      @Override
      public String c() {
        return "UPDATE OR ABORT `mobile_endpoints` SET `uuid` = ?,`application_name` = ?,`created_at` = ?,`name` = ? WHERE `uuid` = ?";
      }
    };
  }

  @Override
  public c.a.b_2 insert(final MobileEndpoint mobileEndpoint) {
    return c.a.b_2.a(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.c();
        try {
          insertAbortAdapter.a(mobileEndpoint);
          database.m();
          return null;
        } finally {
          database.e();
        }
      }
    });
  }

  @Override
  public c.a.b_2 update(final MobileEndpoint mobileEndpoint) {
    return c.a.b_2.a(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.c();
        try {
          updateAdapter.a(mobileEndpoint);
          database.m();
          return null;
        } finally {
          database.e();
        }
      }
    });
  }

  @Override
  public c.a.b_2 delete(final MobileEndpoint mobileEndpoint) {
    return c.a.b_2.a(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.c();
        try {
          deleteAdapter.a(mobileEndpoint);
          database.m();
          return null;
        } finally {
          database.e();
        }
      }
    });
  }

  @Override
  public a0<Long[]> insertIgnoreAll(final MobileEndpoint[] mobileEndpoints) {
    return a0.c(new Callable<Long[]>() {
      @Override
      public Long[] call() throws Exception {
        database.c();
        try {
          Long[] _result = insertIgnoreAdapter.a(mobileEndpoints);
          database.m();
          return _result;
        } finally {
          database.e();
        }
      }
    });
  }

  @Override
  public c.a.b_2 updateAll(final MobileEndpoint[] mobileEndpoints) {
    return c.a.b_2.a(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.c();
        try {
          updateAdapter.a(mobileEndpoints);
          database.m();
          return null;
        } finally {
          database.e();
        }
      }
    });
  }

  @Override
  public l<MobileEndpoint[]> getAll() {
    final String _sql = "SELECT * FROM  mobile_endpoints ORDER BY name ASC";
    final m _statement = m.b(_sql, 0);
    return l.b(new Callable<MobileEndpoint[]>() {
      @Override
      protected void finalize() {
        _statement.b();
      }

      @Override
      public MobileEndpoint[] call() throws Exception {
        final Cursor _cursor = androidx.room.r.b_2.a(database, _statement, false);
        try {
          final int _cursorIndexOfUuid = androidx.room.r.a_2.a(_cursor, "uuid");
          final int _cursorIndexOfApplicationName = androidx.room.r.a_2.a(_cursor, "application_name");
          final int _cursorIndexOfCreatedAt = androidx.room.r.a_2.a(_cursor, "created_at");
          final int _cursorIndexOfName = androidx.room.r.a_2.a(_cursor, "name");
          final MobileEndpoint[] _result = new MobileEndpoint[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final String _tmpApplicationName;
            _tmpApplicationName = _cursor.getString(_cursorIndexOfApplicationName);
            final Date _tmpCreatedAt;
            final Long _tmp;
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
    database.b();
    StringBuilder _stringBuilder = androidx.room.r.d_2.a();
    _stringBuilder.append("DELETE FROM mobile_endpoints WHERE uuid NOT IN (");
    final int _inputSize = ids.length;
    androidx.room.r.d_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final f_2 _stmt = database.a(_sql);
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
  public void deleteIdsWhere(String[] ids, String propertyName, String value) {
    database.b();
    StringBuilder _stringBuilder = androidx.room.r.d_2.a();
    _stringBuilder.append("DELETE FROM mobile_endpoints WHERE uuid NOT IN (");
    final int _inputSize = ids.length;
    androidx.room.r.d_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND ");
    _stringBuilder.append("?");
    _stringBuilder.append(" = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final f_2 _stmt = database.a(_sql);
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
