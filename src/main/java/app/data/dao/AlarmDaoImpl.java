/*
 * Maps Alarm objects to and from rows of the t_alarm table through Room. The constructor builds
 * three statement adapters over the one RoomDatabase: an insert-or-replace adapter that
 * insertAlarm and insertOrReplaceAlarm both use, a delete-by-id adapter and an update-by-id
 * adapter. Each write runs its adapter inside its own transaction. Each read method takes a pooled
 * query, runs it, turns rows into Alarm objects with the same column-by-column steps, then closes
 * the cursor and releases the query in finally. TypeConvert turns the int[] repeat field into text
 * and back for writes and reads alike. getCurrentAlarms and getAlarmsInRange compare UTC clock
 * times that SQL derives from millisecond timestamps.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.lanmenix.wellbeing.core.data.database.entity.Alarm;
import com.lanmenix.wellbeing.core.data.database.entity.TypeConvert;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AlarmDaoImpl implements AlarmDao {
  /**
   * The database that every adapter and query in this class runs against; the write methods open
   * and close their transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Used by both insertAlarm and insertOrReplaceAlarm, so both run the same INSERT OR REPLACE
   * statement.
   */
  private final EntityInsertionAdapter<Alarm> __insertionAdapterOfAlarm;

  /**
   * Deletes by id only; the other fields of the passed Alarm play no part.
   */
  private final EntityDeletionOrUpdateAdapter<Alarm> __deletionAdapterOfAlarm;

  /**
   * Rewrites every column of the row whose id matches the Alarm's id.
   */
  private final EntityDeletionOrUpdateAdapter<Alarm> __updateAdapterOfAlarm;

  /**
   * Turns the int[] repeat field into a single text column and back; this one instance serves the
   * adapters and every read.
   */
  private final TypeConvert __typeConvert = new TypeConvert();

  public AlarmDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The first value goes through nullif, so an Alarm whose id is 0 is inserted with a NULL id,
    // which SQLite replaces with a fresh rowid when id is an integer primary key; any other id is
    // kept as given. OR REPLACE means that when the new row would collide with an existing row on
    // a unique key, that row is deleted and the new values are written in its place.
    this.__insertionAdapterOfAlarm = new EntityInsertionAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `t_alarm` (`id`,`start`,`end`,`repeat`,`only_work_day`,`allowed_modify`,`need_notify`,`enable`,`alarm_name`,`sort_flag`,`color_screen`,`holiday_jump`,`near_notify`,`image_src`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Alarm value) {
        // Bound as is; the nullif in the SQL is what turns 0 into NULL, so an id of 0 stands for a
        // new row.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getStart());
        statement.bindLong(3, value.getEnd());
        // The placeholder order must match the column list in createQuery, where repeat is the
        // fourth column. A null text from the converter is bound as SQL NULL.
        final String _tmp = __typeConvert.repeatToString(value.getRepeat());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        // Booleans are stored as 1 or 0; the read methods turn any nonzero value back into true.
        final int _tmp_1 = value.getOnlyWorkDay() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = value.getAllowedModify() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        final int _tmp_3 = value.getNeedNotify() ? 1 : 0;
        statement.bindLong(7, _tmp_3);
        final int _tmp_4 = value.getEnable() ? 1 : 0;
        statement.bindLong(8, _tmp_4);
        // A null name is kept as SQL NULL rather than as an empty string.
        if (value.getAlarmName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getAlarmName());
        }
        statement.bindLong(10, value.getSortFlag());
        final int _tmp_5 = value.getColorScreen() ? 1 : 0;
        statement.bindLong(11, _tmp_5);
        final int _tmp_6 = value.getHolidayJump() ? 1 : 0;
        statement.bindLong(12, _tmp_6);
        final int _tmp_7 = value.getNearNotify() ? 1 : 0;
        statement.bindLong(13, _tmp_7);
        statement.bindLong(14, value.getImageSrc());
      }
    };
    // Only the id is bound, so an Alarm whose id matches no row changes nothing.
    this.__deletionAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `t_alarm` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Alarm value) {
        statement.bindLong(1, value.getId());
      }
    };
    // OR ABORT makes a constraint failure throw, and the enclosing transaction in updateAlarms
    // then rolls back every row of that call. Slots 1 to 14 follow the insert's column order, and
    // slot 15 is the WHERE id.
    this.__updateAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `t_alarm` SET `id` = ?,`start` = ?,`end` = ?,`repeat` = ?,`only_work_day` = ?,`allowed_modify` = ?,`need_notify` = ?,`enable` = ?,`alarm_name` = ?,`sort_flag` = ?,`color_screen` = ?,`holiday_jump` = ?,`near_notify` = ?,`image_src` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Alarm value) {
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getStart());
        statement.bindLong(3, value.getEnd());
        final String _tmp = __typeConvert.repeatToString(value.getRepeat());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        final int _tmp_1 = value.getOnlyWorkDay() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = value.getAllowedModify() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        final int _tmp_3 = value.getNeedNotify() ? 1 : 0;
        statement.bindLong(7, _tmp_3);
        final int _tmp_4 = value.getEnable() ? 1 : 0;
        statement.bindLong(8, _tmp_4);
        if (value.getAlarmName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getAlarmName());
        }
        statement.bindLong(10, value.getSortFlag());
        final int _tmp_5 = value.getColorScreen() ? 1 : 0;
        statement.bindLong(11, _tmp_5);
        final int _tmp_6 = value.getHolidayJump() ? 1 : 0;
        statement.bindLong(12, _tmp_6);
        final int _tmp_7 = value.getNearNotify() ? 1 : 0;
        statement.bindLong(13, _tmp_7);
        statement.bindLong(14, value.getImageSrc());
        // The id is bound twice, once as the SET value and once for WHERE, so a matched row keeps
        // its id, and an Alarm with no matching row updates nothing.
        statement.bindLong(15, value.getId());
      }
    };
  }

  /**
   * Returns the rowid of the written row. For id 0 that is a newly assigned id; for a nonzero id
   * it is the row stored under that id, which replaces any earlier row.
   */
  @Override
  public long insertAlarm(Alarm alarm) {
    // Room's guard that stops this blocking call from running while a suspending transaction is in
    // progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAlarm.insertAndReturnId(alarm);
      // Marks the write for commit; without this call endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs even when the insert throws. In that case setTransactionSuccessful was skipped, so
      // nothing is committed and the exception propagates.
      __db.endTransaction();
    }
  }

  /**
   * Runs the delete once per element inside one transaction, so either all the deletes commit or,
   * on an exception, none do. An empty array commits an empty transaction. The count of deleted
   * rows that handleMultiple returns is dropped.
   */
  @Override
  public void deleteAlarms(Alarm... alarms) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAlarm.handleMultiple(alarms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each Alarm by its id inside one transaction. No row count is reported, so an Alarm
   * whose id matches no row is passed over without notice.
   */
  @Override
  public void updateAlarms(Alarm... alarms) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAlarm.handleMultiple(alarms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every alarm ordered by sort_flag and, among equal sort_flag values, by id. An empty
   * table yields a zero-length array, never null.
   */
  @Override
  public Alarm[] getAllAlarms() {
    final String _sql = "SELECT * FROM t_alarm order by sort_flag, id";
    // Takes a query object with zero argument slots from Room's pool; it goes back to the pool in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter. A missing
      // column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfRepeat = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat");
      final int _cursorIndexOfOnlyWorkDay = CursorUtil.getColumnIndexOrThrow(_cursor, "only_work_day");
      final int _cursorIndexOfAllowedModify = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_modify");
      final int _cursorIndexOfNeedNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "need_notify");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfAlarmName = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_name");
      final int _cursorIndexOfSortFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_flag");
      final int _cursorIndexOfColorScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "color_screen");
      final int _cursorIndexOfHolidayJump = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday_jump");
      final int _cursorIndexOfNearNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "near_notify");
      final int _cursorIndexOfImageSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "image_src");
      // Sized from the row count up front, then filled in cursor order by the loop below.
      final Alarm[] _result = new Alarm[_cursor.getCount()];
      int _index = 0;
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop ends after the last row.
      while(_cursor.moveToNext()) {
        final Alarm _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // The id goes through the constructor; every other column is applied with a setter.
        _item = new Alarm(_tmpId);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _item.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final int[] _tmpRepeat;
        final String _tmp;
        // A NULL column comes back as null and is handed to stringToRepeat unchanged.
        _tmp = _cursor.getString(_cursorIndexOfRepeat);
        _tmpRepeat = __typeConvert.stringToRepeat(_tmp);
        _item.setRepeat(_tmpRepeat);
        final boolean _tmpOnlyWorkDay;
        final int _tmp_1;
        // Any nonzero stored value reads as true.
        _tmp_1 = _cursor.getInt(_cursorIndexOfOnlyWorkDay);
        _tmpOnlyWorkDay = _tmp_1 != 0;
        _item.setOnlyWorkDay(_tmpOnlyWorkDay);
        final boolean _tmpAllowedModify;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowedModify);
        _tmpAllowedModify = _tmp_2 != 0;
        _item.setAllowedModify(_tmpAllowedModify);
        final boolean _tmpNeedNotify;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNeedNotify);
        _tmpNeedNotify = _tmp_3 != 0;
        _item.setNeedNotify(_tmpNeedNotify);
        final boolean _tmpEnable;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp_4 != 0;
        _item.setEnable(_tmpEnable);
        final String _tmpAlarmName;
        _tmpAlarmName = _cursor.getString(_cursorIndexOfAlarmName);
        _item.setAlarmName(_tmpAlarmName);
        final int _tmpSortFlag;
        _tmpSortFlag = _cursor.getInt(_cursorIndexOfSortFlag);
        _item.setSortFlag(_tmpSortFlag);
        final boolean _tmpColorScreen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfColorScreen);
        _tmpColorScreen = _tmp_5 != 0;
        _item.setColorScreen(_tmpColorScreen);
        final boolean _tmpHolidayJump;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHolidayJump);
        _tmpHolidayJump = _tmp_6 != 0;
        _item.setHolidayJump(_tmpHolidayJump);
        final boolean _tmpNearNotify;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNearNotify);
        _tmpNearNotify = _tmp_7 != 0;
        _item.setNearNotify(_tmpNearNotify);
        final int _tmpImageSrc;
        _tmpImageSrc = _cursor.getInt(_cursorIndexOfImageSrc);
        _item.setImageSrc(_tmpImageSrc);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the alarms whose repeat text contains day, plus those whose daily window holds the
   * clock time of time. The window starts one hour before start and ends at end. time is a
   * millisecond epoch value. The enable flag is not used as a filter.
   */
  @Override
  public Alarm[] getCurrentAlarms(final int day, final long time) {
    // Each timestamp is divided by 1000 and shown as an HH:MM:SS clock time in UTC, so only the
    // time of day counts and the text compares in clock order; START and END name the same columns
    // as start and end. The window opens 3600 seconds before start. When end falls later than that
    // opening, time must lie between them: start 07:30 and end 08:00 give 06:30 to 08:00, so 07:45
    // matches. When end falls earlier, the window crosses midnight: start 00:30 gives 23:30, and
    // with end 01:00 both 23:45 and 00:40 match.
    final String _sql = "SELECT * FROM t_alarm "
            + " WHERE `repeat` LIKE '%' || ? || '%' "
            + " OR (     time( `END`/ 1000, 'unixepoch' ) > time( `START` / 1000 - 3600, 'unixepoch' ) "
            + "     AND time( `start` / 1000 - 3600, 'unixepoch' ) <= time( ? / 1000, 'unixepoch' ) "
            + "     AND time( `END`/ 1000, 'unixepoch' ) >= time( ? / 1000, 'unixepoch' )  ) OR  "
            + "(     time( `END`/ 1000, 'unixepoch' ) < time( `START` / 1000 - 3600, 'unixepoch' ) "
            + "     AND (         time( `start` / 1000 - 3600, 'unixepoch' ) <= time( ? / 1000, 'unixepoch')"
            + "          OR time( `END`/ 1000, 'unixepoch' ) >= time( ? / 1000, 'unixepoch' )     ) )";
    // There are five slots. The first holds day, which LIKE compares as text with '%' on both
    // sides, so day 3 matches any repeat text containing the digit 3. Slots 2 to 5 all hold time,
    // one for each clock comparison in order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, day);
    _argIndex = 2;
    _statement.bindLong(_argIndex, time);
    _argIndex = 3;
    _statement.bindLong(_argIndex, time);
    _argIndex = 4;
    _statement.bindLong(_argIndex, time);
    _argIndex = 5;
    _statement.bindLong(_argIndex, time);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfRepeat = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat");
      final int _cursorIndexOfOnlyWorkDay = CursorUtil.getColumnIndexOrThrow(_cursor, "only_work_day");
      final int _cursorIndexOfAllowedModify = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_modify");
      final int _cursorIndexOfNeedNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "need_notify");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfAlarmName = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_name");
      final int _cursorIndexOfSortFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_flag");
      final int _cursorIndexOfColorScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "color_screen");
      final int _cursorIndexOfHolidayJump = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday_jump");
      final int _cursorIndexOfNearNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "near_notify");
      final int _cursorIndexOfImageSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "image_src");
      // Rows come back in no set order, since this query has no ORDER BY.
      final Alarm[] _result = new Alarm[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Alarm _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new Alarm(_tmpId);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _item.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final int[] _tmpRepeat;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepeat);
        _tmpRepeat = __typeConvert.stringToRepeat(_tmp);
        _item.setRepeat(_tmpRepeat);
        final boolean _tmpOnlyWorkDay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOnlyWorkDay);
        _tmpOnlyWorkDay = _tmp_1 != 0;
        _item.setOnlyWorkDay(_tmpOnlyWorkDay);
        final boolean _tmpAllowedModify;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowedModify);
        _tmpAllowedModify = _tmp_2 != 0;
        _item.setAllowedModify(_tmpAllowedModify);
        final boolean _tmpNeedNotify;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNeedNotify);
        _tmpNeedNotify = _tmp_3 != 0;
        _item.setNeedNotify(_tmpNeedNotify);
        final boolean _tmpEnable;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp_4 != 0;
        _item.setEnable(_tmpEnable);
        final String _tmpAlarmName;
        _tmpAlarmName = _cursor.getString(_cursorIndexOfAlarmName);
        _item.setAlarmName(_tmpAlarmName);
        final int _tmpSortFlag;
        _tmpSortFlag = _cursor.getInt(_cursorIndexOfSortFlag);
        _item.setSortFlag(_tmpSortFlag);
        final boolean _tmpColorScreen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfColorScreen);
        _tmpColorScreen = _tmp_5 != 0;
        _item.setColorScreen(_tmpColorScreen);
        final boolean _tmpHolidayJump;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHolidayJump);
        _tmpHolidayJump = _tmp_6 != 0;
        _item.setHolidayJump(_tmpHolidayJump);
        final boolean _tmpNearNotify;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNearNotify);
        _tmpNearNotify = _tmp_7 != 0;
        _item.setNearNotify(_tmpNearNotify);
        final int _tmpImageSrc;
        _tmpImageSrc = _cursor.getInt(_cursorIndexOfImageSrc);
        _item.setImageSrc(_tmpImageSrc);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose id equals id, or null when no row does.
   */
  @Override
  public Alarm getAlarmById(final long id) {
    final String _sql = "SELECT * FROM t_alarm WHERE `id`=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfRepeat = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat");
      final int _cursorIndexOfOnlyWorkDay = CursorUtil.getColumnIndexOrThrow(_cursor, "only_work_day");
      final int _cursorIndexOfAllowedModify = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_modify");
      final int _cursorIndexOfNeedNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "need_notify");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfAlarmName = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_name");
      final int _cursorIndexOfSortFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_flag");
      final int _cursorIndexOfColorScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "color_screen");
      final int _cursorIndexOfHolidayJump = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday_jump");
      final int _cursorIndexOfNearNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "near_notify");
      final int _cursorIndexOfImageSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "image_src");
      final Alarm _result;
      // Only the first row is read; when nothing matches, the result is null rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new Alarm(_tmpId);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _result.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _result.setEnd(_tmpEnd);
        final int[] _tmpRepeat;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepeat);
        _tmpRepeat = __typeConvert.stringToRepeat(_tmp);
        _result.setRepeat(_tmpRepeat);
        final boolean _tmpOnlyWorkDay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOnlyWorkDay);
        _tmpOnlyWorkDay = _tmp_1 != 0;
        _result.setOnlyWorkDay(_tmpOnlyWorkDay);
        final boolean _tmpAllowedModify;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowedModify);
        _tmpAllowedModify = _tmp_2 != 0;
        _result.setAllowedModify(_tmpAllowedModify);
        final boolean _tmpNeedNotify;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNeedNotify);
        _tmpNeedNotify = _tmp_3 != 0;
        _result.setNeedNotify(_tmpNeedNotify);
        final boolean _tmpEnable;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp_4 != 0;
        _result.setEnable(_tmpEnable);
        final String _tmpAlarmName;
        _tmpAlarmName = _cursor.getString(_cursorIndexOfAlarmName);
        _result.setAlarmName(_tmpAlarmName);
        final int _tmpSortFlag;
        _tmpSortFlag = _cursor.getInt(_cursorIndexOfSortFlag);
        _result.setSortFlag(_tmpSortFlag);
        final boolean _tmpColorScreen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfColorScreen);
        _tmpColorScreen = _tmp_5 != 0;
        _result.setColorScreen(_tmpColorScreen);
        final boolean _tmpHolidayJump;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHolidayJump);
        _tmpHolidayJump = _tmp_6 != 0;
        _result.setHolidayJump(_tmpHolidayJump);
        final boolean _tmpNearNotify;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNearNotify);
        _tmpNearNotify = _tmp_7 != 0;
        _result.setNearNotify(_tmpNearNotify);
        final int _tmpImageSrc;
        _tmpImageSrc = _cursor.getInt(_cursorIndexOfImageSrc);
        _result.setImageSrc(_tmpImageSrc);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the alarms whose daily window touches the clock span from start to end. Both are
   * millisecond epoch values, and only their UTC time of day is used, without the one-hour lead of
   * getCurrentAlarms. Extra clauses handle a span or window whose start clock is at or after its
   * end clock, which crosses midnight.
   */
  @Override
  public Alarm[] getAlarmsInRange(final long start, final long end) {
    // Twelve OR-ed clauses, read in three groups of four. The first four match when the window
    // holds start, holds end, has its start inside the span, or has its end inside the span. The
    // next four apply only when the window's start clock is at or after its end clock; they match
    // if the window's start is at or before either span bound, or its end is at or after either.
    // The last four apply only when start's clock is at or after end's clock; they match if the
    // window's start is at or after start or at or before end, or its end is at or after start or
    // at or before end.
    final String _sql = "SELECT DISTINCT * FROM t_alarm WHERE "
            + " ( time(`START`/ 1000, 'unixepoch' ) <= time(? / 1000, 'unixepoch')"
            + " AND time(`END`/ 1000, 'unixepoch')>= time(?/ 1000, 'unixepoch' ))"
            + "  OR ( time(`START`/ 1000, 'unixepoch')<= time(? / 1000, 'unixepoch')"
            + " AND time(`END`/ 1000, 'unixepoch')>= time(? / 1000, 'unixepoch'))"
            + "  OR ( time(`START`/ 1000, 'unixepoch')>= time(? / 1000, 'unixepoch')"
            + " AND time(`START`/ 1000, 'unixepoch')<= time(?/ 1000, 'unixepoch' )) "
            + "  OR ( time(`END`/ 1000, 'unixepoch')>= time(? / 1000, 'unixepoch')"
            + " AND time(`END`/ 1000, 'unixepoch')<= time(? / 1000, 'unixepoch'))"
            + "  OR ( time(`START`/1000,'unixepoch')>=time(`END`/1000,'unixepoch')"
            + " AND time(`START`/1000,'unixepoch')<=time(?/1000,'unixepoch') )"
            + " OR( time(`START`/1000,'unixepoch')>=time(`END`/1000,'unixepoch')"
            + " AND time(`END`/1000,'unixepoch')>=time(?/1000,'unixepoch') )"
            + " OR( time(`START`/1000,'unixepoch')>=time(`END`/1000,'unixepoch')"
            + " AND time(`START`/1000,'unixepoch')<=time(?/1000,'unixepoch') )"
            + " OR( time(`START`/1000,'unixepoch')>=time(`END`/1000,'unixepoch')"
            + " AND time(`END`/1000,'unixepoch')>=time(?/1000,'unixepoch') ) "
            + " OR( time(?/1000,'unixepoch')>=time(?/1000,'unixepoch')"
            + " AND time(`START`/1000,'unixepoch')>=time(?/1000,'unixepoch') ) "
            + " OR( time(?/1000,'unixepoch')>=time(?/1000,'unixepoch')"
            + " AND time(`START`/1000,'unixepoch')<=time(?/1000,'unixepoch') ) "
            + " OR( time(?/1000,'unixepoch')>=time(?/1000,'unixepoch')"
            + " AND time(`END`/1000,'unixepoch')>=time(?/1000,'unixepoch') )"
            + " OR( time(?/1000,'unixepoch')>=time(?/1000,'unixepoch')"
            + " AND time(`END`/1000,'unixepoch')<=time(?/1000,'unixepoch') )";
    // Twenty-four slots, filled in the order the placeholders appear, so start and end alternate
    // as each clause needs; for example, slots 13 to 15 take start, end, start. Example: with a
    // span of 09:00 to 10:00, an alarm from 08:30 to 09:15 matches through the first clause. An
    // alarm from 10:30 to 11:00 matches no clause: its start lies after the span, its start clock
    // is before its end clock, and the span does not cross midnight.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 24);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, start);
    _argIndex = 3;
    _statement.bindLong(_argIndex, end);
    _argIndex = 4;
    _statement.bindLong(_argIndex, end);
    _argIndex = 5;
    _statement.bindLong(_argIndex, start);
    _argIndex = 6;
    _statement.bindLong(_argIndex, end);
    _argIndex = 7;
    _statement.bindLong(_argIndex, start);
    _argIndex = 8;
    _statement.bindLong(_argIndex, end);
    _argIndex = 9;
    _statement.bindLong(_argIndex, start);
    _argIndex = 10;
    _statement.bindLong(_argIndex, start);
    _argIndex = 11;
    _statement.bindLong(_argIndex, end);
    _argIndex = 12;
    _statement.bindLong(_argIndex, end);
    _argIndex = 13;
    _statement.bindLong(_argIndex, start);
    _argIndex = 14;
    _statement.bindLong(_argIndex, end);
    _argIndex = 15;
    _statement.bindLong(_argIndex, start);
    _argIndex = 16;
    _statement.bindLong(_argIndex, start);
    _argIndex = 17;
    _statement.bindLong(_argIndex, end);
    _argIndex = 18;
    _statement.bindLong(_argIndex, end);
    _argIndex = 19;
    _statement.bindLong(_argIndex, start);
    _argIndex = 20;
    _statement.bindLong(_argIndex, end);
    _argIndex = 21;
    _statement.bindLong(_argIndex, start);
    _argIndex = 22;
    _statement.bindLong(_argIndex, start);
    _argIndex = 23;
    _statement.bindLong(_argIndex, end);
    _argIndex = 24;
    _statement.bindLong(_argIndex, end);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfRepeat = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat");
      final int _cursorIndexOfOnlyWorkDay = CursorUtil.getColumnIndexOrThrow(_cursor, "only_work_day");
      final int _cursorIndexOfAllowedModify = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_modify");
      final int _cursorIndexOfNeedNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "need_notify");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfAlarmName = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_name");
      final int _cursorIndexOfSortFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_flag");
      final int _cursorIndexOfColorScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "color_screen");
      final int _cursorIndexOfHolidayJump = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday_jump");
      final int _cursorIndexOfNearNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "near_notify");
      final int _cursorIndexOfImageSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "image_src");
      final Alarm[] _result = new Alarm[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Alarm _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new Alarm(_tmpId);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _item.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final int[] _tmpRepeat;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepeat);
        _tmpRepeat = __typeConvert.stringToRepeat(_tmp);
        _item.setRepeat(_tmpRepeat);
        final boolean _tmpOnlyWorkDay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOnlyWorkDay);
        _tmpOnlyWorkDay = _tmp_1 != 0;
        _item.setOnlyWorkDay(_tmpOnlyWorkDay);
        final boolean _tmpAllowedModify;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowedModify);
        _tmpAllowedModify = _tmp_2 != 0;
        _item.setAllowedModify(_tmpAllowedModify);
        final boolean _tmpNeedNotify;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNeedNotify);
        _tmpNeedNotify = _tmp_3 != 0;
        _item.setNeedNotify(_tmpNeedNotify);
        final boolean _tmpEnable;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp_4 != 0;
        _item.setEnable(_tmpEnable);
        final String _tmpAlarmName;
        _tmpAlarmName = _cursor.getString(_cursorIndexOfAlarmName);
        _item.setAlarmName(_tmpAlarmName);
        final int _tmpSortFlag;
        _tmpSortFlag = _cursor.getInt(_cursorIndexOfSortFlag);
        _item.setSortFlag(_tmpSortFlag);
        final boolean _tmpColorScreen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfColorScreen);
        _tmpColorScreen = _tmp_5 != 0;
        _item.setColorScreen(_tmpColorScreen);
        final boolean _tmpHolidayJump;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHolidayJump);
        _tmpHolidayJump = _tmp_6 != 0;
        _item.setHolidayJump(_tmpHolidayJump);
        final boolean _tmpNearNotify;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNearNotify);
        _tmpNearNotify = _tmp_7 != 0;
        _item.setNearNotify(_tmpNearNotify);
        final int _tmpImageSrc;
        _tmpImageSrc = _cursor.getInt(_cursorIndexOfImageSrc);
        _item.setImageSrc(_tmpImageSrc);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same adapter and statement as insertAlarm, so the two methods behave identically: id
   * 0 adds a row, a nonzero id replaces any row stored under it, and the return value is the
   * stored rowid.
   */
  @Override
  public long insertOrReplaceAlarm(final Alarm alarm) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAlarm.insertAndReturnId(alarm);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same query and ordering as getAllAlarms, sort_flag first and then id; each call returns a new
   * array.
   */
  @Override
  public Alarm[] fetchAllAlarms() {
    final String _sql = "SELECT * FROM t_alarm order by sort_flag, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfRepeat = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat");
      final int _cursorIndexOfOnlyWorkDay = CursorUtil.getColumnIndexOrThrow(_cursor, "only_work_day");
      final int _cursorIndexOfAllowedModify = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_modify");
      final int _cursorIndexOfNeedNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "need_notify");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfAlarmName = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_name");
      final int _cursorIndexOfSortFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_flag");
      final int _cursorIndexOfColorScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "color_screen");
      final int _cursorIndexOfHolidayJump = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday_jump");
      final int _cursorIndexOfNearNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "near_notify");
      final int _cursorIndexOfImageSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "image_src");
      // Zero-length when the table is empty.
      final Alarm[] _result = new Alarm[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Alarm _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new Alarm(_tmpId);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _item.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final int[] _tmpRepeat;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepeat);
        _tmpRepeat = __typeConvert.stringToRepeat(_tmp);
        _item.setRepeat(_tmpRepeat);
        final boolean _tmpOnlyWorkDay;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOnlyWorkDay);
        _tmpOnlyWorkDay = _tmp_1 != 0;
        _item.setOnlyWorkDay(_tmpOnlyWorkDay);
        final boolean _tmpAllowedModify;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowedModify);
        _tmpAllowedModify = _tmp_2 != 0;
        _item.setAllowedModify(_tmpAllowedModify);
        final boolean _tmpNeedNotify;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNeedNotify);
        _tmpNeedNotify = _tmp_3 != 0;
        _item.setNeedNotify(_tmpNeedNotify);
        final boolean _tmpEnable;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp_4 != 0;
        _item.setEnable(_tmpEnable);
        final String _tmpAlarmName;
        _tmpAlarmName = _cursor.getString(_cursorIndexOfAlarmName);
        _item.setAlarmName(_tmpAlarmName);
        final int _tmpSortFlag;
        _tmpSortFlag = _cursor.getInt(_cursorIndexOfSortFlag);
        _item.setSortFlag(_tmpSortFlag);
        final boolean _tmpColorScreen;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfColorScreen);
        _tmpColorScreen = _tmp_5 != 0;
        _item.setColorScreen(_tmpColorScreen);
        final boolean _tmpHolidayJump;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHolidayJump);
        _tmpHolidayJump = _tmp_6 != 0;
        _item.setHolidayJump(_tmpHolidayJump);
        final boolean _tmpNearNotify;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNearNotify);
        _tmpNearNotify = _tmp_7 != 0;
        _item.setNearNotify(_tmpNearNotify);
        final int _tmpImageSrc;
        _tmpImageSrc = _cursor.getInt(_cursorIndexOfImageSrc);
        _item.setImageSrc(_tmpImageSrc);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
