package com.lanmenix.wellbeing

import android.content.ContentResolver
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.CrossProcessCursorWrapper
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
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
    /** Alarms are scheduled only on MTK or Qualcomm hardware; the vendor's app platform is installed and on. */
    fun setUp() {
        ShadowBuild.setHardware("qcom")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.oplus.appplatform"
            applicationInfo = ApplicationInfo().apply { packageName = "com.oplus.appplatform"; enabled = true }
        })
    }
}
