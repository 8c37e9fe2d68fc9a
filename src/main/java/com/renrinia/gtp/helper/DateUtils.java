/*
 * Converts date and time strings between fixed text patterns and builds relative age labels such
 * as "3 hours ago". The string methods each create their own SimpleDateFormat, parse with one
 * pattern and format with another. Patterns without an explicit zone use the device's default zone
 * and locale. On bad input they fall back differently: an empty string, null, the input unchanged,
 * "..." or "now". Callers must check which fallback the method they call uses. dateIsAfter
 * compares a day, month and year against the current moment.
 */
package com.renrinia.gtp.helper;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and returns "dd MMM yyyy". For example, day 5 of month 3 comes
     * out as "05" followed by the locale's short month name and the year. Unparseable or null
     * input is logged and gives an empty string.
     */
    public static String convertDate(String date) {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            d = dateFormatGmt.parse(date);
        } catch (Exception e) {
            Logger.e("DateUtils ex 12", "" + e.getMessage());
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String outputText = sdf.format(d);
        return outputText;
    }
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and formats only the time, in the default locale's medium time
     * style. On failure it returns null, not an empty string.
     */
    public static String  getTime(String date) {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        String time=null;
        try {
            d = dateFormatGmt.parse(date);
            DateFormat df=SimpleDateFormat.getTimeInstance();
            time=df.format(d);
        } catch (Exception e) {
            Logger.e("DateUtils ex 12", "" + e.getMessage());
            return time;
        }
        return time;
    }

    /**
     * @param stringDate
     * @return convert string date for given formatter
     */

    public static String convertUTC(String stringDate) {

        // The input must match "yyyy-MM-dd'T'HH:mm:ssZ", where Z is a numeric offset such as
        // +0530. The output is "MM/dd/yyyy" in the device zone.
        SimpleDateFormat inSDF = null;
        String defaultFormate = "yyyy-MM-dd'T'HH:mm:ssZ";
        String requiredFormate = "MM/dd/yyyy";

        inSDF = new SimpleDateFormat(defaultFormate);
        SimpleDateFormat outSDF = new SimpleDateFormat(requiredFormate);
        Date date = null;
        // Starts as the input, so a failed parse returns the string unchanged.
        String timezoneDate = stringDate;
        try {
            date = inSDF.parse(stringDate);
            timezoneDate = outSDF.format(date);
        } catch (Exception e) {
            Logger.e("dateConvert ex ", e.getMessage());
        }
        return timezoneDate;
    }
    /**
     * @param date
     * @return convert date format to "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy"
     */
    public static String convertDate1(String date) {
        // Stays null for empty, null or unparseable input, because parsing is either skipped or
        // fails before this is set.
        String d_date = null;

        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date2;
        try {
            if (!TextUtils.isEmpty(date)) {
                date2 = originalFormat.parse(date);
                d_date = targetFormat.format(date2);
            }
        } catch (ParseException e) {
            Logger.e("dateConvert ex ", e.getMessage());
        }
        return d_date;
    }
    /**
     * Reformats "MM/dd/yyyy" into "dd MMM yyyy" and returns "" on failure. Parsing is lenient by
     * default, so a month of 13 rolls into the next year instead of failing.
     */
    public static String convertDateWithoutTime(String date) {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("MM/dd/yyyy");
        Date d = null;
        try {
            d = dateFormatGmt.parse(date);
        } catch (Exception e) {
            Logger.e("DateUtils ex 12", "" + e.getMessage());
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String outputText = sdf.format(d);
        return outputText;
    }


    /**
     * Turns a 24-hour "HH:mm" into a 12-hour time with a marker; for example, "14:05" gives "02:05
     * PM" in an English locale. Any failure returns "".
     */
    public static String convertTime(String date) {
        String d_date = null;
        try {
            SimpleDateFormat dt = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dt1 = new SimpleDateFormat("hh:mm a");
            d_date = dt1.format(dt.parse(date));
        } catch (Exception e) {
            return "";
        }
        return d_date;
    }

    /**
     * Reads the input as UTC in "yyyy-MM-dd HH:mm:ss" and rewrites it in selectedZone as
     * "MM-dd-yyyy HH:mm". The literal string "null", null input and any parse failure all give
     * "...". An unknown zone ID is not an error, because TimeZone.getTimeZone falls back to GMT.
     */
    public static String convertTimeZone(String date, String selectedZone) {
        String format = "yyyy-MM-dd HH:mm:ss";
        String format2 = "MM-dd-yyyy HH:mm";
        String dbDate = null;
        try {
            if (date.equals("null")) return "...";
            SimpleDateFormat sdf1 = new SimpleDateFormat(format);
            SimpleDateFormat sdf2 = new SimpleDateFormat(format2);
            sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = sdf1.parse(date);
            sdf2.setTimeZone(TimeZone.getTimeZone(selectedZone));
            dbDate = sdf2.format(d);
        } catch (Exception e) {
            Logger.e("converttimezone ex", e.getMessage() + " ");
            return "...";
        }

        return dbDate;
    }

    /**
     * Reads "MM/dd/yyyy HH:mm:ss" as UTC and measures its age with truncating division, naming the
     * largest non-zero unit. A gap of 90 minutes gives min 90, hours 1 and days 0, so "1 hour
     * ago". A gap of 45 seconds gives "45sec ago", with no space. A future time makes every unit
     * zero or negative and gives "now", and so does a parse failure; null input gives "".
     */
    public static String getPostTimeAgo(String inputString) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String msg = "now";
        try {
            Date date1 = formatter.parse(inputString);

            Date currentDate = new Date();
            currentDate.setTime(System.currentTimeMillis());
            long diff = currentDate.getTime() - date1.getTime();
            long sec = diff / 1000;
            long min = sec / 60;
            long hours = min / 60;
            long days = hours / 24;

            if (days > 0) {
                if (days == 1) {
                    return days + " day ago";
                } else {
                    return days + " days ago";
                }
            } else {
                if (hours > 0) {
                    if (hours == 1) {
                        return hours + " hour ago";
                    } else {
                        return hours + " hours ago";
                    }
                } else if (min > 0) {
                    return min + " mins ago";
                } else if (sec > 0) {
                    return sec + "sec ago";
                } else {
                    return msg;
                }

            }
        } catch(ParseException e){
            Logger.e("date diff pares ex", "" + e.getMessage());
        }catch(
        NullPointerException e)

        {
            Logger.e("date diff ex 11", "" + e.getMessage());
            return "";
        }
        return msg;
        }

    public static String getMessageSendTimeOnly(String sTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String msg = "now";
        try {
            Date date1 = formatter.parse(sTime);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date1);

            // A 24-hour clock, so 14:05 gives "14:05". Unparseable input returns "now".
            DecimalFormat formatter2 = new DecimalFormat("00");
            msg =formatter2.format(cal.get(Calendar.HOUR_OF_DAY))+ ":"+formatter2.format(cal.get(Calendar.MINUTE));

        } catch(ParseException e){
            Logger.e("date diff pares ex", "" + e.getMessage());
            return msg;
        }
        return msg;
    }
    /**
     * Returns day/month/year without zero padding, so day 5 of month 3 gives "5/3/" followed by
     * the year. An unparseable string is returned unchanged.
     */
    public static String getMessageSendDateOnly(String sTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String msg = sTime;
        try {
            Date date1 = formatter.parse(sTime);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date1);
            // Calendar.MONTH is zero-based
            msg =  cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);

        } catch(ParseException e){
            Logger.e("date diff pares ex", "" + e.getMessage());
            return msg;
        }
        return msg;
    }

    /**
     * Same age calculation as getPostTimeAgo, but it reads a 12-hour "MM/dd/yyyy hh:mm:ss a"
     * string, so the AM/PM marker must match the device locale's. Here a zero or future gap
     * returns "", seconds get a space before "sec", and both a parse failure and null input give
     * "now".
     */
    public static String getPostTimeAgoV3(String inputString) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String msg = "now";
        try {
            Date date1 = formatter.parse(inputString);

            Date currentDate = new Date();
            currentDate.setTime(System.currentTimeMillis());
            long diff = currentDate.getTime() - date1.getTime();
            long sec = diff / 1000;
            long min = sec / 60;
            long hours = min / 60;
            long days = hours / 24;

            if (days > 0) {
                if (days == 1) {
                    return days + " day ago";
                } else {
                    return days + " days ago";
                }
            } else {
                if (hours > 0) {
                    if (hours == 1) {
                        return hours + " hour ago";
                    } else {
                        return hours + " hours ago";
                    }

                } else if (min > 0) {
                    return min + " mins ago";
                } else if (sec > 0) {
                    return sec + " sec ago";
                } else {
                    return "";
                }

            }
        } catch(
        ParseException e)

        {
            Logger.e("date diff pares ex", "" + e.getMessage());
        } catch(
        NullPointerException e)

        {
            Logger.e("date diff ex 11", "" + e.getMessage());
            return "now";
        }
        return msg;
    }

    /**
     * Sets the given day, month and year on a Calendar that keeps the current time of day. The
     * month is zero-based, so 0 is January. Because that Calendar is taken a moment before the one
     * it is compared with, today gives false and only a later date gives true.
     */
    public static boolean dateIsAfter(int date, int month, int year){
        Calendar searchCalendar = Calendar.getInstance();
        searchCalendar.set(Calendar.DAY_OF_MONTH, date);
        searchCalendar.set(Calendar.MONTH, month);
        searchCalendar.set(Calendar.YEAR, year);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date());
        return searchCalendar.after(currentCalendar);
    }




}
