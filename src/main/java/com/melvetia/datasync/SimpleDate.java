/*
 * Mutable year, month and day returned by SleepSyncManager.addDays, together with the manager that
 * built it.
 */
package com.melvetia.datasync;

final class SimpleDate
{
  int day;
  int month;
  final SleepSyncManager owner;
  int year;

  public SimpleDate(SleepSyncManager owner, int year, int month, int day)
  {
    this.owner = owner;
    this.year = year;
    this.month = month;
    this.day = day;
  }
}
