package app.data.dao;

import android.database.Cursor;

import androidx.room.j_2;
import androidx.room.m_2;

import com.lanmenix.wellbeing.core.data.database.entity.Holiday;
import com.lanmenix.wellbeing.core.data.database.entity.TypeConvert;

import java.util.Date;

import n0.b_2;
import n0.c_2;

import p0.f_2;

/**
 * Writes holidays to t_holiday and reads back only the rows flagged as holidays.
 */
public final class HolidayDaoImpl implements HolidayDao {
  private final j_2 __db;

  private final androidx.room.c_2<Holiday> __insertionAdapterOfHoliday;

  private final TypeConvert __typeConvert = new TypeConvert();

  public HolidayDaoImpl(j_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfHoliday = new androidx.room.c_2<Holiday>(__db) {
      @Override
      public String d() {
        // The six placeholders are filled by position below. An id of 0 reaches the table as NULL
        // through nullif, and OR REPLACE overwrites a row that conflicts on a unique key.
        return "INSERT OR REPLACE INTO `t_holiday` (`id`,`start`,`end`,`isHoliday`,`version`,`location`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void g(f_2 statement, Holiday value) {
        statement.r(1, value.getId());
        final Long _tmp;
        // A null result from the converter is stored as SQL NULL.
        _tmp = __typeConvert.dateToLong(value.getStart());
        if (_tmp == null) {
          statement.E(2);
        } else {
          statement.r(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __typeConvert.dateToLong(value.getEnd());
        if (_tmp_1 == null) {
          statement.E(3);
        } else {
          statement.r(3, _tmp_1);
        }
        // isHoliday is stored as 1 or 0, which the filter in getHolidays relies on.
        final int _tmp_2 = value.isHoliday() ? 1 : 0;
        statement.r(4, _tmp_2);
        statement.r(5, value.getVersion());
        statement.r(6, value.getLocation());
      }
    };
  }

  @Override
  public long[] insertHolidays(final Holiday[] holiday) {
    __db.b();
    __db.c();
    try {
      // The whole array goes through one adapter call between the same surrounding calls as a
      // single write.
      long[] _result = __insertionAdapterOfHoliday.i(holiday);
      __db.r();
      return _result;
    } finally {
      __db.g();
    }
  }

  @Override
  public Holiday[] getHolidays() {
    // Only rows whose isHoliday equals 1 are returned; any other stored value is left out.
    final String _sql = "SELECT * FROM t_holiday WHERE isHoliday = 1";
    final m_2 _statement = m_2.h(_sql, 0);
    __db.b();
    final Cursor _cursor = c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.b(_cursor, "id");
      final int _cursorIndexOfStart = b_2.b(_cursor, "start");
      final int _cursorIndexOfEnd = b_2.b(_cursor, "end");
      final int _cursorIndexOfIsHoliday = b_2.b(_cursor, "isHoliday");
      final int _cursorIndexOfVersion = b_2.b(_cursor, "version");
      final int _cursorIndexOfLocation = b_2.b(_cursor, "location");
      final Holiday[] _result = new Holiday[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Holiday _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new Holiday(_tmpId);
        final Date _tmpStart;
        final Long _tmp;
        // The NULL check hands longToDate a null instead of a number for a missing date.
        if (_cursor.isNull(_cursorIndexOfStart)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfStart);
        }
        _tmpStart = __typeConvert.longToDate(_tmp);
        _item.setStart(_tmpStart);
        final Date _tmpEnd;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEnd)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEnd);
        }
        _tmpEnd = __typeConvert.longToDate(_tmp_1);
        _item.setEnd(_tmpEnd);
        final boolean _tmpIsHoliday;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsHoliday);
        _tmpIsHoliday = _tmp_2 != 0;
        _item.setHoliday(_tmpIsHoliday);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final int _tmpLocation;
        _tmpLocation = _cursor.getInt(_cursorIndexOfLocation);
        _item.setLocation(_tmpLocation);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.o();
    }
  }
}
