/*
 * Gives suspend access to the holiday DAO from the shared database holder. insertHolidays turns
 * the list into an array for the batch insert and returns the row ids Room produces.
 */
package app.data.repo

import app.data.dao.HolidayDao
import app.data.db.DatabaseHolder
import com.lanmenix.wellbeing.core.data.database.entity.Holiday

class HolidayRepository {
    private val holidayDao = DatabaseHolder.getInstance().getDatabase().holidayDao()

    suspend fun getHolidays(): Array<Holiday> {
        return getHolidayDao().getHolidays()
    }

    suspend fun insertHolidays(holidays: List<Holiday>): LongArray {
        return getHolidayDao().insertHolidays(holidays.toTypedArray())
    }

    fun getHolidayDao(): HolidayDao {
        return holidayDao
    }
}
