package com.lanmenix.wellbeing.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanmenix.wellbeing.R;
import com.lanmenix.wellbeing.core.data.database.entity.Holiday;
import com.lanmenix.wellbeing.features.lock.LockActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.holiday.update.LegalHolidayHelper;
import app.notification.NotificationChannelHelper;

/**
 * The application: holds the process-wide state the other parts share (legal holidays, the timed
 * lock flag, the running activities) and starts what nothing else starts.
 */
public class WellBeingApplication extends Application {

    public static WellBeingApplication instance;

    public static Context appContext;

    /**
     * Legal holidays and work days of the holiday calendar; filled by LegalHolidayHelper.
     */
    public final List<Holiday> holidays = new CopyOnWriteArrayList<>();

    /**
     * True while a timed trial lock runs.
     */
    public boolean timedFlag = false;

    private final List<Activity> activities = new CopyOnWriteArrayList<>();

    /**
     * Set by LockImpl just before it asks for the lock screen.
     */
    private volatile boolean lockStarting = false;

    public static WellBeingApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        NotificationChannelHelper channelHelper =
                new NotificationChannelHelper(getSystemService(NotificationManager.class));
        channelHelper.setChannelId("wellbeing_default_channel_id");
        channelHelper.setChannelName(getString(R.string.app_name));
        channelHelper.createDefaultChannel();
        new LegalHolidayHelper().init(this);
    }

    public boolean isProLevel() {
        return timedFlag;
    }

    public void setLockStarting(boolean starting) {
        lockStarting = starting;
    }

    /**
     * True while the lock screen is up.
     */
    public boolean isLocked() {
        return LockActivity.Companion.isLocked();
    }

    /**
     * LockImpl ends a lock whose lock screen is tracked but not up (it is going away): the lock
     * start is over, there is nothing to finish.
     */
    public void clearLockStarting() {
        lockStarting = false;
    }

    /**
     * A start alarm that comes while the lock screen is already up is taken by that lock: it is not
     * handled again (the lock's end was planned when it started).
     */
    public boolean consumeIntent(Intent intent) {
        return isLocked();
    }

    /**
     * Task locks end with the end notice; the timed trial lock does not.
     */
    public boolean isLockEnabled() {
        return !timedFlag;
    }

    /**
     * The newest created and not yet destroyed activity of the given class, or null.
     */
    public Activity findActivity(Class<? extends Activity> clazz) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (clazz.isInstance(activity)) {
                return activity;
            }
        }
        return null;
    }

    private final class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
