package app.stage;

import android.content.Context;
import android.content.Intent;

import com.lanmenix.wellbeing.core.data.database.entity.Alarm;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The lock stages of the sleep tasks (StageManager): handles the alarm, boot and time broadcasts,
 * tells whether a task is in its lock time and plans each task's next stage.
 */
public interface StageScheduler {

    void handleIntent(Context context, Intent intent);

    /**
     * Calls the action, off the main thread, with true and the task in its lock time, or with
     * false and null when there is none.
     */
    void setAlarmListener(Function2<Boolean, Alarm, Unit> action);

    TaskLockInfo nextStage(Alarm alarm, boolean isSkip);

    /**
     * The lock state: the allow list of the lock.
     */
    TaskLockInfo getLockState();
}
