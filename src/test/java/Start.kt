import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import app.settings.launchApp
import com.lanmenix.wellbeing.PhoneHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test (no *Test suffix, so `mvn test` skips it): starts the app as the launcher does, prints
 * what the windows show and saves a PNG of them.
 *   mvn -q test -Dtest=Start [-Dstart.agreed=true] [-Dscreen.png=target/screen.png]
 * start.agreed=true starts as a user who agreed to the statement on an earlier start.
 */
@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class Start {
    @Test
    fun start() {
        PhoneHost.setUp()
        PhoneHost.updateList()
        val app = RuntimeEnvironment.getApplication()
        if (System.getProperty("start.agreed") == "true") {
            app.getSharedPreferences("well_being_app_sp_file", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_alert_should_show", false).commit()
        }
        var controller: ActivityController<out Activity> = launchApp()
        settle()
        // an activity that finishes on start hands on to the one it started, as the system goes on
        while (controller.get().isFinishing) {
            val next = shadowOf(app).nextStartedActivity ?: break
            controller.pause().stop().destroy()
            controller = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()
            settle()
        }
        val activity = controller.get()
        val roots = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }
            .filter { it.isShown }.sortedBy { (it.layoutParams as WindowManager.LayoutParams).type }
        val top = roots.first()
        println("=== ${activity.javaClass.name}: ${roots.size} window(s)")
        roots.forEach { dump(it, 0) }

        val out = File(System.getProperty("screen.png", "target/screen.png")).absoluteFile
        val bmp = Bitmap.createBitmap(top.width, top.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        roots.forEach { root ->
            val at = IntArray(2).also { root.getLocationOnScreen(it) }
            canvas.save(); canvas.translate(at[0].toFloat(), at[1].toFloat()); root.draw(canvas); canvas.restore()
        }
        out.parentFile.mkdirs()
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== PNG: $out")
    }

    /** Lets the app's background work (Room on Dispatchers.IO) come back to the main looper. */
    private fun settle() = repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id > 0) runCatching { " #" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + id + text + " [${v.left},${v.top} ${v.width}x${v.height}]")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
