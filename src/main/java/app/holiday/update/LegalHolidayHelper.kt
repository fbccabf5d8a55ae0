/*
 * Loads legal holiday periods into the application's shared holiday list, either from a
 * content-provider row or from the local holiday database. init starts initHoliday on a coroutine.
 * initHoliday reads a time span and an XML payload from the provider. Only when that span exceeds
 * the stored one does applyXmlUpdate check the XML version and pass the embedded JSON to
 * applyJsonUpdate. The fields romVersion, dataVersion and updateTimeSpan carry values between
 * these steps, and all three are written to preferences only after the database insert returns.
 * When no newer update is applied, the stored holidays are read from the repository instead.
 */
package app.holiday.update

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import app.data.repo.HolidayRepository
import app.wellbeing.util.PreferenceStore
import logging.AppLog
import provider.HolidayUriContract
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.core.data.database.entity.Holiday
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * rom update legal holiday set time span
 * 1. read local set rom update time span
 * 2. read rom update time span
 * 3. compare two span
 * 3.1 if db's span is not smaller than rom's span,read data from db
 * 3.2 if db's span smaller than rom's span,
 * read data from rom and save them to db, then store the new versions
 */
class LegalHolidayHelper {

    /**
     * Taken from the XML version tag; if that text is not an integer, this keeps its previous
     * value.
     */
    private var romVersion: Int = 0
    /**
     * Taken from the JSON version field.
     */
    private var dataVersion: Int = 0
    /**
     * Read from column 0 of the provider row and saved as the local time span once the insert
     * succeeds.
     */
    private var updateTimeSpan: Int = 0

    /**
     * Walks the XML with a pull parser until it finds that the version is not newer or reaches the
     * string element that carries the JSON. Returns true only if both the XML version and the JSON
     * version are newer than the stored ones.
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    private fun applyXmlUpdate(xml: String?): Boolean {
        if (TextUtils.isEmpty(xml)) {
            return false
        }
        val dbRomVersion =
            PreferenceStore.getInstance().read("rom_update_version", 0)
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        parser.setInput(StringReader(xml))
        parser.nextTag()
        var json = ""
        while (parser.eventType != XmlPullParser.END_DOCUMENT) {
            if (XmlPullParser.START_TAG == parser.eventType) {
                val tagName = parser.name
                if ("version" == tagName) {
                    val versionStr = parser.nextText()
                    try {
                        romVersion = versionStr.toInt()
                        // Example: with stored version 3, an XML version of 3 ends the walk here,
                        // and the return below yields false.
                        if (romVersion <= dbRomVersion) {
                            AppLog.error(TAG, "no need update local data")
                            break
                        }
                    } catch (e: NumberFormatException) {
                        AppLog.error(TAG, "parserXml NumberFormatException:${e.message}")
                    }
                } else if ("string" == tagName) {
                    // Only the first attribute is checked, and it is found by position.
                    val name = parser.getAttributeValue(0)
                    if (name == "json_field") {
                        json = parser.nextText()
                        break
                    }
                }
            }
            parser.next()
        }
        // The && short-circuits, so the JSON is neither parsed nor stored when the XML version is
        // not newer.
        return romVersion > dbRomVersion && applyJsonUpdate(json)
    }


    /**
     * True when the new holidays are being stored, false when the data version is not newer.
     */
    private fun applyJsonUpdate(json: String?): Boolean {
        AppLog.info(TAG, "realUpdateLocal:$json")
        // Malformed JSON, a missing field or an unparseable date throws here or below. Nothing
        // catches it before initHoliday, so the update is dropped and the stored holidays are not
        // loaded either.
        val jsonObject = JSONObject(json)
        val localDataVersion = PreferenceStore.getInstance()
            .read("rom_update_data_version", 0)
        dataVersion = jsonObject.getInt("version")
        // Example: with stored data version 5, a payload version of 5 returns false, while 6
        // continues.
        if (dataVersion <= localDataVersion) {
            AppLog.info(TAG, "rom version is down than local")
            return false
        }
        val jsonArray = jsonObject.getJSONArray("sign_array")
        AppLog.info(TAG, "dateVersion:$dataVersion")
        // Each start and end value must be an eight-digit year, month and day string.
        val format = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val list = mutableListOf<Holiday>()
        for (i in 0 until jsonArray.length()) {
            val sign = jsonArray.get(i) as JSONObject
            val holiday = Holiday()
            // Type 1 marks a holiday; any other value marks a non-holiday entry.
            holiday.isHoliday = sign.getInt("type") == 1
            holiday.start = format.parse(sign.getString("start"))
            holiday.end = format.parse(sign.getString("end"))
            holiday.location = sign.getInt("location")
            holiday.version = dataVersion
            list.add(holiday)
        }
        // Runs asynchronously, so true is returned before the insert finishes. If the insert
        // throws, no version is written, and the same update still counts as newer on a later run.
        GlobalScope.launch {
            try {
                val size = HolidayRepository().insertHolidays(list).size
                // versions are only written after a successful insert
                PreferenceStore.getInstance()
                    .write("rom_update_time_span", updateTimeSpan)
                PreferenceStore.getInstance()
                    .write("rom_update_version", romVersion)
                PreferenceStore.getInstance()
                    .write("rom_update_data_version", dataVersion)

                WellBeingApplication.getInstance().holidays.addAll(list)
                list.clear()
                AppLog.info(
                    TAG,
                    "holiday is updated $size, list:${list.size},  holiday:${WellBeingApplication.getInstance().holidays.size}"
                )
            } catch (e: Exception) {
                AppLog.error(TAG, "holiday update cause exception ${e.message}")
            }
        }
        return true
    }

    /**
     * Returns false on every path, so callers cannot tell from the result whether an update was
     * applied.
     */
    private suspend fun initHoliday(context: Context): Boolean {
        val localUpdateTimeSpan =
            PreferenceStore.getInstance().read("rom_update_time_span", 0)
        var cursor: Cursor? = null
        var content: String? = null
        try {
            // Columns are read by position, 0 as the time span and 1 as the content, so this
            // depends on the projection order.
            cursor = context.contentResolver.query(
                HolidayUriContract.uri,
                HolidayUriContract.projection,
                "filtername='calendar_legal_holiday'",
                null,
                null
            )
            cursor?.run {
                // Only the first matching row is used.
                if (moveToFirst()) {
                    content = getString(1)
                    updateTimeSpan = getInt(0)
                    AppLog.info(TAG, "romVersion:$updateTimeSpan" + "  content:...")
                } else {
                    AppLog.info(TAG, "near me data is empty")
                }
            }
            // A null or empty cursor leaves updateTimeSpan as it was, so the stored holidays are
            // usually loaded instead.
            // An applied update skips the database load; holidays arrive through the asynchronous
            // insert. An update that is not newer leaves the stored holidays to be loaded.
            if (updateTimeSpan > localUpdateTimeSpan && applyXmlUpdate(content)) {
                return false
            }
            // A null result skips the loop and leaves the shared list unchanged.
            val loadHolidays = HolidayRepository().getHolidays()
            loadHolidays?.run {
                forEach {
                    WellBeingApplication.getInstance().holidays.add(it)
                }
            }
            AppLog.info(
                TAG,
                "local update time stamp is higher than rom, size:${WellBeingApplication.getInstance().holidays.size}"
            )
        } catch (e: Exception) {
            AppLog.error(TAG, "initHoliday cause exception:${e.message}")
        } finally {
            // Closed on every path, including when the update steps throw.
            cursor?.close()
        }
        return false
    }

    /**
     * Returns at once; the work runs on GlobalScope and is not tied to any lifecycle.
     */
    fun init(context: Context) {
        GlobalScope.launch { initHoliday(context) }
    }

    companion object {
        private const val TAG = "LegalHolidayHelper"
    }

}
