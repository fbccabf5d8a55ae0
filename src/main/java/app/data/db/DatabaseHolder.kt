/*
 * Opens the Room database on the first call to getDatabase and seeds it only when that open
 * created the file. The onCreate callback sets created during the forced open, and the lazy block
 * checks the flag straight after. The seeding therefore finishes before any caller receives the
 * database. The holder is one lazily made instance.
 */
package app.data.db

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.wellbeing.util.PreferenceStore
import app.wellbeing.util.WellBeingUtils
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.core.data.database.WellBeingDatabase

/**
 * Builds the database once. When the file is first created it stores the two fixed tasks (night
 * task sortFlag 0, noon task sortFlag 1) and flags `initialed_database`.
 */
class DatabaseHolder private constructor() {

    private var created = false

    private val databaseLazy: WellBeingDatabase by lazy {
        val app = WellBeingApplication.getInstance()
        val db = Room.databaseBuilder(app, WellBeingDatabase::class.java, "well_being.db")
            // The provider serves in-process callers on their own thread.
            .allowMainThreadQueries()
            .addCallback(object : RoomDatabase.Callback() {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    created = true
                }
            })
            .build()
        // Room opens the file lazily, so asking for the writable database here forces the open
        // now, and onCreate has run before created is checked below.
        db.openHelper.writableDatabase
        if (created) {
            val night = WellBeingUtils.createAlarm(true, false, app.getString(R.string.main_night_sleep), 0)
            night.sortFlag = 0
            val noon = WellBeingUtils.createAlarm(false, false, app.getString(R.string.main_moon_sleep), 1)
            noon.sortFlag = 1
            db.alarmDao().insertAlarm(night)
            db.alarmDao().insertAlarm(noon)
            // Written only after both inserts return, so an insert that throws leaves the flag
            // unwritten.
            PreferenceStore.getInstance().write("initialed_database", true)
        }
        db
    }

    fun getDatabase(): WellBeingDatabase = databaseLazy

    companion object {
        private val holder by lazy { DatabaseHolder() }

        fun getInstance(): DatabaseHolder = holder
    }
}
