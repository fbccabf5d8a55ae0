package app.stage;

import android.app.PendingIntent;

import app.allowlist.LockRange;

/**
 * The next stage of a task's lock as StageManager plans it: the trigger time the alarm is set at
 * ({@link #getTriggerTime()}), the lock start it leads to ({@link #lockTime}), the alarm's intent and
 * whether there is a next stage at all. The lock state also carries the allow list
 * ({@link #lockRange}).
 */
public class TaskLockInfo {
    private long triggerTime;
    public long lockTime;
    public PendingIntent pendingIntent;
    public boolean valid;
    public LockRange lockRange;

    public TaskLockInfo() {
    }

    public TaskLockInfo(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    /**
     * The trigger time given to the constructor: when the alarm of this stage goes off.
     */
    public long getTriggerTime() {
        return triggerTime;
    }

    public long getLockTime() {
        return lockTime;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Back to no stage: the given trigger time, no lock time, no intent, not valid. The allow list stays.
     */
    public void reset(long triggerTime) {
        this.triggerTime = triggerTime;
        lockTime = 0;
        pendingIntent = null;
        valid = false;
    }
}
