/*
 * Plain holder for one guide date row; it has no logic, and its fields are filled and read
 * elsewhere.
 */
package com.qy.kktv.home.d;

/**
 * One date row of the channel menu's guide: weekday, shown date ("MM-dd") and guide date
 * ("yyyyMMdd").
 */
public class DateItem {
    public String mWeek;
    public String mDate;
    public String mProgramDate;
}
