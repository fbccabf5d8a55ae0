/*
 * Hosts one fragment chosen by the launching intent. Builder writes a fragment class name into the
 * "fragment" extra and starts the activity. initData passes that intent to
 * createFragmentFromIntent, which builds the fragment by reflection, gives it the intent extras as
 * arguments and shows it in the layout container. One notification action replaces the named
 * fragment with ShareFragment. Any failure is logged and leaves the container empty.
 */
package com.lanmenix.wellbeing.features.base

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import androidx.fragment.app.Fragment
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.features.social.ShareFragment
import com.lanmenix.wellbeing.services.AlarmService
import logging.AppLog
import ui.base.BaseActivity
import app.wellbeing.util.ActivityInitializer

open class LaunchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityInitializer.initialize(this)
        AppLog.info("LaunchActivity", "onCreate $this")
    }

    override fun onResume() {
        super.onResume()
        AppLog.info("LaunchActivity", "onResume $this")
    }

    /**
     * Android calls this overload only for activities set to persist across restarts.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        AppLog.info("LaunchActivity", "onCreate2 $this")
    }

    override fun initData() {
        // A null result leaves the container empty; nothing else is shown.
        var fragment = createFragmentFromIntent()
        if (fragment != null) {
            showFragment(R.id.realme_layout_id, fragment)
        }
    }

    private fun createFragmentFromIntent(): Fragment? {
        try {
            var fragmentName = intent?.getStringExtra("fragment")
            val action = intent.action
            AppLog.info("LaunchActivity", "onCreate $action")
            // For this action the name from the extra is ignored, and the notification is
            // cancelled before the fragment is built.
            when (action) {
                "com.lanmenix.wellbeing.NOTIFICATION_END_SHARE_ACTION" -> {
                    fragmentName = ShareFragment::class.java.name
                    AlarmService.cancelNotify(applicationContext)
                }
            }
            AppLog.info("LaunchActivity", "create new fragment $fragmentName")
            var fragment: Fragment? = null
            fragmentName?.let {
                try {
                    // The name must be a fully qualified class with a public no-argument
                    // constructor. Otherwise the caught exception leaves fragment null.
                    val fragmentClass = Class.forName(it)
                    fragment = fragmentClass.newInstance() as Fragment
                } catch (e: ClassNotFoundException) {
                    AppLog.error("LaunchActivity", "fragment $it ClassNotFoundException")
                } catch (e: IllegalAccessException) {
                    AppLog.error("LaunchActivity", "fragment $it IllegalAccessException")
                } catch (e: InstantiationException) {
                    AppLog.error("LaunchActivity", "fragment $it InstantiationException")
                } catch (e: TypeCastException) {
                    AppLog.error("LaunchActivity", "fragment $it TypeCastException")
                }

                fragment?.apply {
                    // Every intent extra, including the "fragment" name, becomes the fragment's
                    // arguments.
                    arguments = intent.extras
                }

                fragment?.let {
                    AppLog.info("LaunchActivity", "fragment $fragmentName is ready")
                    // Because let is inline, this returns from createFragmentFromIntent itself.
                    return it
                }
            }
            AppLog.info("LaunchActivity", "fragment $fragmentName is not ready")
            return null
        } catch (e: Exception) {
            AppLog.info("LaunchActivity", "intent data is illegal")
            return null
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_launch

    /**
     * Builds an intent for LaunchActivity, or a chosen target class, that carries the fragment
     * name read by createFragmentFromIntent.
     */
    class Builder(private val context: Context?) {

        private var fragmentName: String? = null
        private var targetClass: Class<*> = LaunchActivity::class.java
        private var extras: Bundle? = null
        private var flags: Int = 0
        private var addFlags: Int = 0

        /**
         * context!! does not fail here because start calls this only after a null check. A Bundle
         * given to setExtras is changed in place when the name is added.
         */
        private fun buildIntent(): Intent? {
            val intent = Intent()
            intent.component = ComponentName(context!!, targetClass)
            if (extras == null) {
                extras = Bundle()
            }
            AppLog.info("LaunchActivity", "mBundle.putString $fragmentName")
            // A null name is still stored, and on reading it yields no fragment.
            extras?.putString("fragment", fragmentName)
            // 0 means not set. setFlags replaces the intent's flags, and addFlags is ORed on
            // after, so setFlags(1) with addFlags(4) gives 5.
            if (this.flags != 0) {
                intent.flags = this.flags
            }
            if (this.addFlags != 0) {
                intent.addFlags(this.addFlags)
            }
            intent.putExtras(extras!!)
            return intent
        }

        fun setTargetClass(targetClass: Class<*>):
                Builder {
            this.targetClass = targetClass
            return this
        }

        fun setExtras(extras: Bundle?): Builder {
            this.extras = extras
            return this
        }

        fun setFlags(flags: Int): Builder {
            this.flags = flags
            return this
        }

        fun addFlags(flags: Int): Builder {
            // Calls add up: addFlags(2) then addFlags(8) keeps 10.
            this.addFlags = addFlags or flags
            return this
        }

        fun setFragmentName(fragmentName: String?): Builder {
            this.fragmentName = fragmentName
            AppLog.info("LaunchActivity", "setFragment $fragmentName")
            return this
        }

        /**
         * A null context makes this do nothing. The fade transition applies only when starting
         * from an Activity, since overridePendingTransition is an Activity method.
         */
        fun start() {
            if (context != null) {
                context.startActivity(buildIntent())
                if (context is Activity) {
                    context.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_static)
                }
            }
        }
    }
}
