/*
 * Checks helpers directly: YhContent equality and hashing through a Parcel round trip, DateUtils
 * day and weekday arithmetic, and CategoryHelper's category tests. The Calendar uses the JVM's
 * default zone and DateUtils must agree with it; the second half of the date test depends on the
 * current time.
 */
package com.qy.kktv.home.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.d.YhContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Rules of the common parts the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {
    /**
     * One day in milliseconds, 86 400 000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void bookedProgrammeKeepsItsHashCodeThroughAParcel() {
        YhContent content = new Gson().fromJson("{\"channelId\":\"cctv1\",\"title\":\"新闻联播\",\"playTime\":\"19:00\","
                + "\"startTime\":1765710000000,\"endTime\":1765711800000}", YhContent.class);
        YhContent back = ParcelUtils.toParcelable(ParcelUtils.toByteArray(content), YhContent.CREATOR);
        assertEquals(content, back);
        assertEquals(content.hashCode(), back.hashCode());
        // The appointment flag stays out of the hash, so setting it must not change hashCode.
        back.setAppointment(true);
        assertEquals(content.hashCode(), back.hashCode());
        // Same channel and title, start one day later and no playTime: the hash must differ.
        YhContent later = new Gson().fromJson("{\"channelId\":\"cctv1\",\"title\":\"新闻联播\","
                + "\"startTime\":1765796400000,\"endTime\":1765798200000}", YhContent.class);
        assertNotEquals(content.hashCode(), later.hashCode());
    }

    @Test
    public void dayAndWeekArithmetic() {
        Calendar c = Calendar.getInstance();
        // Thirty seconds before midnight, so one more minute crosses into the next day.
        c.set(2026, Calendar.DECEMBER, 14, 23, 59, 30);
        long late = c.getTimeInMillis();
        long start = DateUtils.getStartMillsByTime(late);
        assertEquals(DateUtils.getLongDate("20261214"), start);
        assertEquals("00:00:00", DateUtils.formatDateSecond(start));
        assertEquals(DateUtils.getDay(start), DateUtils.getDay(late));
        assertNotEquals(DateUtils.getDay(late), DateUtils.getDay(late + 60_000));
        // An unparsable date string gives 0.
        assertEquals(0, DateUtils.getLongDate("bad"));
        assertEquals("周一", DateUtils.getDayOfWeek(late));
        assertEquals("周日", DateUtils.getDayOfWeek(late - DAY));

        long now = System.currentTimeMillis();
        long today = DateUtils.getStartMillsByTime(now);
        assertEquals("今天", DateUtils.getGivingTimeWeekStr(now));
        // One millisecond before today's start already belongs to the day before.
        assertEquals("昨天", DateUtils.getGivingTimeWeekStr(today - 1));
        // Two days back, the label is the weekday name instead of a relative word.
        assertEquals(DateUtils.getDayOfWeek(today - DAY - 1), DateUtils.getGivingTimeWeekStr(today - DAY - 1));
        assertEquals(today + DAY, DateUtils.getTomorrowTime());
    }

    private static DataType type(String cateId, String name, String kind) {
        DataType t = new DataType();
        t.setCateId(cateId);
        t.setCateName(name);
        t.setType(kind);
        return t;
    }

    @Test
    public void categoryRules() {
        // Cate id 88888 marks favourites whatever the name, even with a null type.
        assertTrue(CategoryHelper.isFavoriteCategory(type("88888", "我的收藏", "fav")));
        assertTrue(CategoryHelper.isFavoriteCategory(type("88888", "x", null)));
        assertFalse(CategoryHelper.isFavoriteCategory(type("1", "中央频道", "normal")));
        assertTrue(CategoryHelper.isLocalSetting(type("12220", "本地频道", null)));
        DataType region = type("3", "地方频道", "region");
        // Type region without a cateCode fails; setting cateCode dfpd makes it pass, so the code,
        // not the type, decides.
        assertFalse(CategoryHelper.isRegion(region));
        region.setCateCode("dfpd");
        assertTrue(CategoryHelper.isRegion(region));
        assertFalse(CategoryHelper.isLocalSetting(region));
        assertTrue(CategoryHelper.isCustomCategory(type("9", "自建频道", null)));
        assertTrue(CategoryHelper.isShareGroup(type("7", "共享频道", "share")));
        // null is accepted and answered with false.
        assertFalse(CategoryHelper.isShareGroup(null));
        assertFalse(CategoryHelper.isFavoriteCategory(null));
    }
}
