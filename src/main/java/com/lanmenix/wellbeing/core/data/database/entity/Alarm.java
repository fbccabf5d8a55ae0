/*
 * Holds a task's times, repeat days and option flags, and carries them between processes through
 * Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * so a field added to one must go into the other at the same position. copyTo fills another
 * instance field by field, and repeat days are read and set as the stored array itself.
 */
package com.lanmenix.wellbeing.core.data.database.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A sleep task, one row of t_alarm. Its field names are also the keys of the backup file's JSON.
 * sortFlag 0 is the fixed night task, 1 the fixed noon task, any other value an own task. Repeat
 * days run 1 (Monday) to 7 (Sunday); a lone 0 means the task runs once.
 */
public class Alarm implements Parcelable {
    private long id;
    private long start;
    private long end;
    private int[] repeat = {0};
    private boolean onlyWorkDay;
    private boolean allowedModify;
    private boolean needNotify;
    private boolean enable;
    private String alarmName = "";
    private int sortFlag = 10;
    private boolean colorScreen;
    private boolean holidayJump;
    private boolean nearNotify;
    private int imageSrc;

    public Alarm() {
    }

    public Alarm(long id) {
        this.id = id;
    }

    /**
     * Reads in writeToParcel's order; each boolean comes back from one byte, with any non-zero
     * value meaning true.
     */
    protected Alarm(Parcel in) {
        id = in.readLong();
        start = in.readLong();
        end = in.readLong();
        repeat = in.createIntArray();
        onlyWorkDay = in.readByte() != 0;
        allowedModify = in.readByte() != 0;
        needNotify = in.readByte() != 0;
        enable = in.readByte() != 0;
        alarmName = in.readString();
        sortFlag = in.readInt();
        colorScreen = in.readByte() != 0;
        holidayJump = in.readByte() != 0;
        nearNotify = in.readByte() != 0;
        imageSrc = in.readInt();
    }

    /**
     * Each boolean goes out as one byte, 1 or 0, and the repeat days go out as a length-prefixed
     * int array, so any number of days round-trips.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeIntArray(repeat);
        dest.writeByte((byte) (onlyWorkDay ? 1 : 0));
        dest.writeByte((byte) (allowedModify ? 1 : 0));
        dest.writeByte((byte) (needNotify ? 1 : 0));
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeString(alarmName);
        dest.writeInt(sortFlag);
        dest.writeByte((byte) (colorScreen ? 1 : 0));
        dest.writeByte((byte) (holidayJump ? 1 : 0));
        dest.writeByte((byte) (nearNotify ? 1 : 0));
        dest.writeInt(imageSrc);
    }

    /**
     * No field holds a file descriptor, so there are no special contents to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild an Alarm from a Parcel, both as one
     * object and as arrays.
     */
    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    /**
     * The repeat days of a task that runs every day.
     */
    public int[] getDays() {
        // Builds a fresh array on each call, Monday 1 through Sunday 7, whatever this task's own
        // repeat days are.
        return new int[]{1, 2, 3, 4, 5, 6, 7};
    }

    /**
     * True when any entry is 0, so {0} and {3, 0} count as once while {1, 5} does not; an array
     * with no days also counts as once.
     */
    public boolean isOnlyOnce() {
        for (int day : repeat) {
            if (day == 0) {
                return true;
            }
        }
        return repeat.length == 0;
    }

    /**
     * The fixed night and noon tasks cannot be selected or deleted.
     */
    public boolean canEdit() {
        // Only the two fixed values are excluded: sortFlag 0 or 1 gives false, while 10 (a new
        // instance's default) or any other value gives true.
        return sortFlag != 0 && sortFlag != 1;
    }

    /**
     * Overwrites every field of other, id included. repeat is cloned, so changing other's days
     * leaves this task's array as it was. alarmName is shared, and strings cannot be changed.
     */
    public void copyTo(Alarm other) {
        other.id = id;
        other.start = start;
        other.end = end;
        other.repeat = repeat.clone();
        other.onlyWorkDay = onlyWorkDay;
        other.allowedModify = allowedModify;
        other.needNotify = needNotify;
        other.enable = enable;
        other.alarmName = alarmName;
        other.sortFlag = sortFlag;
        other.colorScreen = colorScreen;
        other.holidayJump = holidayJump;
        other.nearNotify = nearNotify;
        other.imageSrc = imageSrc;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * Returns the stored array itself, not a copy, so changing its entries changes this task.
     */
    public int[] getRepeat() {
        return repeat;
    }

    /**
     * Keeps the given array itself, so later changes the caller makes to it show up in this task.
     */
    public void setRepeat(int[] repeat) {
        this.repeat = repeat;
    }

    public boolean getOnlyWorkDay() {
        return onlyWorkDay;
    }

    public void setOnlyWorkDay(boolean onlyWorkDay) {
        this.onlyWorkDay = onlyWorkDay;
    }

    public boolean getAllowedModify() {
        return allowedModify;
    }

    public void setAllowedModify(boolean allowedModify) {
        this.allowedModify = allowedModify;
    }

    public boolean getNeedNotify() {
        return needNotify;
    }

    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public int getSortFlag() {
        return sortFlag;
    }

    public void setSortFlag(int sortFlag) {
        this.sortFlag = sortFlag;
    }

    public boolean getColorScreen() {
        return colorScreen;
    }

    public void setColorScreen(boolean colorScreen) {
        this.colorScreen = colorScreen;
    }

    public boolean getHolidayJump() {
        return holidayJump;
    }

    public void setHolidayJump(boolean holidayJump) {
        this.holidayJump = holidayJump;
    }

    public boolean getNearNotify() {
        return nearNotify;
    }

    public void setNearNotify(boolean nearNotify) {
        this.nearNotify = nearNotify;
    }

    public int getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(int imageSrc) {
        this.imageSrc = imageSrc;
    }

    /**
     * Lists only the id, times, repeat days, enable, name and sortFlag; the other flags are left
     * out.
     */
    @Override
    public String toString() {
        return "Alarm{id=" + id + ", start=" + start + ", end=" + end
                + ", repeat=" + Arrays.toString(repeat) + ", enable=" + enable
                + ", name=" + alarmName + ", sortFlag=" + sortFlag + "}";
    }
}
