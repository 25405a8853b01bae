/*
 * Decodes payloads that SyncHandler reassembles from device frames into EventBus events and stored
 * sleep and sport records. handlePacket branches on the group byte at offset 0 and the command
 * byte at offset 2. In group 5, command 3 carries sleep entries that become SleepItem intervals
 * split at midnight, and command 2 carries sport entries handled by parseSportData. The open sleep
 * interval stays in currentSleep across packets until command 8 drops it. addDays turns day
 * offsets from a packet's start date into calendar dates.
 */
package com.melvetia.datasync;

import android.os.Handler;

import com.melvetia.bean.BleSleepItem;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SportItem;
import com.melvetia.context.AppLog;
import com.melvetia.database.DatabaseManager;
import com.melvetia.device.ByteUtils;
import com.melvetia.device.CommandQueue;
import com.melvetia.device.GattDevice;
import com.melvetia.device.ObandO2Device;
import com.melvetia.event.DeviceEvent;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.utils.DebugLog;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class SleepSyncManager
{
  static String TAG = "robin_log";
  /**
   * Set under double-checked locking in getInstance; volatile lets other threads see a fully built
   * manager once the field is non-null.
   */
  private static volatile SleepSyncManager instance = null;
  /**
   * Cleared together with pendingItems and syncedItems when group 5 command 7 arrives.
   */
  List<BleSleepItem> cachedItems = new ArrayList();
  /**
   * Sleep interval still open, or null when none is open. Its startMinutes is a minute of day, and
   * its endMinutes is the absolute minute of the last entry, counted from the packet's start date.
   */
  SleepItem currentSleep;
  /**
   * Payload being reassembled by SyncHandler; it is sized from the first packet's length and
   * decoded once full.
   */
  byte[] dataBuffer = null;
  /**
   * Expected payload length; zero makes SyncHandler reject data frames until the next first
   * packet.
   */
  short dataLength = 0;
  /**
   * Hex form of the first packet's checksum bytes, compared with DigestUtil.checksum of the
   * finished buffer.
   */
  String expectedChecksum;
  private Handler handler;
  /**
   * Latest acknowledgement frame; SyncHandler reuses it as the ack it sends back, with its last
   * two bytes overwritten by trailer.
   */
  byte[] lastFrame;
  /**
   * message.what of the latest handler message, or -1 before any; handlePacket reports it instead
   * of byte 5 for TYPE_SLEEP.
   */
  int lastCommand = -1;
  List<BleSleepItem> pendingItems = new ArrayList();
  /**
   * Bytes copied into dataBuffer so far; the payload is complete when this equals dataLength.
   */
  int receivedLength = 0;
  List<BleSleepItem> syncedItems = new ArrayList();
  /**
   * Two bytes taken from offset 6 of the first packet and echoed back in the ack.
   */
  byte[] trailer;

  /**
   * new SyncHandler() uses Handler's no-argument constructor, which binds the handler to the
   * Looper of the constructing thread.
   */
  private SleepSyncManager()
  {
    this.handler = new SyncHandler(this);
  }

  /**
   * Month and day are zero-padded to fit yyyy-MM-dd, so month 3 and day 7 become 03 and 07.
   * Callers pass a minute of day as startMinutes and an absolute minute as endMinutes.
   */
  static SleepItem createSleepItem(int year, int month, int day, int startMinutes, int endMinutes, int sleepValue, String userId)
  {
    SleepItem sleepItem = new SleepItem();
    sleepItem.setEndMinutes(endMinutes);
    StringBuilder dateBuilder = new StringBuilder().append(year).append("-");
    String monthText;
    String dayText;
    if (month < 10)
      monthText = "0" + month;
    else
      monthText = String.valueOf(month);
    if (day < 10)
      dayText = "0" + day;
    else
      dayText = String.valueOf(day);
    Date itemDate = HexUtils.parseDate(dateBuilder.append(monthText).append("-").append(dayText).toString(), "yyyy-MM-dd");
    sleepItem.setItemDate(itemDate);
    sleepItem.setSleepValue(sleepValue);
    sleepItem.setStartMinutes(startMinutes);
    sleepItem.setUserId(userId);
    return sleepItem;
  }

  // Moves the date forward by the given number of days, rolling over at most one month.
  final SimpleDate addDays(int year, int month, int day, int days)
  {
    // When the sum overflows, the month's length is subtracted once: month 4, day 28 plus 5 gives
    // 33 > 30, so month 5, day 3. A month outside 1 to 12 hits default and comes back unchanged.
    switch (month)
    {
    case 1:
    case 3:
    case 5:
    case 7:
    case 8:
    case 10:
    case 12:
      if (day + days > 31)
      {
        // In this group only December passes, and it rolls into January of the next year.
        if (month + 1 > 12)
        {
          year++;
          day = day + days - 31;
          month = 1;
        }
        else
        {
          month++;
          day = day + days - 31;
        }
      }
      else
        day += days;
      break;
    case 2:
      // Leap rule: a year divisible by 4 but not by 100, or divisible by 400, gives February 29
      // days, so 2000 qualifies and 1900 does not.
      if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
      {
        if (day + days > 29)
        {
          if (month + 1 > 12)
          {
            year++;
            day = day + days - 29;
            month = 1;
          }
          else
          {
            month++;
            day = day + days - 29;
          }
        }
        else
          day += days;
      }
      else if (day + days > 28)
      {
        if (month + 1 > 12)
        {
          year++;
          day = day + days - 28;
          month = 1;
        }
        else
        {
          month++;
          day = day + days - 28;
        }
      }
      else
        day += days;
      break;
    case 4:
    case 6:
    case 9:
    case 11:
      if (day + days > 30)
      {
        if (month + 1 > 12)
        {
          year++;
          day = day + days - 30;
          month = 1;
        }
        else
        {
          month++;
          day = day + days - 30;
        }
      }
      else
        day += days;
      break;
    default:
      break;
    }
    return new SimpleDate(this, year, month, day);
  }

  /**
   * Clears only the counters; dataBuffer, expectedChecksum and trailer keep their values. The zero
   * dataLength makes SyncHandler drop data frames until a new first packet arrives.
   */
  static void resetReceiveState(SleepSyncManager manager)
  {
    manager.dataLength = 0;
    manager.receivedLength = 0;
  }

  /**
   * Bytes 5-6 hold the packed start date, bytes 7-8 the entry count, and 8-byte entries follow
   * from offset 9. Each entry is upserted as a SportItem for its day and hour.
   */
  final void parseSportData(byte[] packet)
  {
    if (packet == null || packet.length < 9)
      return;
    // date: 6 bits year since 2000, 4 bits month, 5 bits day
    byte[] dateBytes = new byte[2];
    System.arraycopy(packet, 5, dateBytes, 0, dateBytes.length);
    // Big-endian 16-bit value: the year offset is in bits 9 to 14, the month in bits 5 to 8 and
    // the day in bits 0 to 4.
    int dateBits = ((0xFF & dateBytes[0]) << 8) + (0xFF & dateBytes[1]);
    int startDay = 0x1F & dateBits;
    int startMonth = 0xF & dateBits >> 5;
    byte[] countBytes = new byte[2];
    System.arraycopy(packet, 7, countBytes, 0, countBytes.length);
    int count = ((0xFF & countBytes[0]) << 8) + (0xFF & countBytes[1]);
    // Caps the sent count at the entries that fit, so a 41-byte packet yields (41 - 9) / 8 = 4
    // entries even if it claims more.
    count = Math.min(count, (packet.length - 9) / 8);
    DatabaseManager databaseManager = new DatabaseManager(ObandApplication.getInstance());
    String userId = PrefUtils.getString(ObandApplication.getInstance(), "currentuserid");
    int yearOffset = 0x3F & dateBits >> 9;
    int startYear = yearOffset + 2000;
    for (int index = 0; index < count; index++)
    {
      byte[] entry = new byte[8];
      System.arraycopy(packet, 8 * index + 9, entry, 0, entry.length);
      long value = (long)(entry[0] & 0xFF) << 56 | (entry[1] & 0xFFL) << 48 | (entry[2] & 0xFFL) << 40 | (entry[3] & 0xFFL) << 32 | (long)(entry[4] & 0xFF) << 24 | (long)(entry[5] & 0xFF) << 16 | (entry[6] & 0xFFL) << 8 | entry[7] & 0xFF;
      // Calories sit in bits 16 to 34 and steps in bits 39 to 50; the low 16 bits are only logged,
      // as distance.
      int calories = (int)(0x7FFFFL & value >> 16);
      int step = (int)(0xFFFL & value >> 39);
      // offset in quarter hours from the start date
      int offset = (int)(0x7FFL & value >> 53);
      // offset % 96 is the quarter within its day and offset / 96 the whole days added below, so
      // offset 100 gives day 1 after the start date, quarter 4, hour 1.
      int hour = offset % 96 * 15 / 60;
      AppLog.debug(TAG, "calory:" + calories + " offset:" + offset + " distance " + (0xFFFFL & value));
      SimpleDate simpleDate = addDays(startYear, startMonth, startDay, offset / 96);
      int year = simpleDate.year;
      int month = simpleDate.month;
      int day = simpleDate.day;
      SportItem sportItem = new SportItem();
      // Raw calories divided by 1000 and kept as text, so 2500 becomes 2.5 and 2000 becomes 2.0.
      String calory = String.valueOf(calories / 1000.0D);
      sportItem.setCalorie(calory);
      sportItem.setHour(hour);
      StringBuilder strTime;
       strTime = new StringBuilder().append(year).append("-");
      if(month < 10){
    	  strTime.append("0"+month+"");
      }else strTime.append(month+"");
      strTime.append("-");
      if(day < 10){
    	  strTime.append("0"+day+"");
      }else strTime.append(day+"");
      sportItem.setItemDate(HexUtils.parseDate(strTime.toString(), "yyyy-MM-dd"));
      sportItem.setStepCount(step);
      sportItem.setUserId(userId);
      databaseManager.upsertSportItem(sportItem);
    }
  }

  /**
   * Creation is guarded by the CommandQueue class monitor. The first call must run on a thread
   * with a Looper, because the manager's handler binds to that thread and handles every frame
   * there.
   */
  public static SleepSyncManager getInstance()
  {
    if (instance == null)
      synchronized (CommandQueue.class)
      {
        if (instance == null)
          instance = new SleepSyncManager();
      }
    return instance;
  }

  /**
   * Each mode index equal to the current mode posts a success DeviceEvent of its own type (10 to
   * 15, 21 or 22), but only if the frame passes checkCrc. When several indices match, each one
   * posts.
   */
  static void postAckEvents(SleepSyncManager manager, byte[] frame)
  {
    // Read once: the events below start the next write, which changes the mode meanwhile.
    int mode = ObandApplication.getMode();
    if (GattDevice.getInstance(ObandApplication.getInstance()).timeIndex == mode && ByteUtils.checkCrc(frame))
    {
      DeviceEvent event = new DeviceEvent();
      event.setType(10);
      event.setSuccess(true);
      EventBus.getDefault().post(event);
    }
    if (GattDevice.getInstance(ObandApplication.getInstance()).alarmIndex == mode && ByteUtils.checkCrc(frame))
    {
      DeviceEvent event = new DeviceEvent();
      event.setType(11);
      event.setSuccess(true);
      EventBus.getDefault().post(event);
    }
    if (GattDevice.getInstance(ObandApplication.getInstance()).callIndex == mode && ByteUtils.checkCrc(frame))
    {
      DeviceEvent event = new DeviceEvent();
      event.setType(12);
      event.setSuccess(true);
      EventBus.getDefault().post(event);
    }
    if (GattDevice.getInstance(ObandApplication.getInstance()).sportIndex == mode && ByteUtils.checkCrc(frame))
    {
      DeviceEvent event = new DeviceEvent();
      event.setType(13);
      event.setSuccess(true);
      EventBus.getDefault().post(event);
    }
    if (GattDevice.getInstance(ObandApplication.getInstance()).profileIndex == mode && ByteUtils.checkCrc(frame))
    {
      DeviceEvent event = new DeviceEvent();
      event.setType(14);
      event.setSuccess(true);
      EventBus.getDefault().post(event);
    }
    if (GattDevice.getInstance(ObandApplication.getInstance()).syncIndex == mode && ByteUtils.checkCrc(frame))
    {
      DeviceEvent event = new DeviceEvent();
      event.setType(15);
      event.setSuccess(true);
      EventBus.getDefault().post(event);
    }
    if (GattDevice.getInstance(ObandApplication.getInstance()).sportRemindIndex == mode && ByteUtils.checkCrc(frame))
    {
      DeviceEvent event = new DeviceEvent();
      event.setType(21);
      event.setSuccess(true);
      EventBus.getDefault().post(event);
    }
    if (GattDevice.getInstance(ObandApplication.getInstance()).sleepIndex == mode && ByteUtils.checkCrc(frame))
    {
      DeviceEvent event = new DeviceEvent();
      event.setType(22);
      event.setSuccess(true);
      EventBus.getDefault().post(event);
    }
  }

  /**
   * Needs at least 5 bytes. Branches that read past offset 4 check the length first, except
   * command 12, which catches the failed copy. Commands are tested with separate ifs.
   */
  static void handlePacket(SleepSyncManager manager, byte[] packet)
  {
    if (packet != null && packet.length >= 5)
    {
      int group = ByteUtils.toInt(new byte[] { packet[0] });
      int command = ByteUtils.toInt(new byte[] { packet[2] });
      byte[] header = { packet[3], packet[4] };
      switch (group)
      {
      case 1:
        if (command == ObandO2Device.TYPE_ALARM && packet.length >= 7)
        {
          byte[] settingBytes = new byte[2];
          System.arraycopy(packet, 5, settingBytes, 0, settingBytes.length);
          DeviceEvent event = new DeviceEvent();
          event.setType(23);
          event.setValue(settingBytes[0]);
          event.setExtra(settingBytes[1]);
          EventBus.getDefault().post(event);
        }
        break;
      case 3:
      {
        // Group 3 reads byte 5, so shorter packets are dropped.
        if (packet.length < 6)
          break;
        int value = ByteUtils.toInt(new byte[] { packet[5] });
        if (command == ObandO2Device.TYPE_SLEEP)
        {
          DeviceEvent event = new DeviceEvent();
          event.setType(8);
          // Uses the handler message's what code once one is recorded, otherwise the value byte.
          if (manager.lastCommand != -1)
            event.setValue(manager.lastCommand);
          else
            event.setValue(value);
          EventBus.getDefault().post(event);
        }
        if (command == ObandO2Device.LEVEL_HIGH)
        {
          DeviceEvent event = new DeviceEvent();
          event.setType(9);
          event.setValue(value);
          EventBus.getDefault().post(event);
        }
        break;
      }
      case 5:
        if (command == 7)
        {
          DeviceEvent event = new DeviceEvent();
          event.setType(16);
          EventBus.getDefault().post(event);
          new DatabaseManager(ObandApplication.getInstance());
          manager.pendingItems.clear();
          manager.cachedItems.clear();
          manager.syncedItems.clear();
        }
        if (command == 8)
        {
          DeviceEvent event = new DeviceEvent();
          event.setType(17);
          event.setExtra(0);
          EventBus.getDefault().post(event);
          // With no open interval, the next sleep entry starts a fresh item instead of extending
          // this one.
          manager.currentSleep = null;
        }
        if (command == 3 && packet.length >= 9)
        {
          DeviceEvent event = new DeviceEvent();
          byte[] countBytes = new byte[2];
          System.arraycopy(packet, 7, countBytes, 0, countBytes.length);
          int high = (0xFF & countBytes[0]) << 8;
          // The event value is the entry count as sent, before it is capped below.
          event.setValue(high + (0xFF & countBytes[1]));
          event.setType(18);
          EventBus.getDefault().post(event);
          DebugLog.log("sleep:" + HexUtils.toHexString(packet));
          // date: 6 bits year since 2000, 4 bits month, 5 bits day
          byte[] dateBytes = new byte[2];
          System.arraycopy(packet, 5, dateBytes, 0, dateBytes.length);
          int dateHigh = (0xFF & dateBytes[0]) << 8;
          int dateBits = dateHigh + (0xFF & dateBytes[1]);
          int startDay = 0x1F & dateBits;
          int startMonth = 0xF & dateBits >> 5;
          byte[] entryCountBytes = new byte[2];
          System.arraycopy(packet, 7, entryCountBytes, 0, entryCountBytes.length);
          int count = ((0xFF & entryCountBytes[0]) << 8) + (0xFF & entryCountBytes[1]);
          // Each entry is 4 bytes: a big-endian absolute minute from the start date, then a status
          // word. A 25-byte packet yields (25 - 9) / 4 = 4 entries.
          count = Math.min(count, (packet.length - 9) / 4);
          DatabaseManager databaseManager = new DatabaseManager(ObandApplication.getInstance());
          String userId = PrefUtils.getString(ObandApplication.getInstance(), "currentuserid");
          int startYear = (0x3F & dateBits >> 9) + 2000;
          for (int index = 0; index < count; index++)
          {
            byte[] entry = new byte[4];
            System.arraycopy(packet, index * 4 + 9, entry, 0, entry.length);
            byte[] minuteBytes = new byte[2];
            System.arraycopy(entry, 0, minuteBytes, 0, minuteBytes.length);
            int minute = ((0xFF & minuteBytes[0]) << 8) + (0xFF & minuteBytes[1]);
            byte[] statusBytes = new byte[2];
            System.arraycopy(entry, 2, statusBytes, 0, statusBytes.length);
            int status = ((0xFF & statusBytes[0]) << 8) + (0xFF & statusBytes[1]);
            AppLog.debug(TAG, "minute:" + minute + "status:" + status);
            DebugLog.log("sleep_item" + startYear + "-" + startMonth + "-" + startDay + ">>" + minute + " status:" + status);
            // device status 1, 2, 3 maps to sleep value 0, 1, -1
            if (status == 1)
              status = 0;
            else if (status == 2)
              status = 1;
            else if (status == 3)
              status = -1;
            // Whole days past the start date: minute 1500 is day 1, at minute 60 of that day.
            int dayOffset = minute / 1440;
            // Status -1 only blocks opening an item when none is open; once an item is open, a -1
            // entry can still start its own item below.
            if (status != -1 && manager.currentSleep == null)
            {
              if (dayOffset > 0)
              {
                SimpleDate simpleDate = manager.addDays(startYear, startMonth, startDay, dayOffset);
                manager.currentSleep = createSleepItem(simpleDate.year, simpleDate.month, simpleDate.day, minute % 1440, minute, status, userId);
              }
              else
                manager.currentSleep = createSleepItem(startYear, startMonth, startDay, minute % 1440, minute, status, userId);
            }
            if (manager.currentSleep != null)
            {
              // Entries at minute 1440 or below skip to the status-change check at the end.
              if (minute - 1440 > 0)
              {
                // Taken when at least a full day separates this entry from the item's end. With
                // end 100 and minute 3000, the loop closes days 0 and 1 at 1440 and opens day 2 at
                // minute 0; that piece is then stored ending at 120.
                if ((minute - manager.currentSleep.getEndMinutes()) / 1440 > 0)
                {
                  // split the running item at each midnight it crosses, from the day it runs on
                  for (int dayIndex = manager.currentSleep.getEndMinutes() / 1440 + 1; dayIndex <= dayOffset; dayIndex++)
                  {
                    manager.currentSleep.setEndMinutes(1440);
                    databaseManager.insertSleepItem(manager.currentSleep);
                    SimpleDate simpleDate = manager.addDays(startYear, startMonth, startDay, dayIndex);
                    manager.currentSleep = createSleepItem(simpleDate.year, simpleDate.month, simpleDate.day, 0, 0, manager.currentSleep.getSleepValue(), userId);
                  }
                  // The last piece ends at this entry's minute of day, then the item runs on from
                  // there with endMinutes back at the absolute minute. This entry's status does not
                  // open a new item.
                  manager.currentSleep.setEndMinutes(minute % 1440);
                  databaseManager.insertSleepItem(manager.currentSleep);
                  manager.currentSleep.setStartMinutes(minute % 1440);
                  manager.currentSleep.setEndMinutes(minute);
                  continue;
                }
                // Less than a day apart but on different days: end 1400 and minute 1500 differ by
                // 100 minutes yet fall on days 0 and 1.
                if (minute / 1440 - manager.currentSleep.getEndMinutes() / 1440 > 0)
                {
                  // One midnight was crossed: close at 1440, store a filler item from minute 0
                  // with the old value, then start a new item with this status.
                  manager.currentSleep.setEndMinutes(1440);
                  databaseManager.insertSleepItem(manager.currentSleep);
                  SimpleDate simpleDate = manager.addDays(startYear, startMonth, startDay, dayOffset);
                  databaseManager.insertSleepItem(createSleepItem(simpleDate.year, simpleDate.month, simpleDate.day, 0, minute % 1440, manager.currentSleep.getSleepValue(), userId));
                  // Opened even when the status matches the old value or is -1.
                  manager.currentSleep = createSleepItem(simpleDate.year, simpleDate.month, simpleDate.day, minute % 1440, minute, status, userId);
                }
                else
                {
                  // Past the first day and on the same day as the item's end, every entry closes
                  // the item and opens a new one, whether or not its status changed.
                  manager.currentSleep.setEndMinutes(minute % 1440);
                  databaseManager.insertSleepItem(manager.currentSleep);
                  SimpleDate simpleDate = manager.addDays(startYear, startMonth, startDay, dayOffset);
                  manager.currentSleep = createSleepItem(simpleDate.year, simpleDate.month, simpleDate.day, minute % 1440, minute, status, userId);
                }
              }
              else if (status != manager.currentSleep.getSleepValue())
              {
                // Within the first 1440 minutes a new item starts only on a status change; an
                // unchanged status leaves the item, endMinutes included, as it was.
                manager.currentSleep.setEndMinutes(minute % 1440);
                databaseManager.insertSleepItem(manager.currentSleep);
                SimpleDate simpleDate = manager.addDays(startYear, startMonth, startDay, dayOffset);
                manager.currentSleep = createSleepItem(simpleDate.year, simpleDate.month, simpleDate.day, minute % 1440, minute, status, userId);
              }
            }
          }
        }
        if (command == 2 && packet.length >= 9)
        {
          DeviceEvent event = new DeviceEvent();
          event.setType(19);
          byte[] countBytes = new byte[2];
          System.arraycopy(packet, 7, countBytes, 0, countBytes.length);
          int high = (0xFF & countBytes[0]) << 8;
          event.setValue(high + (0xFF & countBytes[1]));
          EventBus.getDefault().post(event);
          // Type 19 carries the sent entry count; parseSportData stores the entries themselves.
          manager.parseSportData(packet);
        }
        if (command == 12)
        {
          // Bytes 5-8 hold a packed date and bytes 9-12 a big-endian value. In a shorter packet,
          // the copy that does not fit leaves its array all zero, and the event is still posted.
          byte[] dateBytes = new byte[4];
          byte[] valueBytes = new byte[4];
          try
          {
            System.arraycopy(packet, 5, dateBytes, 0, dateBytes.length);
            System.arraycopy(packet, dateBytes.length + 5, valueBytes, 0, valueBytes.length);
          }
          catch (Exception exception)
          {
            AppLog.error(TAG, "");
          }
          // The year offset is in bits 26 to 31, the month in bits 22 to 25 and the day in bits 17
          // to 21.
          int dateBits = ((0xFF & dateBytes[0]) << 24) + ((0xFF & dateBytes[1]) << 16) + ((0xFF & dateBytes[2]) << 8) + (0xFF & dateBytes[3]);
          int value = ((0xFF & valueBytes[0]) << 24) + ((0xFF & valueBytes[1]) << 16) + ((0xFF & valueBytes[2]) << 8) + (0xFF & valueBytes[3]);
          Calendar calendar = Calendar.getInstance();
          calendar.setTime(new Date());
          int year = calendar.get(Calendar.YEAR) - 2000;
          // Calendar.MONTH counts from 0, so 1 is added to compare with a 1-based month.
          byte month = (byte)(calendar.get(Calendar.MONTH) + 1);
          byte day = (byte)calendar.get(Calendar.DAY_OF_MONTH);
          DeviceEvent event = new DeviceEvent();
          // the value only counts when it belongs to today
          if ((0x3F & dateBits >> 26) == year && (0xF & dateBits >> 22) == month && (0x1F & dateBits >> 17) == day)
            event.setValue(value);
          event.setType(20);
          EventBus.getDefault().post(event);
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * Frames reach the manager as messages to this handler, each carrying the frame in obj and a
   * command code in what.
   */
  public final Handler getHandler()
  {
    return this.handler;
  }
}
