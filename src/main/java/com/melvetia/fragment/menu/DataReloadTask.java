/*
 * Redraws every home panel: the sport views and rings, the sport, sleep and diet week bars and
 * charts, the month charts for currentMonth and currentYear, and the friend rank.
 */
package com.melvetia.fragment.menu;

/** Redraws every panel from the statistics just read back from the database. */
final class DataReloadTask implements Runnable {

	final MainFragment owner;

	DataReloadTask(MainFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// A null sportProgressBar means the views don't exist yet.
		if (owner.sportProgressBar == null) {
			return;
		}
		owner.updateSportViews();
		owner.resetProgress();
		owner.updateSportWeek();
		owner.updateSportChart();
		owner.updateSleepWeek();
		owner.updateSleepChart();
		owner.updateDietWeek();
		owner.updateDietChart();
		owner.showMonth(owner.currentMonth, owner.currentYear);
		owner.buildLineChartValues(owner.currentMonth, owner.currentYear);
		owner.buildBarValues(owner.currentMonth, owner.currentYear);
		owner.setupLineCharts();
		owner.updateFriendRank();
	}
}
