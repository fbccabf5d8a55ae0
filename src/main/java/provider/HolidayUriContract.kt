package provider

import android.net.Uri

/**
 * The system update provider's table that holds the legal holiday document: column 0 its time
 * span (version), column 1 the XML.
 */
object HolidayUriContract {
    val uri: Uri = Uri.parse("content://com.nearme.jaltalor.provider.db/update_list")

    val projection = arrayOf("version", "xml")
}
