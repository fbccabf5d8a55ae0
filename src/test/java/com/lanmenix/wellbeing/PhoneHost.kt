package com.lanmenix.wellbeing

import android.content.ContentResolver
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.CrossProcessCursorWrapper
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal
import jaltalor.UpdateListProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import provider.HolidayUriContract
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowContentResolver
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Interceptor
import org.robolectric.internal.bytecode.MethodRef
import org.robolectric.internal.bytecode.MethodSignature
import org.robolectric.util.Function
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.util.Calendar
import java.util.TimeZone

/**
 * The host set up as a phone. Android's ContentResolver hands a provider's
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

/**
 * The phone's wall clock. The app reads the time through System.currentTimeMillis and
 * Calendar.getInstance; the JVM's clock cannot be set and Robolectric's SystemClock moves only
 * the framework's uptime. Under [PhoneTestRunner] the app's code reads this clock, which tests
 * [set] as a phone's clock moves (or as the user sets it). Robolectric makes the interceptor
 * again in each sandbox; the class is shared, so is the clock.
 */
class WallClock : Interceptor(MethodRef(System::class.java, "currentTimeMillis"), MethodRef(Calendar::class.java, "getInstance")) {
    companion object {
        @Volatile
        private var offset = 0L

        @JvmStatic
        fun millis(): Long = System.currentTimeMillis() + offset

        fun set(millis: Long) {
            offset = millis - System.currentTimeMillis()
        }

        @JvmStatic
        fun now(calendar: Calendar): Calendar = calendar.apply { timeInMillis = millis() }
    }

    override fun handle(signature: MethodSignature) = Function<Any?, Any?> { _, _, params ->
        val types = params.map { if (it is TimeZone) TimeZone::class.java else it.javaClass }
        getMethodHandle(signature.methodName, MethodType.methodType(Calendar::class.java, types)).invokeWithArguments(*params)
    }

    override fun getMethodHandle(methodName: String, type: MethodType): MethodHandle {
        val lookup = MethodHandles.lookup()
        if (methodName == "currentTimeMillis") return lookup.findStatic(WallClock::class.java, "millis", type)
        return MethodHandles.filterReturnValue(
            lookup.findStatic(Calendar::class.java, methodName, type),
            lookup.findStatic(WallClock::class.java, "now", MethodType.methodType(Calendar::class.java, Calendar::class.java)),
        )
    }
}

/** Robolectric with the app's code on the phone's [WallClock]. */
class PhoneTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun findInterceptors(): Collection<Interceptor> = super.findInterceptors() + WallClock()

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass(WallClock::class.java)
            .doNotAcquireClass(WallClock.Companion::class.java)
            .addInstrumentedPackage("app.")
            .addInstrumentedPackage("calendar.")
            .addInstrumentedPackage("com.lanmenix.wellbeing.")
            .build()
}
