package com.lanmenix.wellbeing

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
