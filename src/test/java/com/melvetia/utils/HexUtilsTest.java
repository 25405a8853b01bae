package com.melvetia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class HexUtilsTest {

    private static String day(Date d) {
        return HexUtils.formatDate(d, "yyyy-MM-dd");
    }

    @Test
    public void dayShiftsGoTheWayTheirCallersNeed() {
        // addDays: n days before (sync ranges begin before they end)
        assertEquals("2024-02-23", day(HexUtils.addDays("2024-03-01", 7)));
        // getNextDay/previousDay: the day after; startOfDay: the day before
        assertEquals("2024-02-29", day(HexUtils.getNextDay("2024-02-28")));
        assertEquals("2025-01-01", day(HexUtils.previousDay("2024-12-31")));
        assertEquals("2024-02-29", day(HexUtils.startOfDay("2024-03-01")));
        // results are the day's start
        assertEquals("00:00", HexUtils.formatDate(HexUtils.getNextDay("2024-02-28"), "HH:mm"));
    }

    @Test
    public void homeWeekWalkEndsOnTheSelectedDay() {
        // MainFragment: now = offsetDays(selected, 7), then previousDay seven times
        Date d = HexUtils.offsetDays("2024-03-03", 7);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            d = HexUtils.previousDay(day(d));
            labels.append(HexUtils.format(d, "dd")).append(' ');
        }
        assertEquals("26 27 28 29 01 02 03 ", labels.toString());
    }

    @Test
    public void monthBoundsTakeZeroBasedMonth() {
        assertEquals("2024-02-01", HexUtils.getMonthFirstDay(2024, 1));
        assertEquals("2024-02-29", HexUtils.lastDayOfMonth(2024, 1));
        assertEquals("2023-12-31", HexUtils.getMonthLastDay(2023, 11));
    }

    @Test
    public void formatAndParseAreNullSafe() {
        assertNull(HexUtils.formatDate(null, "yyyy-MM-dd"));
        assertNull(HexUtils.parseDate(null));
        assertNull(HexUtils.parseDate("not a date"));
        assertNull(HexUtils.addDays(null, 7));
        assertEquals("2024-05-06", day(HexUtils.parseDate("2024-05-06 10:11", "yyyy-MM-dd")));
    }

    @Test
    public void hexIsLowercaseWithoutSeparators() {
        byte[] b = { (byte) 0x86, 0x00, (byte) 0xf1, 0x01 };
        assertEquals("8600f101", HexUtils.toHexString(b));
        assertArrayEquals(new byte[] { 0x29, (byte) 0xb1 }, HexUtils.toHex(0x29B1));
    }

    @Test
    public void checksumIsCrc16CcittFalse() {
        byte[] check = "123456789".getBytes();
        assertEquals(0x29B1, Crc16.calculate(check));
        assertEquals("29b1", DigestUtil.checksum(check));
        assertEquals(0xFFFF, Crc16.calculate(new byte[0]));
    }
}
