// Stand-in for the system update provider content://com.nearme.jaltalor.provider.db/update_list,
// which no registry serves. It answers queries from the rows put into it (insert), one row per
// config name: columns filtername, version, xml. Not in the app manifest: tests and the start
// command register it under AUTHORITY.
package jaltalor

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

class UpdateListProvider : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE $TABLE (filtername TEXT PRIMARY KEY, version INTEGER, xml TEXT)")
        return true
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor = db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder)

    /** A row with the filtername of an existing row replaces it, as a newer config does. */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun getType(uri: Uri): String? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("update")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("delete")

    companion object {
        const val AUTHORITY = "com.nearme.jaltalor.provider.db"
        private const val TABLE = "update_list"
    }
}
