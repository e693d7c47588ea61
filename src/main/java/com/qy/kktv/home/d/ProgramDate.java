/*
 * Immutable value for one day of the date strip; all three texts are fixed at construction and
 * have no setters.
 */
package com.qy.kktv.home.d;

/**
 * One day of the time-shift date strip: weekday text, shown date ("MM-dd") and the guide date
 * used in requests ("yyyyMMdd").
 */
public class ProgramDate {
    private final String weekStr;
    private final String showDateStr;
    /**
     * This "yyyyMMdd" form is the one sent in guide requests; the other two texts are for display.
     */
    private final String useDateStr;

    public ProgramDate(String weekStr, String showDateStr, String useDateStr) {
        this.weekStr = weekStr;
        this.showDateStr = showDateStr;
        this.useDateStr = useDateStr;
    }

    public String getWeekStr() {
        return weekStr;
    }

    public String getShowDateStr() {
        return showDateStr;
    }

    public String getUseDateStr() {
        return useDateStr;
    }
}
