/*
 * Converts between java.util.Date values, Gregorian calendar fields, formatted strings and POSIX
 * timestamps counted in seconds, and answers day-level questions such as whether a date is today
 * or already past. Every method is static and creates its own GregorianCalendar or
 * SimpleDateFormat on each call, so the class holds no mutable state, and all calendar work uses
 * the default time zone and locale. The parsing methods catch ParseException and return null, an
 * empty string or 0 instead of throwing. Second-based timestamps become a Date by multiplying by
 * 1000 and go back by integer division, so sub-second precision is dropped.
 */
package com.quarorex.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateHelper {
    public static final String TAG = "DateHelper";
    private static final String dateFormatYearMonthDay = "yyyy-MM-dd";
    private static final String dateFormatHourMinute = "HH:mm";
    private static final String dateFormat = "HH:mm dd.MM.yyyy";
    private static final String dateFormatDayMonthYear = "dd.MM.yyyy";
    /**
     * 24*60*60*1000 = 86,400,000, which fits in int before widening to long. It is a fixed 24-hour
     * step, not a calendar day, so shifting across a daylight-saving change moves the wall-clock
     * hour.
     */
    private static final long DAY_IN_MILIS = 24*60*60*1000;
    /**
     * 86,400 seconds; the service uses it as the spacing between one dose's event timestamps.
     */
    public static final long DAY_IN_SECONDS = 24*60*60;


    public static String dateDayToYearMonthDayString(Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        SimpleDateFormat dateFormater = new SimpleDateFormat(dateFormatYearMonthDay);
        return dateFormater.format(cal.getTime());
    }

    public static String dateDayToHourMinuteString(Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        SimpleDateFormat dateFormater = new SimpleDateFormat(dateFormatHourMinute);
        return dateFormater.format(cal.getTime());
    }

    public static String dateToString(Date date) {
        SimpleDateFormat dateFormater = new SimpleDateFormat(dateFormat);
        return dateFormater.format(date);
    }

    public static String dateToStringExpires(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern(dateFormatYearMonthDay);
        return dateFormat.format(date);
    }

    public static String dateToStringCreatedAt(Date day) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatYearMonthDay);
        return dateFormat.format(day);
    }

    public static String dateToStringDayMonthYear(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormatDayMonthYear);
        return formatter.format(date);
    }

    /**
     * Reorders a string in the dateFormat pattern (hour:minute first, then day.month.year) into
     * day.month.year followed by ", HH:mm"; if the input does not match, the empty string
     * initialised here is returned.
     */
    public static String dateAppointmentToProperFormat(String date) {
        SimpleDateFormat dateFormaterFrom = new SimpleDateFormat(dateFormat);
        SimpleDateFormat dateFormaterTo = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
        String s = "";
        try {
            Date dateFrom = dateFormaterFrom.parse(date);
            s = dateFormaterTo.format(dateFrom);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    /*Extracts the appropriate field from date object:
    * GregorianCalendar.HOUR_OF_DAY, GregorianCalendar.MINUTE,
    * GregorianCalendar.MONTH, GregorianCalendar.YEAR*/
    public static int getNrFromDate(Date date, int calendarConst) {
        // Calendar.MONTH is zero-based, so January yields 0, while YEAR and HOUR_OF_DAY come back
        // as written.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        return cal.get(calendarConst);
    }

    public static String getHourMinuteTime(int hour, int minute) {
        // Starts from the current moment and replaces only hour and minute; the day does not
        // matter because only HH:mm is printed, e.g. hour 7 and minute 5 give "07:05".
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        SimpleDateFormat dateFormater = new SimpleDateFormat("HH:mm");
        return dateFormater.format(cal.getTime());
    }

    public static Date getDateObject(int day, int month, int year) {
        // The month parameter is 1-based and is shifted because GregorianCalendar counts months
        // from 0; the resulting time is midnight.
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day);
        return calendar.getTime();
    }

    public static Date getDateObject(int hour, int minute, int day, int month, int year) {
        // The constructor leaves seconds and milliseconds at zero, so only hour and minute need
        // setting.
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day);
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE,minute);
        return calendar.getTime();
    }

    public static Date getDateObject(int hour, int minute, int second, int milis, Date dateWithDay) {
        // Keeps the calendar day of dateWithDay and overwrites every time-of-day field, so two
        // inputs on the same day with equal arguments give the same instant.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(dateWithDay);
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE,minute);
        calendar.set(Calendar.SECOND,second);
        calendar.set(Calendar.MILLISECOND,milis);
        return calendar.getTime();
    }

    public static long getDateObjectInPOSIX(int hour, int minute, int second, int milis, Date dateWithDay) {
        return getDateObject(hour,minute,second, milis, dateWithDay).getTime()/1000L;
    }

    public static String hourFromDateSQLCmp(Date date) {
        SimpleDateFormat dateFormater = new SimpleDateFormat("HH:mm");
        return dateFormater.format(date);
    }

    public static boolean isDateToday(Date dateToCheck) {
        Date todaysDate = new Date();
        return isDateSameDay(dateToCheck, todaysDate);
    }

    /**
     * Compares year, month and day of month in the default zone; the time of day is ignored.
     */
    private static boolean isDateSameDay(Date dateToCheck, Date dateToCheckAgains) {
        GregorianCalendar calToCheck = new GregorianCalendar();
        calToCheck.setTime(dateToCheck);
        GregorianCalendar calAgains = new GregorianCalendar();
        calAgains.setTime(dateToCheckAgains);
        return calToCheck.get(Calendar.YEAR) == calAgains.get(Calendar.YEAR) &&
               calToCheck.get(Calendar.MONTH) == calAgains.get(Calendar.MONTH) &&
               calToCheck.get(Calendar.DAY_OF_MONTH) == calAgains.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * monthField must be zero-based like Calendar.MONTH.
     */
    public static boolean isCurrentMonth(int monthField) {
        GregorianCalendar cal = new GregorianCalendar();
        return cal.get(Calendar.MONTH) == monthField;
    }

    public static String generateVisitTime(int hour, int minute, Date day) {
        // Produces a string in the dateFormat pattern, the same one that stringToDate,
        // visitDateToDBFormat and the getVisit* helpers parse back.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        SimpleDateFormat dateFormater = new SimpleDateFormat(dateFormat);
        return dateFormater.format(calendar.getTime());
    }
    public static String visitDateToDBFormat(String time) {
        // Returns null, not an empty string, when the input cannot be parsed.
        SimpleDateFormat dateFormater = new SimpleDateFormat(dateFormat);
        Date visitDate;
        String s = null;
        try {
            visitDate = dateFormater.parse(time);
            SimpleDateFormat dbDateFormatter = new SimpleDateFormat(dateFormatYearMonthDay);
            s = dbDateFormatter.format(visitDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getTodaysString() {
        SimpleDateFormat dateFormater = new SimpleDateFormat("EEEE dd.MM.yyyy");
        return dateFormater.format(new Date()) + "r";
    }

    public static String getWeekString(Date date) {
        SimpleDateFormat weekNumberFormat = new SimpleDateFormat("W.");
        SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM yyyy.");
        return weekNumberFormat.format(date) + " tydzień " + monthYearFormat.format(date);
    }

    public static int getVisitHour(String time) {
        return getVisitDateItem(time, GregorianCalendar.HOUR_OF_DAY);
    }

    public static int getVisitMinute(String time) {
        return getVisitDateItem(time, GregorianCalendar.MINUTE);
    }

    /**
     * Like getNrFromDate, the month comes back zero-based.
     */
    public static int getVisitMonth(String time) {
        return getVisitDateItem(time, GregorianCalendar.MONTH);
    }

    public static int getVisitYEAR(String time) {
        return getVisitDateItem(time, GregorianCalendar.YEAR);
    }


    /**
     * Parses with the dateFormat pattern; on failure it returns 0, which cannot be told apart from
     * hour 0, minute 0 or January.
     */
    private static int getVisitDateItem(String time, int dateItem) {
        SimpleDateFormat dateFormater = new SimpleDateFormat(dateFormat);
        Date visitDate;
        try {
            visitDate = dateFormater.parse(time);
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(visitDate);
            return calendar.get(dateItem);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getVisitDayMonthYear(Date visitDate) {
        SimpleDateFormat dateFormater = new SimpleDateFormat(dateFormatDayMonthYear);
        return dateFormater.format(visitDate);
    }

    public static String getVisitHourMinute(Date visitDate) {
        SimpleDateFormat dateFormater = new SimpleDateFormat(dateFormatHourMinute);
        return dateFormater.format(visitDate);
    }

    public static String logTime(Date date) {
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormater.format(date);
    }

    /**
     * Negates diffMonth and adds it; Calendar.add clamps the day of month, so day 31 moved into a
     * 30-day month becomes day 30.
     */
    public static Date getPreviousMonth(Date currentDate, int diffMonth) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(currentDate);
        cal.add(Calendar.MONTH, diffMonth*-1);
        return cal.getTime();
    }

    public static Date getNextMonth(Date currentDate, int diffMonth) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(currentDate);
        cal.add(Calendar.MONTH, diffMonth);
        return cal.getTime();
    }

    public static Date getPreviousDay(Date currentDate) {
        return getPreviousDay(currentDate,1);
    }

    /**
     * Subtracts whole 24-hour blocks in long arithmetic rather than calendar days.
     */
    public static Date getPreviousDay(Date currentDate, int diffDays) {
        long milisDate = currentDate.getTime();
        milisDate = milisDate - DAY_IN_MILIS * diffDays;
        return new Date(milisDate);
    }

    public static Date getNextDay(Date currentDate) {
        return getNextDay(currentDate, 1);
    }

    public static Date getNextDay(Date currentDate, int diffDays) {
        long milisDate = currentDate.getTime();
        milisDate = milisDate + DAY_IN_MILIS * diffDays;
        return new Date(milisDate);
    }

    /**
     * Returns null when parsing fails, so callers must check before using the result.
     */
    public static Date stringYearMonthDayToDate(String yearMonthDayDate) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatYearMonthDay);
        Date date = null;
        try {
            date = dateFormatter.parse(yearMonthDayDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date stringToDate(String date) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
        Date dateTime = null;
        try {
            dateTime = dateFormatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }
    public static Date stringLogToDate(String date) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dateTime = null;
        try {
            dateTime = dateFormatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    /**
     * Builds today's date at the given hour and minute with seconds and milliseconds zeroed; it is
     * true only when that instant is strictly before now, so at exactly the given minute with zero
     * seconds it is still false.
     */
    public static boolean hasHourPassed(int hourInt, int minutesInt) {
        boolean val = false;
        GregorianCalendar hourToCheck = new GregorianCalendar();
        hourToCheck.set(GregorianCalendar.HOUR_OF_DAY, hourInt);
        hourToCheck.set(GregorianCalendar.MINUTE, minutesInt);
        hourToCheck.set(GregorianCalendar.SECOND, 0);
        hourToCheck.set(GregorianCalendar.MILLISECOND, 0);
        GregorianCalendar calNow = new GregorianCalendar();
        if(hourToCheck.getTimeInMillis() < calNow.getTimeInMillis()) {
            val = true;
        }
        return val;
    }

    /**
     * timestamp is in seconds; multiplying by 1000L keeps the product in long arithmetic.
     */
    public static int postixTimestampToField(long timestamp, int modeCalendar) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(1000L*timestamp);
        return cal.get(modeCalendar);
    }

    /**
     * Gives the same result as getDateObjectInPOSIX for the same arguments.
     */
    public static long createPosixTimestamp(int hour, int minute, int second, int milis, Date dateToTransform) {
        Date d = DateHelper.getDateObject(hour, minute, second, milis, dateToTransform);
        return d.getTime()/1000;
    }
    public static long createPOSIXTimeStamp(Date date) {
        return date.getTime()/1000;
    }

    public static Date timeStampPOSIXToDate(long timestamp) {
        return new Date(1000L*timestamp);
    }

    /**
     * Counts steps of one calendar day from the start until it reaches or passes date, returning 0
     * if the start is not earlier. Because it adds DAY_OF_MONTH, the wall-clock hour is kept
     * across daylight-saving changes, unlike getNextDay. Example: start at 08:00, date two days
     * later at 07:00 gives steps at day 0 and day 1, so 2.
     */
    public static int getNrOfOccurencesFromTimestamp(long timeStampOfFirst, Date date) {
        GregorianCalendar startCal = new GregorianCalendar();
        startCal.setTimeInMillis(1000L*timeStampOfFirst);
        int nr = 0;
        while(startCal.getTimeInMillis() < date.getTime()) {
            nr++;
            startCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return nr;
    }

    /**
     * A same-day pair returns 1 directly; otherwise the step count is increased by one. Example:
     * from 20:00 to 08:00 two days later, steps at 20:00 on day 0 and day 1 are both earlier, so 2
     * + 1 = 3.
     */
    public static int getNrOfDaysBetween(Date fromDate, Date toDate) {
        if(isDateSameDay(fromDate, toDate)) return 1;
        return getNrOfOccurencesFromTimestamp(createPOSIXTimeStamp(fromDate) ,toDate) + 1;
    }

    /*Formats the hour and minute of a posix timestamp (in seconds) as H:mm*/
    public static String timeStampPosixToHourMinute(long timestamp) {
        // The hour is not padded but the minute is, e.g. hour 9 and minute 5 give "9:05", and hour
        // 14 with minute 30 gives "14:30".
        StringBuilder sB = new StringBuilder();
        int hour = postixTimestampToField(timestamp, Calendar.HOUR_OF_DAY);
        int minute = postixTimestampToField(timestamp, Calendar.MINUTE);
        sB.append(hour);
        sB.append(":");
        if(minute < 10) sB.append(0);
        sB.append(minute);
        return sB.toString();
    }

    /**
     * Checks year, then month, then day of month, so it is true only for an earlier calendar day;
     * any time today, even an earlier hour, returns false. The service relies on this to keep
     * events of past days and to delete or re-create events from today onward.
     */
    public static boolean hasDatePassed(Date time) {
        GregorianCalendar calToday = new GregorianCalendar();
        GregorianCalendar calToCheck = new GregorianCalendar();
        calToCheck.setTime(time);

        if(calToCheck.get(GregorianCalendar.YEAR) != calToday.get(GregorianCalendar.YEAR)) {
            return calToCheck.get(GregorianCalendar.YEAR) < calToday.get(GregorianCalendar.YEAR);
        }
        if(calToCheck.get(GregorianCalendar.MONTH) != calToday.get(GregorianCalendar.MONTH)) {
            return calToCheck.get(GregorianCalendar.MONTH) < calToday.get(GregorianCalendar.MONTH);
        }
        return calToCheck.get(GregorianCalendar.DAY_OF_MONTH) < calToday.get(GregorianCalendar.DAY_OF_MONTH);
    }

    // Converts "H:mm" into the number of minutes since midnight
    public static long stringHourMinuteToMinutesOfDay(String hourMinuteTime) {
        // "8:30" gives 8*60 + 30 = 510. A string without a colon makes parsedTime[1] throw
        // ArrayIndexOutOfBoundsException, and non-numeric parts make Integer.parseInt throw
        // NumberFormatException.
        String[] parsedTime = hourMinuteTime.split(":");
        int hours = Integer.parseInt(parsedTime[0]);
        int minutes = Integer.parseInt(parsedTime[1]);
        return hours * 60 + minutes;
    }

}
