/*
 * Converts a Gregorian date in the years 1901 to 2100 into a lunar year, month and day, where a
 * leap lunar month is stored as a negative month number. setDate stores the solar date and zeroes
 * the lunar fields. computeLunarDate counts days from a fixed base date, then walks lunar months
 * forward using getLunarMonthDays and getLunarMonth. toString then formats the result through
 * string array resources.
 */
package com.baidu.input.pub;

import android.content.Context;
import android.content.res.Resources;

import com.baidu.input_epd.R;

/*
 * 由阳历日期计算阴历月日，支持的阳历年份范围是1901年到2100年。
 * 阴历支持闰月，阳历支持闰年。
 */

public class Almanac {
    /**
     * Holds rebased year indexes (lunar year minus baseLunarYear plus offsetDays) whose leap month
     * has 30 days instead of 29.
     */
    private static int[] leapMonths = {};
    /**
     * Solar month lengths indexed by month minus 1; February holds its common-year length, because
     * getMonthDays adds the leap day.
     */
    private char[] monthDaysTable = {};
    /**
     * Two chars per lunar year, starting at index 2 times the rebased year. The first char has one
     * bit for each of months 1-8. The second has bits for months 9-12 in its low 4 bits and the
     * leap month number in bits 4-7. A set bit means a 29-day month.
     */
    private char[] lunarInfoTable = {};
    private int baseYear = 1901;
    private int baseMonth = 1;
    private int baseDay = 1;
    /**
     * Added to the rebased lunar year in both table lookups, so it shifts a year index rather than
     * a count of days.
     */
    private int offsetDays = 0;
    /**
     * This lunar year, month and day are paired with the solar base fields above, and
     * computeLunarDate counts days from that pair.
     */
    private int baseLunarYear = 4597;
    private int baseLunarMonth = 11;
    private int baseLunarDay = 11;
    private Context mContext;

    private int solarYear;
    private int solarMonth;

    private int solarDay;

    private int lunarYear;

    /**
     * Negative for a leap month, e.g. -4 for the leap month after month 4; it is 0 until
     * computeLunarDate succeeds.
     */
    private int lunarMonth;

    private int lunarDay;

    public Almanac(Context context) {
        setDate(1901, 1, 1);
        mContext = context;
    }

    /**
     * Gregorian rule: 2000 is a leap year, 1900 is not.
     */
    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    public int getMonthDays(int year, int month) { // 阳历

        int days = monthDaysTable[month - 1];

        if (month == 2 && isLeapYear(year)) // 闰年2月多1天。
            days += 1;

        return days;

    }

    /**
     * Months 1-12 give 29 or 30 from the bit tables. A negative month gives 29 days (30 if the
     * index is in leapMonths) when it is that year's leap month, and 0 otherwise.
     */
    public int getLunarMonthDays(int year, int month) // 阴历
    {

        int yearDays = 30;

        // The parameter is overwritten with the table index, so year below means the index, not
        // the lunar year.
        year = (year - baseLunarYear) + offsetDays;

        // 1-8月: 对应位为1表示该月29天，否则30天
        if (month >= 1 && month <= 8) {
            if (((lunarInfoTable[year * 2] >> (month - 1)) & 1) == 1) {
                yearDays = 29;
            }

        // 9-12月: 存于第二个元素的低4位，对应位为1表示该月29天，否则30天
        } else if (month >= 9 && month <= 12) {
            if (((lunarInfoTable[year * 2 + 1] >> (month - 9)) & 1) == 1) {
                yearDays = 29;
            }

        } else if (((lunarInfoTable[year * 2 + 1] >> 4) & 0xF)
                == Math.abs(month)) {
            // 闰月天数

            yearDays = 29;

            int i;

            // leapMonths holds rebased indexes, so it is compared with the index.
            for (i = 0; i < leapMonths.length; i++) {

                if (leapMonths[i] == year) {

                    yearDays = 30;

                    break;

                }

            }

        } else {
            // 不是该年的闰月
            yearDays = 0;
        }

        return yearDays;
    }

    /**
     * Returns the month after month. If month is that year's leap month number, the result is
     * -month; otherwise it is |month|+1, with 13 wrapping to 1. With leap month 5: 5 gives -5, -5
     * gives 6, 12 gives 1. The caller advances the year.
     */
    public int getLunarMonth(int year, int month) {

        int leapMonth = Math.abs(month) + 1;

        if (month > 0) {

            int m = (lunarInfoTable[((year - baseLunarYear) + offsetDays) * 2
                                    + 1] >> 4) & 0xf;

            if (m == month) {

                leapMonth = -month;

            }

        }

        return leapMonth == 13 ? 1 : leapMonth;

    }

    public void setDate(int year, int month, int day) {
        solarYear = year;
        solarMonth = month;
        solarDay = day;
        lunarYear = 0;
        lunarMonth = 0;
        lunarDay = 0;
    }

    /**
     * Returns 1 and leaves the lunar fields at 0 when solarYear is out of range; otherwise it
     * fills them and returns 0.
     */
    public int computeLunarDate() {
        int x, i;

        if (solarYear < 1901 || solarYear > 2100) {
            return 1;
        }

        x = 0;

        int by = baseYear;
        int bm = baseMonth;
        int bd = baseDay;

        lunarYear = baseLunarYear;
        lunarMonth = baseLunarMonth;
        lunarDay = baseLunarDay;

        // 2000年起从另一个基准日期开始计算
        if (solarYear >= 2000) {

            by += 99;
            bm = 1;
            bd = 1;

            // With this second base, the loops below count days from the start of 2000 only.
            lunarYear += 99;
            lunarMonth = 11;
            lunarDay = 25;

        }

        for (i = by; i < solarYear; ++i) {

            x += 365;
            if (Almanac.isLeapYear(i)) {
                ++x;
            }

        }

        for (i = bm; i < solarMonth; ++i) {
            x += getMonthDays(solarYear, i);
        }

        // Example from the first base with solar year 1901, month 1, day 3: x = 3 - 1 = 2, so
        // lunarDay becomes 13 in month 11 and no month rolls over.
        x += solarDay - bd;
        lunarDay += x;

        int mons = getLunarMonthDays(lunarYear, lunarMonth);
        int tm = getLunarMonth(lunarYear, lunarMonth);

        // Removes whole lunar months from lunarDay until it fits; tm is always the month that
        // follows lunarMonth.
        while (lunarDay > mons) {
            // A drop in absolute month number, as from 12 to 1, means the lunar year has ended.
            if (Math.abs(tm) < Math.abs(lunarMonth)) {
                lunarYear += 1;
            }

            lunarMonth = tm;

            lunarDay -= mons;

            mons = getLunarMonthDays(lunarYear, lunarMonth);
            tm = getLunarMonth(lunarYear, lunarMonth);

        }

        return 0;
    }

    @Override
    public String toString() {
        // Precondition: computeLunarDate has returned 0, since setDate leaves lunarMonth and
        // lunarDay at 0.
        StringBuffer sb = new StringBuffer();

        Resources res = mContext.getResources();
        String[] month = res.getStringArray(R.array.monthOfAlmanac);
        String[] day = res.getStringArray(R.array.daysOfAlmanac);
        String run = res.getString(R.string.run);

        // Slot 0 of the fetched array is reused to hold the chosen month name; a leap month gets
        // the run string as a prefix.
        if (lunarMonth < 0)
            month[0] = run + month[Math.abs(lunarMonth) - 1];
        else
            month[0] = month[lunarMonth - 1];

        sb.append(month[0] + day[lunarDay - 1]);

        return sb.toString();

    }

}
