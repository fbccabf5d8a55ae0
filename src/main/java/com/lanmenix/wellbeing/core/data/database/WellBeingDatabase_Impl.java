/*
 * Backs the app's SQLite database with two tables, t_alarm and t_holiday, and hands out one
 * data-access object per table. createOpenHelper wraps a RoomOpenHelper delegate at schema version
 * 2. When the database is new, the delegate creates both tables and stores an identity hash in
 * room_master_table. On open, it records the database and starts the invalidation tracker before
 * running the registered callbacks. onValidateSchema compares the tables on disk with the expected
 * column sets. The tracker watches the same two table names, and each accessor builds its
 * data-access object at most once per database instance.
 */
package com.lanmenix.wellbeing.core.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.data.dao.AlarmDao;
import app.data.dao.AlarmDaoImpl;
import app.data.dao.HolidayDao;
import app.data.dao.HolidayDaoImpl;

public final class WellBeingDatabase_Impl extends WellBeingDatabase {
    /**
     * Volatile so that the unlocked read in alarmDao() sees an instance that was fully built and
     * published inside the synchronized block.
     */
    private volatile AlarmDao alarmDao;
    private volatile HolidayDao holidayDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no shadow tables and no views. The trailing
        // table names are the only tables whose writes notify observers.
        HashMap<String, String> shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> viewTables = new HashMap(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "t_alarm", "t_holiday");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 2 is the schema version. The first trailing string must equal the hash written into
        // room_master_table by createAllTables, so that RoomOpenHelper accepts a database this
        // class created.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // These columns must stay identical in name, type, nullability and primary key to
                // the map built in onValidateSchema. Any difference makes validation fail when the
                // database is opened.
                db.execSQL("CREATE TABLE IF NOT EXISTS `t_alarm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `repeat` TEXT NOT NULL, `only_work_day` INTEGER NOT NULL, `allowed_modify` INTEGER NOT NULL, `need_notify` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `alarm_name` TEXT NOT NULL, `sort_flag` INTEGER NOT NULL, `color_screen` INTEGER NOT NULL, `holiday_jump` INTEGER NOT NULL, `near_notify` INTEGER NOT NULL, `image_src` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `t_holiday` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `isHoliday` INTEGER NOT NULL, `version` INTEGER NOT NULL, `location` INTEGER NOT NULL)");
                // INSERT OR REPLACE on the fixed id 42 keeps exactly one hash row, even if this
                // method runs again.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1d641855d7bc70377cbb6e715f344e01')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Runs when the schema is rebuilt destructively. Registered callbacks are told
                // only after both tables are gone.
                db.execSQL("DROP TABLE IF EXISTS `t_alarm`");
                db.execSQL("DROP TABLE IF EXISTS `t_holiday`");
                // The loop runs only when a callback list is present.
                if (mCallbacks != null) {
                    for (int i = 0; i < mCallbacks.size(); i++) {
                        mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int i = 0; i < mCallbacks.size(); i++) {
                        mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database is stored and the tracker initialised before user callbacks run, so
                // callbacks that query or observe tables find them ready.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int i = 0; i < mCallbacks.size(); i++) {
                        mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> alarmColumns = new HashMap<>(14);
                // Primary-key position 1 marks id as the only key column. Every other column uses
                // 0, and every column is declared not null with no default.
                alarmColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                alarmColumns.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, 1));
                alarmColumns.put("end", new TableInfo.Column("end", "INTEGER", true, 0, null, 1));
                alarmColumns.put("repeat", new TableInfo.Column("repeat", "TEXT", true, 0, null, 1));
                alarmColumns.put("only_work_day", new TableInfo.Column("only_work_day", "INTEGER", true, 0, null, 1));
                alarmColumns.put("allowed_modify", new TableInfo.Column("allowed_modify", "INTEGER", true, 0, null, 1));
                alarmColumns.put("need_notify", new TableInfo.Column("need_notify", "INTEGER", true, 0, null, 1));
                alarmColumns.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, null, 1));
                alarmColumns.put("alarm_name", new TableInfo.Column("alarm_name", "TEXT", true, 0, null, 1));
                alarmColumns.put("sort_flag", new TableInfo.Column("sort_flag", "INTEGER", true, 0, null, 1));
                alarmColumns.put("color_screen", new TableInfo.Column("color_screen", "INTEGER", true, 0, null, 1));
                alarmColumns.put("holiday_jump", new TableInfo.Column("holiday_jump", "INTEGER", true, 0, null, 1));
                alarmColumns.put("near_notify", new TableInfo.Column("near_notify", "INTEGER", true, 0, null, 1));
                alarmColumns.put("image_src", new TableInfo.Column("image_src", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> alarmForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> alarmIndices = new HashSet<>(0);
                TableInfo alarmInfo = new TableInfo("t_alarm", alarmColumns, alarmForeignKeys, alarmIndices);
                // Reads the actual structure of t_alarm from the open database. Equality then
                // compares its columns, foreign keys and indices with the expected description.
                TableInfo alarmExisting = TableInfo.read(db, "t_alarm");
                // The first mismatch returns at once, so t_holiday is not checked when t_alarm
                // differs. The message carries both the expected and the found layout for
                // diagnosis.
                if (!alarmInfo.equals(alarmExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "t_alarm(com.lanmenix.wellbeing.core.data.database.entity.Alarm).\n Expected:\n" + alarmInfo + "\n Found:\n" + alarmExisting);
                }
                HashMap<String, TableInfo.Column> holidayColumns = new HashMap<>(6);
                holidayColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                holidayColumns.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, 1));
                holidayColumns.put("end", new TableInfo.Column("end", "INTEGER", true, 0, null, 1));
                holidayColumns.put("isHoliday", new TableInfo.Column("isHoliday", "INTEGER", true, 0, null, 1));
                holidayColumns.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
                holidayColumns.put("location", new TableInfo.Column("location", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> holidayForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> holidayIndices = new HashSet<>(0);
                TableInfo holidayInfo = new TableInfo("t_holiday", holidayColumns, holidayForeignKeys, holidayIndices);
                // The same comparison as for t_alarm, here over six columns with id as the only
                // key.
                TableInfo holidayExisting = TableInfo.read(db, "t_holiday");
                if (!holidayInfo.equals(holidayExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "t_holiday(com.lanmenix.wellbeing.core.data.database.entity.Holiday).\n Expected:\n" + holidayInfo + "\n Found:\n" + holidayExisting);
                }
                // Reached only when both tables match exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1d641855d7bc70377cbb6e715f344e01", "e0ec2f14887a84af6e818c07eafefbc5")).build());
    }

    @Override
    public AlarmDao alarmDao() {
        AlarmDao alarmDao;
        // Once the object exists, callers take this path without locking.
        if (this.alarmDao != null) {
            return this.alarmDao;
        }
        // The field is checked again under the lock, so two threads that both saw null still
        // create only one instance.
        synchronized (this) {
            if (this.alarmDao == null) {
                this.alarmDao = new AlarmDaoImpl(this);
            }
            // Copies the field inside the lock so that the value returned is the one published
            // under it.
            alarmDao = this.alarmDao;
        }
        return alarmDao;
    }

    @Override
    public HolidayDao holidayDao() {
        HolidayDao holidayDao;
        // Uses the same double-checked pattern as alarmDao(), guarding holidayDao with the same
        // monitor.
        if (this.holidayDao != null) {
            return this.holidayDao;
        }
        synchronized (this) {
            if (this.holidayDao == null) {
                this.holidayDao = new HolidayDaoImpl(this);
            }
            holidayDao = this.holidayDao;
        }
        return holidayDao;
    }
}
