package com.lanmenix.wellbeing

import android.content.ContentResolver
import android.content.ContentValues
import android.database.CrossProcessCursorWrapper
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal
import jaltalor.UpdateListProvider
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import provider.HolidayUriContract
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowContentResolver

/**
 * The host set up as a phone (PLAN decision 8). Android's ContentResolver hands a provider's
 * cursor back wrapped in a CrossProcessCursorWrapper, Robolectric's as is: this shadow wraps it as
 * the framework does (robolectric.properties installs it for every test).
 */
@Implements(ContentResolver::class)
class PhoneContentResolver : ShadowContentResolver() {
    @Implementation
    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?, cancellationSignal: CancellationSignal?,
    ): Cursor? = super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal)
        ?.let { if (it is CrossProcessCursorWrapper) it else CrossProcessCursorWrapper(it) }

    @Implementation
    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?,
    ): Cursor? = query(uri, projection, selection, selectionArgs, sortOrder, null)
}

object PhoneHost {
    /** Alarms are scheduled only on MTK or Qualcomm hardware. */
    fun setUp() {
        ShadowBuild.setHardware("qcom")
    }

    /**
     * The system update provider (stand-in) registered afresh, holding the configs the update
     * service put in it: filtername to (version, xml).
     */
    fun updateList(vararg configs: Pair<String, Pair<Int, String>>) {
        val list = Robolectric.setupContentProvider(UpdateListProvider::class.java, UpdateListProvider.AUTHORITY)
        for ((name, row) in configs) {
            list.insert(HolidayUriContract.uri, ContentValues().apply { put("filtername", name); put("version", row.first); put("xml", row.second) })
        }
    }

    /** Waits up to 10 s (or [timeoutMs]) for what the app does on its own threads (coroutines) to show. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val until = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < until) { "timed out" }
            Thread.sleep(20)
        }
    }
}
