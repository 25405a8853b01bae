/*
 * Hosts the app's main screen: three radio buttons swap tab fragments from one pager adapter into
 * a single frame, and creation starts the device service, the command queue threads and the
 * notification listener service. Startup sync is chained through onResult: when the stored
 * firstopen value is "1" a detail sync runs first, and its "rspdetailsplit" reply starts a friend
 * sync. The "friendinfo" reply then asks for friend requests, and the "friendrequestcount" reply
 * updates the badge and posts a closing SyncEvent. The syncing flag, set by SyncEvent 11 and
 * cleared by the other sync starts, picks type 18 or 15 for that closing event. EventBus events
 * also drive the guide overlay, refreshes and closing, and each touch goes to the static
 * touchListeners first.
 */
package com.melvetia.fiiapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.base.FragmentCallback;
import com.melvetia.bean.FriendRequestData;
import com.melvetia.context.AppLog;
import com.melvetia.device.CommandQueue;
import com.melvetia.device.DeviceManager;
import com.melvetia.event.DeviceEvent;
import com.melvetia.event.SyncEvent;
import com.melvetia.network.NetworkUtils;
import com.melvetia.services.ObandNotificationListenerService;
import com.melvetia.sync.DetailSync;
import com.melvetia.sync.FriendSync;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, FragmentCallback, ActivityCallback {
    private RadioButton friendsButton;
    private FrameLayout contentFrame;
    private TextView newsText;
    private AnimationDrawable guideAnimation;
    /**
     * Height in pixels of the window's visible display frame, written in onCreate and readable
     * from any class through this static field.
     */
    public static int displayHeight;
    private Fragment currentFragment;
    protected BluetoothManager bluetoothManager;
    protected BluetoothAdapter bluetoothAdapter;
    /**
     * Shared across the process; dispatchTouchEvent calls every entry, in list order, before
     * normal dispatch. The 10 is only an initial capacity.
     */
    public static ArrayList<MainActivityCallback> touchListeners = new ArrayList<MainActivityCallback>(10);
    int tabIndex = 0;
    RadioButton homeButton;
    private RadioButton settingButton;
    /**
     * True only while a friend sync started by SyncEvent 11 runs; onResult reads it to pick the
     * closing event type.
     */
    private boolean syncing = false;
    private View upGuideView;

    Handler uiHandler = new MainHandler(this);

    @Override
    public void onResult(Object data, String flag) {
        // Only the flags "friendrequestcount", "friendinfo" and "rspdetailsplit" are acted on. flag must not be
        // null, since equals is called on it.
        if (flag.equals("friendrequestcount")) {
            // Any other data type here throws ClassCastException. A null frdata skips the badge
            // but still reaches the event post below.
            FriendRequestData frdata = (FriendRequestData) data;
            if (frdata == null) {
            } else {
                // For example, three queued requests show "+3" and store "3" under
                // receivemessagecount; a null or empty list removes that key and hides the badge.
                if (frdata.getResult().getQueryList() != null && frdata.getResult().getQueryList().size() > 0) {
                    newsText.setVisibility(View.VISIBLE);
                    newsText.setText("+" + frdata.getResult().getQueryList().size());
                    PrefUtils.putString(context, "receivemessagecount", frdata.getResult().getQueryList().size() + "");
                } else {
                    PrefUtils.remove(context, "receivemessagecount");
                    newsText.setVisibility(View.INVISIBLE);
                }
            }

            // Outside a SyncEvent-11 refresh the progress dialog is dismissed and type 15 posted;
            // during one, type 18 is posted and the dialog is left alone.
            if (syncing == false) {
                dismissProgressDialog();
                SyncEvent event = new SyncEvent();
                event.setType(15);
                EventBus.getDefault().post(event);
            } else {
                SyncEvent event = new SyncEvent();
                event.setType(18);
                EventBus.getDefault().post(event);
            }
        }
        // The friend list is in: ask for the friend requests, answered as "friendrequestcount".
        if (flag.equals("friendinfo")) {
            FriendSync.getInstance(context).finishFriendSync(this);
        }
        // Clearing syncing here makes this chain end with type 15 once the friend sync answers.
        if (flag.equals("rspdetailsplit")) {
            syncing = false;
            FriendSync friendSync = FriendSync.getInstance(context);
            friendSync.startSync(MainActivity.this);
        }
    }

    private FragmentPagerAdapter pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());

    @Override
    public void onError() {
        dismissProgressDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        startService(new Intent(this, DeviceManager.class));

        super.onCreate(savedInstanceState);
        // The fragment setup below uses contentFrame, which is assigned in initViews.
        setContentLayout(R.layout.base, this);
        CommandQueue.getInstance().setRunning(true);
        CommandQueue.getInstance().startThreads();

        // Unregistered first thing in onDestroy, so the onEvent methods only run while the
        // activity exists.
        EventBus.getDefault().register(this);
        setTitleBarVisibility(View.GONE);
        setLeftButtonVisibility(View.GONE);

        // Items are keyed by radio button id rather than a page index, so the home button id
        // selects the first tab; finishUpdate commits the fragment transaction that
        // instantiateItem and setPrimaryItem begin.
        currentFragment = (Fragment) pagerAdapter.instantiateItem(contentFrame, R.id.tb_home_button);
        pagerAdapter.setPrimaryItem(contentFrame, 0, currentFragment);
        pagerAdapter.finishUpdate(contentFrame);

        Intent listenerIntent = new Intent(this, ObandNotificationListenerService.class);
        startService(listenerIntent);

        Rect visibleFrame = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        displayHeight = visibleFrame.height();
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Only a stored "1" shows the progress dialog and starts the detail sync; otherwise a
        // friend sync starts without a dialog, and offline no sync starts at all.
        String firstopen = PrefUtils.getString(MainActivity.this, "firstopen");
        if ("1".equals(firstopen)) {
            String info = getResources().getString(R.string.asyremotedatatxt);
            showProgressDialog(info);
            DetailSync detailSync = DetailSync.getInstance(context);
            detailSync.startSync(MainActivity.this);
        } else {
            if (NetworkUtils.isNetworkAvailable(context)) {
                // do friend list sync
                syncing = false;
                FriendSync friendSync = FriendSync.getInstance(context);
                friendSync.startSync(MainActivity.this);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        currentFragment.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void initViews() {
        upGuideView = findViewById(R.id.viewstub_up);
        homeButton = (RadioButton)findViewById(R.id.tb_home_button);
        settingButton=(RadioButton)findViewById(R.id.tb_setting_button);
        friendsButton = (RadioButton)findViewById(R.id.tb_friends_button);
		contentFrame = (FrameLayout)findViewById(R.id.base_frame);
		newsText = (TextView)findViewById(R.id.tv_news);
		// One listener serves all three buttons, so onCheckedChanged gets both the button losing
		// its check and the one gaining it.
		homeButton.setOnCheckedChangeListener(this);
        settingButton.setOnCheckedChangeListener(this);
        friendsButton.setOnCheckedChangeListener(this);
        
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts. Choosing the settings tab also posts SyncEvent 0.
		if(isChecked){
			currentFragment = (Fragment)pagerAdapter.instantiateItem(contentFrame, buttonView.getId());
		    pagerAdapter.setPrimaryItem(contentFrame,0, currentFragment);
            pagerAdapter.finishUpdate(contentFrame);
            if(buttonView.getId()==R.id.tb_setting_button){

                SyncEvent event = new SyncEvent();
                event.setType(0);
                EventBus.getDefault().post(event);
            }
        }
        
	}

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        CommandQueue.getInstance().shutdown();
        if (bluetoothManager != null) {
            bluetoothManager = null;
        }
        if (bluetoothAdapter != null) {
            bluetoothAdapter = null;
        }
        // The application's pending messages are dropped when the main screen is destroyed.
        Queue<String> pendingmessages = ObandApplication.getPendingMessages();
        if (pendingmessages != null) {
            pendingmessages.clear();
        }
        super.onDestroy();
    }

    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long now = System.currentTimeMillis();
                // a second back press within two seconds exits the app
                if (now - lastBackPressTime > (2 * 1000)) {
                    lastBackPressTime = now;
                    ToastUtils.show(R.string.toast_exit_txt);
                } else {
                    finish();
                    System.exit(0);
                }
                break;
        }

        // super.onKeyDown is never called, and false is returned for every key, back included.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onEvent(SyncEvent ev) {

        final int actionId = ev.getType();
        if (actionId == 1) {
            AppLog.debug("alex_log", "mainactivity onEvent sync then update");
            // EventBus calls onEvent on the posting thread, so the refresh is moved onto the UI
            // thread.
            runOnUiThread(new AfterSyncUpdateRunnable(this));
        }
        if (actionId == 6) {
            final String showtips = "demo-main-activity";
            // Type 6 comes from the guide screen's finish. The animation starts only if RoboDemo
            // has not recorded never-show-again for this key, and that check runs before the new
            // choice below is written.
            if (!com.octo.android.robodemo.RoboDemo.isNeverShowAgain(this, showtips)) {
                upGuideView.setVisibility(View.VISIBLE);
                ImageView imgupframe = (ImageView) upGuideView.findViewById(R.id.img_guide_up);
                imgupframe.setBackgroundResource(R.anim.main_frame_up);
                guideAnimation = (AnimationDrawable) imgupframe.getBackground();
                guideAnimation.start();
            }
            final boolean flag = ev.getFlag();
            // A true flag stores the key in the "default" preferences and false removes it; commit
            // writes synchronously.
            final SharedPreferences.Editor editor = getSharedPreferences("default", MODE_PRIVATE).edit();
            if (flag) {
                editor.putBoolean(showtips, true);
            } else {
                editor.remove(showtips);
            }
            editor.commit();
        }
        if (actionId == 7) {
            upGuideView.setVisibility(View.INVISIBLE);
        }
        if (actionId == 11) {
            syncing = true;
            FriendSync friendSync = FriendSync.getInstance(context);
            friendSync.startSync(MainActivity.this);
        }
        if (actionId == 12) {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        MainActivityCallback callback;
        // The update clause calls each listener right after it is fetched, so every entry sees the
        // event before the activity dispatches it.
        for (Iterator<MainActivityCallback> i = MainActivity.touchListeners.iterator(); i.hasNext(); callback.onDispatchTouchEvent(ev)) {
            callback = i.next();
        }

        return super.dispatchTouchEvent(ev);
    }

    public void onEvent(DeviceEvent ev) {
        if (ev.getType() == 3) {
            // Device event 3 becomes message 11 for uiHandler instead of being handled on the
            // posting thread.
            uiHandler.sendEmptyMessage(11);
        }
    }

}
