package com.melvetia.utils;

import android.content.Context;

import com.melvetia.fiiapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Hex and date helpers. Day results are the day's start.
 */
public class HexUtils {

    /** The app's day format, yyyy-MM-dd. */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /** Lowercase hex, no separators; null gives null. */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    public static String toHex(Byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            b[i] = bytes[i] == null ? 0 : bytes[i].byteValue();
        }
        return toHexString(b);
    }

    /** The low 16 bits of value as 2 bytes, big-endian (a CRC-16 as sent in a frame header). */
    public static byte[] toHex(int value) {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    /** True for a non-empty string of hex digits only. */
    public static boolean isHexString(String s) {
        return s != null && s.matches("[0-9a-fA-F]+");
    }

    /** The text's length in characters; null gives 0. */
    public static int charCount(String s) {
        return s == null ? 0 : s.length();
    }

    /** The message shown for a server error code: its own text (error_CODE), else the generic one. */
    public static String getErrorMessage(Context context, String code) {
        int id = context.getResources().getIdentifier("error_" + code, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : context.getString(R.string.server_error_code_txt, code);
    }

    /** The date in the pattern; null date or pattern gives null. */
    public static String formatDate(Date date, String pattern) {
        if (date == null || pattern == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** The text parsed with the pattern; null or unparsable text gives null. */
    public static Date parseDate(String text, String pattern) {
        if (text == null || pattern == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A yyyy-MM-dd day; null when it does not parse. */
    public static Date parseDate(String day) {
        return parseDate(day, "yyyy-MM-dd");
    }

    /** The start of the yyyy-MM-dd day moved by n days (n may be negative); null if unparsable. */
    private static Date shiftDay(String day, int n) {
        Date date = parseDate(day);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, n);
        return calendar.getTime();
    }

    /** The day n days before the yyyy-MM-dd day. */
    public static Date getDateDaysBefore(String day, int n) {
        return shiftDay(day, -n);
    }

    /** The day after the yyyy-MM-dd day. */
    public static Date getNextDay(String day) {
        return shiftDay(day, 1);
    }

    /** The day before the yyyy-MM-dd day. */
    public static Date getPreviousDay(String day) {
        return shiftDay(day, -1);
    }

    /** yyyy-MM-dd of the first day of the month; month is 0-based. */
    public static String getMonthFirstDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return formatDate(calendar.getTime(), "yyyy-MM-dd");
    }

    /** yyyy-MM-dd of the last day of the month; month is 0-based. */
    public static String getMonthLastDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return formatDate(calendar.getTime(), "yyyy-MM-dd");
    }
}
