/*
 * Pulls the last week of sport, sleep and diet detail records from the server and stores each
 * day's server records only where the local database has none for that day, as one chain of
 * asynchronous steps on a single shared instance. startSync requests sports; onSportsDetailSplit
 * stores them and requests sleep; onSleepDetailSplit stores sleep and requests diet;
 * onDietDetailSplit stores diet, starts an UploadThread for unsent sleep items and reports to the
 * callback. The callback and user set in startSync are shared by every step. An error reply at any
 * step calls callback.onError and ends the chain.
 */
package com.melvetia.sync;

import android.content.Context;

import com.melvetia.base.BaseSync;
import com.melvetia.base.FragmentCallback;
import com.melvetia.bean.DietItem;
import com.melvetia.bean.RspDietDetailSplitEntity;
import com.melvetia.bean.RspSleepDetailSplitEntity;
import com.melvetia.bean.RspSportsDetailSplitEntity;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SportItem;
import com.melvetia.context.AppLog;
import com.melvetia.datasync.upload.DietItemUploader;
import com.melvetia.datasync.upload.SleepItemUploader;
import com.melvetia.datasync.upload.SportItemUploader;
import com.melvetia.listener.health.DietDetailSplitListener;
import com.melvetia.listener.health.SleepDetailSplitListener;
import com.melvetia.listener.health.SportsDetailSplitListener;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 详情同步
 * 
 */
public final class DetailSync extends BaseSync implements
		DietDetailSplitListener, SleepDetailSplitListener,
		SportsDetailSplitListener {

	private static DetailSync instance;

	/**
	 * Creates the single instance lazily; only the context of the first call is kept, and contexts
	 * passed later are ignored.
	 */
	public static synchronized DetailSync getInstance(Context context) {
		if (instance == null) {
			instance = new DetailSync(context);
		}
		return instance;
	}

	/**
	 * The fetchers are created in the step that first needs them and reused on later runs, since
	 * the instance lives on.
	 */
	private SportItemUploader sportFetcher;

	private DietItemUploader dietFetcher;

	private SleepItemUploader sleepFetcher;

	private DetailSync(Context context) {
		super(context);
	}

	/**
	 * 同步饮食详情<br>
	 * 把当前的日期+后六天的数据全拉下来<br>
	 * 然后进行去重
	 */
	public final void startSync(FragmentCallback callback) {
		// The callback is stored for the later steps, which all report through it, and readUser
		// runs before any step reads userId.
		this.callback = callback;
		readUser();

		// The chain starts with sports, not diet, and the sports reply is handled in
		// onSportsDetailSplit.
		if (sportFetcher == null)
			sportFetcher = new SportItemUploader(context);

		// Range sent to the server: begin is six days before today, and end is the current
		// moment.
		Date endTime = new Date();
		Date beginDate = HexUtils
				.getDateDaysBefore(HexUtils.dateFormat.format(new Date()), 6);
		sportFetcher.fetch(
				PrefUtils.getString(this.context, "currentaccount"),
				beginDate, endTime, this);
	}

	@Override
	public void onDietDetailSplit(RspDietDetailSplitEntity result) {
		AppLog.debug("jason_log", "get diet callback");
		if (!isError(result)) {
			String nowDate = HexUtils.formatDate(new Date(), "yyyy-MM-dd");
			Date startDate = HexUtils.getDateDaysBefore(nowDate, 7);
			Date tempDate = null;
			// With a seven-list reply, i=0 is six days ago and i=6 is today, matching the
			// six-days-back range asked for in onSleepDetailSplit; more lists would run past
			// today.
			List<List<DietItem>> datas = result.getResult();
			for (int i = 0; i < datas.size(); i++) {
				if (i == 0) {
					// Day i is the start of the day after startDate plus i days: list i of the
					// reply is the day today-6+i.
					tempDate = HexUtils.getNextDay(HexUtils.formatDate(
							startDate, "yyyy-MM-dd"));
				} else {
					tempDate = HexUtils.getNextDay(HexUtils.formatDate(
							tempDate, "yyyy-MM-dd"));
				}

				List<DietItem> items = databaseManager.getDietItems(tempDate,
						userId);
				// A day is filled from the server only when the local store has nothing for it, so
				// locally held days are kept and re-running adds nothing to a day already stored.
				if (items == null || items.size() == 0) {
					if (datas.get(i) != null && datas.get(i).size() > 0) {
						for (int j = 0; j < datas.get(i).size(); j++) {
							databaseManager.addDietItem(datas.get(i).get(j));
						}
					}
				}
			}
			// The upload runs on its own thread and is not awaited, so onResult is called at once,
			// possibly before the sleep upload ends.
			UploadThread upload = new UploadThread(this);
			upload.start();
			// Last step of the chain and the only place the detail sync reports success, under the
			// key "rspdetailsplit".
			callback.onResult(result, "rspdetailsplit");
		} else {
			callback.onError();
		}
	}

	/**
	 * Server days are saved only if both local queries are empty: range 720 to 1440 on date and
	 * range 0 to 720 on tempDate. On success this object is then passed as listener to
	 * dietFetcher.fetch; on error only onError runs.
	 */
	@Override
	public void onSleepDetailSplit(RspSleepDetailSplitEntity result) {
		AppLog.debug("jason_log", "get sleep callback");
		if (!isError(result)) {
			String nowDate = HexUtils.formatDate(new Date(), "yyyy-MM-dd");
			// date starts seven days back and each pass moves it on one day, so for i=0 date is
			// six days ago and tempDate seven days ago, and for i=6 date is today and tempDate
			// yesterday.
			Date date = HexUtils.getDateDaysBefore(nowDate, 7);
			Date tempDate = null;
			List<List<SleepItem>> datas = result.getResult();
			for (int i = 0; i < datas.size(); i++) {
				if (i == 0) {
					// tempDate keeps the day before, and date moves on to the next day.
					tempDate = date;
					date = HexUtils.getNextDay(HexUtils.formatDate(date,
							"yyyy-MM-dd"));
				} else {
					tempDate = date;
					date = HexUtils.getNextDay(HexUtils.formatDate(date,
							"yyyy-MM-dd"));
				}

				// The two local ranges are merged only to test whether the day is empty; the
				// merged list itself is not stored.
				List<SleepItem> items = new ArrayList<SleepItem>();
				List<SleepItem> eveningItems = databaseManager.getSleepItemsInRange(date,
						720, 1440, userId);
				List<SleepItem> morningItems = databaseManager.getSleepItemsInRange(
						tempDate, 0, 720, userId);

				if (eveningItems != null && eveningItems.size() > 0) {
					items.addAll(eveningItems);
				}

				if (morningItems != null && morningItems.size() > 0) {
					items.addAll(morningItems);
				}

				if (items.size() == 0) {
					if (datas.get(i) != null && datas.get(i).size() > 0) {
						for (int j = 0; j < datas.get(i).size(); j++) {
							databaseManager
									.saveServerSleepItem(datas.get(i).get(j));
						}
					}
				}
			}
			if (dietFetcher == null)
				dietFetcher = new DietItemUploader(this.context);

			// Diet is asked for from six days before today up to now, the same range as sports.
			Date endTime = new Date();
			Date beginDate = HexUtils
					.getDateDaysBefore(HexUtils.dateFormat.format(new Date()), 6);
			dietFetcher.fetch(
					PrefUtils.getString(this.context, "currentaccount"),
					beginDate, endTime, this);
		} else {
			callback.onError();
		}
	}

	/**
	 * Uses the same store-only-if-empty rule as diet, checked with getSportItems for the day. On
	 * success this object is then passed as listener to sleepFetcher.fetch.
	 */
	@Override
	public void onSportsDetailSplit(RspSportsDetailSplitEntity result) {
		AppLog.debug("jason_log", "get sport callback");
		if (!isError(result)) {
			String nowDate = HexUtils.formatDate(new Date(), "yyyy-MM-dd");
			Date startDate = HexUtils.getDateDaysBefore(nowDate, 7);
			System.out.println(HexUtils.formatDate(startDate, "yyyy-MM-dd"));
			Date tempDate = null;
			List<List<SportItem>> datas = result.getResult();
			for (int i = 0; i < datas.size(); i++) {
				if (i == 0) {
					tempDate = HexUtils.getNextDay(HexUtils.formatDate(
							startDate, "yyyy-MM-dd"));
				} else {
					tempDate = HexUtils.getNextDay(HexUtils.formatDate(
							tempDate, "yyyy-MM-dd"));
				}

				List<SportItem> items = databaseManager.getSportItems(tempDate,
						userId);
				if (items == null || items.size() == 0) {
					if (datas.get(i) != null && datas.get(i).size() > 0) {
						for (int j = 0; j < datas.get(i).size(); j++) {
							databaseManager.addSportItem(datas.get(i).get(j));
						}
					}
				}
			}

			// The sleep fetcher is made once and kept, like the other two.
			if (sleepFetcher == null) {
				sleepFetcher = new SleepItemUploader(this.context);
			}

			// today is formatted and parsed back, so the end of the sleep range is today's date as
			// parseDate reads that string, not the current moment; the range begins seven days
			// back, one day further than sports and diet, and onSleepDetailSplit reads the morning
			// range of that seventh day.
			String today = HexUtils.dateFormat.format(new Date());
			Date date = HexUtils.parseDate(today);
			Date beginDate = HexUtils.getDateDaysBefore(
					HexUtils.dateFormat.format(date), 7);
			sleepFetcher.fetch(
					PrefUtils.getString(this.context, "currentaccount"),
					beginDate, date, this);
		} else {
			callback.onError();
		}
	}
}
