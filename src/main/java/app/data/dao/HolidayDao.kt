/*
 * Room access to the holidays table, with a batch insert that replaces rows on key conflict and a
 * query returning every stored holiday.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanmenix.wellbeing.core.data.database.entity.Holiday

@Dao
interface HolidayDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertHolidays(holidays: Array<Holiday>): LongArray


    @Query("Select * from holidays")
    fun getHolidays(): Array<Holiday>

}
