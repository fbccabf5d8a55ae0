package com.lanmenix.wellbeing.core.data.database.entity;

import java.util.Calendar;
import java.util.Date;

/**
 * One entry of the legal holiday calendar, a row of t_holiday: the days from start to end are
 * holidays (isHoliday) or shifted work days.
 */
public class Holiday {
    private long id;
    private Date start;
    private Date end;
    private boolean isHoliday;
    private int version;
    private int location;

    public Holiday() {
    }

    public Holiday(long id) {
        this.id = id;
    }

    /**
     * A holiday on the day of the given date; it equals a stored holiday whose days hold that day.
     */
    public Holiday(Date date) {
        this.start = date;
        this.end = date;
        this.isHoliday = true;
    }

    private static int day(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Two entries of the same kind are equal when their days overlap.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Holiday)) return false;
        Holiday other = (Holiday) o;
        if (isHoliday != other.isHoliday || start == null || end == null
                || other.start == null || other.end == null) {
            return false;
        }
        return day(start) <= day(other.end) && day(other.start) <= day(end);
    }

    @Override
    public int hashCode() {
        return isHoliday ? 1 : 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public boolean isHoliday() {
        return isHoliday;
    }

    public void setHoliday(boolean holiday) {
        isHoliday = holiday;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }
}
