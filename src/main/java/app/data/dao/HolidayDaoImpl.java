/*
 * Writes and reads rows of the t_holiday table for Holiday objects through Room. The constructor
 * builds one insert-or-replace adapter. insertHolidays runs that adapter for a whole array inside
 * one transaction, and getHolidays maps each row back to a Holiday. Start and end dates pass
 * through TypeConvert as epoch numbers, with null kept as SQL NULL in both directions.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.lanmenix.wellbeing.core.data.database.entity.Holiday;
import com.lanmenix.wellbeing.core.data.database.entity.TypeConvert;

import java.util.Date;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class HolidayDaoImpl implements HolidayDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Holiday> __insertionAdapterOfHoliday;

  /**
   * Turns Date into Long for binding and back for reads; this one instance serves both directions.
   */
  private final TypeConvert __typeConvert = new TypeConvert();

  public HolidayDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHoliday = new EntityInsertionAdapter<Holiday>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL through nullif, so the table assigns an id when id is an integer
        // primary key. A new row that collides with an existing row on a unique key replaces it.
        return "INSERT OR REPLACE INTO `t_holiday` (`id`,`start`,`end`,`isHoliday`,`version`,`location`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Holiday value) {
        statement.bindLong(1, value.getId());
        final Long _tmp;
        _tmp = __typeConvert.dateToLong(value.getStart());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __typeConvert.dateToLong(value.getEnd());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp_1);
        }
        // isHoliday is stored as 1 or 0 and read back as true for any nonzero value.
        final int _tmp_2 = value.isHoliday() ? 1 : 0;
        statement.bindLong(4, _tmp_2);
        statement.bindLong(5, value.getVersion());
        statement.bindLong(6, value.getLocation());
      }
    };
  }

  /**
   * Returns one id per holiday, in the order of the input array. All the inserts share one
   * transaction, so if any of them throws, none are committed.
   */
  @Override
  public long[] insertHolidays(final Holiday[] holidays) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfHoliday.insertAndReturnIdsArray(holidays);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Holiday[] getHolidays() {
    // Every stored row is returned, holidays and shifted work days alike.
    final String _sql = "SELECT * FROM t_holiday";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfIsHoliday = CursorUtil.getColumnIndexOrThrow(_cursor, "isHoliday");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      // Rows come back in no set order; an empty table gives a zero-length array.
      final Holiday[] _result = new Holiday[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Holiday _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new Holiday(_tmpId);
        final Date _tmpStart;
        final Long _tmp;
        // isNull is checked first so that a NULL date reaches longToDate as null instead of being
        // read as a number.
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
      // Both run even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
