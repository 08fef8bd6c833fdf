/*
 * Formats and parses dates with SimpleDateFormat patterns in the China locale, and does calendar
 * arithmetic. Each call creates its own formatter, so no formatter state is shared between
 * threads. The yyyy-MM-dd HH:mm pattern is shared by toDbString, parseDateTime and
 * formatTime(long), so stored schedule times parse back with parseDateTime.
 */
package selnotia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间的显示
 */
public class DateUtil {

    /** 毫秒时间 -> "yyyy-MM-dd HH:mm" */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** 毫秒时间 -> "yyyy-MM-dd" */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Indexed by Calendar's day-of-week minus one, Sunday first.
     */
    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** "yyyy-MM-dd HH:mm"，日程的时间都按这个格式存 */
    public static String toDbString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /** "yyyy-MM-dd HH:mm" -> Date，格式不对时为 null */
    public static Date parseDateTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String currentDateTime() {
        return toDbString(new Date());
    }

    public static String currentDate() {
        // Uses the Date overload of formatDate, not the millisecond one.
        return formatDate(new Date());
    }

    /** "yyyy-MM-dd" */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** "HH:mm" */
    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
    }

    /** 本周一的日期 "yyyy-MM-dd" */
    public static String mondayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        // Monday is made the first day of the week so that setting DAY_OF_WEEK picks the Monday of
        // the current week; on a Sunday that is the Monday six days earlier.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return formatDate(calendar.getTime());
    }

    /** Calendar 的星期几（1 星期日 … 7 星期六）的名字 */
    public static String weekdayName(int dayOfWeek) {
        // Valid input is 1 to 7, e.g. Calendar.MONDAY (2) gives index 1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return WEEK_NAMES[dayOfWeek - 1];
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addMonths(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYears(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    /**
     * Calendar.add carries into larger fields and clamps the day, e.g. adding one month to January
     * 31 gives the last day of February.
     */
    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /** 两位数字，不足的前面补 0 */
    public static String padZero(int n) {
        // Pads only values below 10: 7 becomes 07, while 12 and 123 stay as they are.
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
