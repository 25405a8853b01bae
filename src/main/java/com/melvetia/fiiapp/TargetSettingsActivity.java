/*
 * Lets the user edit a daily step target, a stride length and a daily calorie target, with the
 * form pre-filled from the latest stored settings and the user record. On confirm, onClick reads
 * the fields and decides for each record whether to insert a new setting or update today's.
 * Online, it starts a chain of calls: the sport upload, then onSportSettingSaved, then
 * saveSettings for the diet upload, then onDietSettingSaved, which stores both records locally.
 * Offline, saveSettings stores both at once. The mode fields and the setting fields carry state
 * from onClick into these callbacks, and each confirm also sends the step target to the GattDevice
 * instance.
 */
package com.melvetia.fiiapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.bean.DietSetting;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.bean.SportSetting;
import com.melvetia.bean.User;
import com.melvetia.context.AppLog;
import com.melvetia.datasync.upload.SettingFetcher;
import com.melvetia.device.GattDevice;
import com.melvetia.event.SyncEvent;
import com.melvetia.listener.settings.DietSettingSavedListener;
import com.melvetia.listener.settings.SportSettingSavedListener;
import com.melvetia.network.NetworkUtils;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;
import com.melvetia.utils.UnitUtils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Besides the view listeners, it implements the two saved-listener interfaces, so the sport and
 * diet upload results come back to this activity.
 */
public class TargetSettingsActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener, ActivityCallback, DietSettingSavedListener, SportSettingSavedListener {

    /**
     * 0 means the sport record built in onClick is new and must be inserted; 1 means today's
     * existing record was edited and must be updated. saveSettings and onDietSettingSaved both
     * branch on it.
     */
    private int sportSettingMode = 0;

    /**
     * Same meaning as sportSettingMode, for the diet record.
     */
    private int dietSettingMode = 0;

    private Button okButton;

    private EditText totalEditText;
    private EditText stepEditText;
    private EditText caloriesEditText;

    private TextView stepLabel;

    /**
     * Values parsed from the form. After onClick, stepDistance is in centimetres, and that is the
     * value updateUserStepDistance writes to the user.
     */
    private int targetTotal;
    private float stepDistance;
    private int targetCalories;

    private LinearLayout totalLayout;
    private LinearLayout stepLayout;
    private LinearLayout caloriesLayout;

    private ScrollView scrollView;

    /**
     * Records prepared in onClick and kept here so the upload callbacks can store them. initViews
     * uses locals of the same names instead and does not touch these fields.
     */
    private SportSetting sportSetting;
    private DietSetting dietSetting;
    private User user;

    /**
     * Created on the first online confirm and reused for both the sport and diet uploads.
     */
    private SettingFetcher settingUploader;

    /**
     * Fills the form from the database: today's latest sport and diet settings and the user's
     * stored stride. When a record is absent, its field keeps the layout's initial text.
     */
    @Override
    public final void initViews() {
        okButton = (Button) findViewById(R.id.targetset_okbtn);
        okButton.setOnClickListener(this);

        totalEditText = (EditText) findViewById(R.id.targetset_et_total);
        stepEditText = (EditText) findViewById(R.id.targetset_et_step);
        caloriesEditText = (EditText) findViewById(R.id.targetset_et_calories);
        stepEditText.addTextChangedListener(new DecimalTextWatcher(this, stepEditText, 2));
        stepLabel = (TextView) findViewById(R.id.target_tv_step);

        totalLayout = (LinearLayout) findViewById(R.id.targetset_ll_total);
        stepLayout = (LinearLayout) findViewById(R.id.targetset_ll_step);
        caloriesLayout = (LinearLayout) findViewById(R.id.targetset_ll_calories);

        totalEditText.setOnFocusChangeListener(this);
        stepEditText.setOnFocusChangeListener(this);
        caloriesEditText.setOnFocusChangeListener(this);

        scrollView = (ScrollView) findViewById(R.id.lin_targetsetting);

        // 显示日常目标
        SportSetting sportSetting = databaseManager.getLatestSportSetting(new Date(),
                userId);
        // An empty stored value is shown as "0" and also sets targetTotal to 0.
        if (sportSetting != null) {
            String temp = "";
            if (sportSetting.getValue() != null && !"".equals(sportSetting.getValue())) {
                temp = sportSetting.getValue();
            } else {
                temp = "0";
            }
            totalEditText.setText(temp);
            targetTotal = TextUtils.isEmpty(sportSetting.getValue()) ? 0
                    : Integer.parseInt(sportSetting.getValue());


            // This stride text is provisional; the user block below replaces it whenever a user
            // record exists.
            stepEditText.setText(targetTotal + "");
            totalEditText.setSelection(totalEditText.getText().toString().length());
        }

        User user = databaseManager.getUser(userId);
        AppLog.debug("TargetSettingsActivity", "initdata-------===user="+user);
	    if(user != null) {
		    AppLog.debug("TargetSettingsActivity", "user.getstepdistan======="+user.getStepDistance());
		    // The stored stride is a string in centimetres, and an empty string is treated as 0.
		    stepDistance = TextUtils.isEmpty(user.getStepDistance()) ? 0f : Float.parseFloat(user.getStepDistance());
		    if(UnitUtils.isImperial()){
			    stepEditText.setText(String.format("%.2f", stepDistance*0.3937008));
				stepLabel.setText(getResources().getString(R.string.stepdistanctxt) + "(" + getResources().getString(R.string.inch) + ")");
		    }else{
				stepLabel.setText(R.string.step_cm);
			    stepEditText.setText(String.format("%.2f", stepDistance));
		    }
		    // A non-empty "unit" preference selects centimetres: the stride is rounded to whole cm
		    // and printed with two decimals, e.g. 70.4 becomes 70 and then "70.00". Otherwise it
		    // is shown in whole inches, e.g. 70 × 0.3937008 ≈ 27.559, formatted "27.56", then
		    // rounded half-up to "28". Whichever branch runs sets the label and text last.
		    if (!TextUtils.isEmpty(PrefUtils.getString(this,  "unit"))) {
			    stepLabel.setText(R.string.step_cm);
			    BigDecimal decimal = new BigDecimal(stepDistance).setScale(0, BigDecimal.ROUND_HALF_UP);
			    stepEditText.setText(String.format(Locale.US, "%.2f", decimal));
		    }else{
			    BigDecimal decimal = new BigDecimal(String.format(Locale.US, "%.2f", stepDistance*0.3937008)).setScale(0, BigDecimal.ROUND_HALF_UP);

			    stepEditText.setText(decimal.toString());

			    stepLabel.setText(getResources().getString(R.string.stepdistanctxt) + "(" + getResources().getString(R.string.inch) + ")");
		    }
		    AppLog.debug("TargetSettingsActivity", "stepdistance========"+stepDistance);
	    }

        // 显示日常目标卡路里
        DietSetting dietSetting = databaseManager.getLatestDietSetting(new Date(),
                userId);
        if (dietSetting != null) {
            // An empty stored calorie value becomes 0.
            targetCalories = TextUtils.isEmpty(dietSetting.getValue()) ? 0
                    : Integer.parseInt(dietSetting.getValue());
            caloriesEditText.setText(targetCalories + "");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setLeftButtonVisibility(View.VISIBLE);
        setTitleText(R.string.sportdiettxt);
        // Inflates the form layout and passes this activity as the ActivityCallback.
        setContentLayout(R.layout.targetsettings_layout, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.targetset_okbtn:
                // Empty fields fall back to defaults: 10000 steps here and 1800 calories below.
                targetTotal = TextUtils.isEmpty(totalEditText.getText().toString()) ? 10000
                        : Integer.parseInt(totalEditText.getText().toString().trim());

                // With the "unit" preference set, the input is taken as centimetres, defaulting to
                // 28. Without it, the input is read as inches and multiplied by 2.54, e.g. 28
                // becomes 71.12 cm. An empty field also yields 71.12.
                if (!TextUtils.isEmpty(PrefUtils.getString(this, "unit"))) {
                    stepDistance = TextUtils.isEmpty(stepEditText.getText().toString()) ? 28f
                            : Float.parseFloat(stepEditText.getText().toString().trim());
                }else{
                    stepDistance = TextUtils.isEmpty(stepEditText.getText().toString()) ? (float) (28f * 2.54)
                            : (float) (Float.parseFloat(stepEditText.getText().toString().trim()) * 2.54);
                }
                targetCalories = TextUtils.isEmpty(caloriesEditText.getText()
                        .toString()) ? 1800 : Integer
                        .parseInt(caloriesEditText.getText().toString().trim());

                // A record set up today (dates compared as yyyy-MM-dd) is edited in place and gets
                // mode 1. If there is none, or the latest one is from an earlier day, a new record
                // with a random UUID is built and gets mode 0, so earlier days keep their own
                // target. Both cases clear the upload flag.
                dietSetting = databaseManager.getLatestDietSetting(
                        new Date(), userId);
                if (dietSetting == null) {
                    dietSetting = new DietSetting();
                    dietSetting.setCreateTime(new Date());
                    dietSetting.setId(UUID.randomUUID().toString());
                    dietSetting.setLastUpdateTime(new Date());
                    dietSetting.setSetupTime(new Date());
                    dietSetting.setType("calories");
                    dietSetting.setUserId(userId);
                    dietSetting.setValue(targetCalories + "");
                    dietSetting.setIsUpload(0);
                    dietSettingMode = 0;
                } else {
                    if (HexUtils.formatDate(new Date(), "yyyy-MM-dd")
                            .equals(HexUtils.formatDate(
                                    dietSetting.getSetupTime(), "yyyy-MM-dd"))) {
                        dietSetting.setValue(targetCalories + "");
                        dietSetting.setIsUpload(0);
                        dietSettingMode = 1;
                    } else {
                        dietSetting = new DietSetting();
                        dietSetting.setCreateTime(new Date());
                        dietSetting.setId(UUID.randomUUID().toString());
                        dietSetting.setLastUpdateTime(new Date());
                        dietSetting.setSetupTime(new Date());
                        dietSetting.setType("calories");
                        dietSetting.setUserId(userId);
                        dietSetting.setValue(targetCalories + "");
                        dietSetting.setIsUpload(0);
                        dietSettingMode = 0;
                    }
                }

                // Same today-or-new rule as the diet record, for the step target of type "target".
                sportSetting = databaseManager
                        .getLatestSportSetting(new Date(), userId);
                if (sportSetting == null) {
                    sportSetting = new SportSetting();
                    sportSetting.setId(UUID.randomUUID().toString());
                    sportSetting.setSetupTime(new Date());
                    sportSetting.setCreateTime(new Date());
                    sportSetting.setLastUpdateTime(new Date());
                    sportSetting.setType("target");
                    sportSetting.setUserId(userId);
                    sportSetting.setValue(targetTotal + "");
                    sportSetting.setIsUpload(0);
                    sportSettingMode = 0;
                } else {
                    if (HexUtils.formatDate(new Date(), "yyyy-MM-dd")
                            .equals(HexUtils.formatDate(
                                    sportSetting.getSetupTime(), "yyyy-MM-dd"))) {
                        sportSetting.setValue(targetTotal + "");
                        sportSetting.setIsUpload(0);
                        sportSettingMode = 1;
                    } else {
                        sportSetting = new SportSetting();
                        sportSetting.setId(UUID.randomUUID().toString());
                        sportSetting.setSetupTime(new Date());
                        sportSetting.setCreateTime(new Date());
                        sportSetting.setLastUpdateTime(new Date());
                        sportSetting.setType("target");
                        sportSetting.setUserId(userId);
                        sportSetting.setValue(targetTotal + "");
                        sportSetting.setIsUpload(0);
                        sportSettingMode = 0;
                    }
                }

                // Only the sport upload starts here. Its listener calls saveSettings, which
                // uploads the diet record, and the local save waits for onDietSettingSaved. The
                // stride is sent truncated to whole centimetres, e.g. 71.12 is sent as "71".
                if (NetworkUtils.isNetworkAvailable(context)) {
                    showProgressDialog();
                    if (settingUploader == null) {
                        settingUploader = new SettingFetcher(context);
                    }

                    if (sportSetting != null) {
                        settingUploader.uploadSportSetting(PrefUtils.getString(context, "currentaccount"),
                                sportSetting.getId(),
                                sportSetting.getValue(),
                                HexUtils.formatDate(sportSetting.getSetupTime(), "yyyy-MM-dd"),
                                (int) stepDistance + "",
                                sportSetting.getType(),
                                HexUtils.formatDate(sportSetting.getCreateTime(), "yyyy-MM-dd"),
                                HexUtils.formatDate(sportSetting.getLastUpdateTime(), "yyyy-MM-dd"),
                                this);
                    }
                } else {
                    saveSettings();
                }
                // Runs on every confirm, online or offline, and before any upload reply has
                // arrived.
                GattDevice.getInstance(context).writeSportTarget(targetTotal);
                break;
            default:
                break;
        }
    }

    // Uploads the diet target when online; otherwise stores both targets locally
    private void saveSettings() {
        // The network is checked again here. If the connection drops after the sport upload, a
        // call from onSportSettingSaved takes the offline branch and stores both records with flag
        // 0.
        if (NetworkUtils.isNetworkAvailable(context)) {
            showProgressDialog();
            if (settingUploader == null) {
                settingUploader = new SettingFetcher(context);
            }
            if (dietSetting != null) {
                settingUploader.uploadDietSetting(PrefUtils.getString(context, "currentaccount"),
                        dietSetting.getId(),
                        dietSetting.getValue(),
                        dietSetting.getType(),
                        HexUtils.formatDate(dietSetting.getSetupTime(), "yyyy-MM-dd"),
                        HexUtils.formatDate(dietSetting.getCreateTime(), "yyyy-MM-dd"),
                        HexUtils.formatDate(dietSetting.getLastUpdateTime(), "yyyy-MM-dd"),
                        this);
            }
        } else {
            // Offline save stores both records with upload flag 0, new or updated, so they are
            // uploaded later.
            if (sportSettingMode == 0) {
                databaseManager.addSportSetting(sportSetting);
            } else {
                databaseManager.updateSportSetting(sportSetting);
            }
            if (dietSettingMode == 0) {
                databaseManager.addDietSetting(dietSetting);
            } else {
                databaseManager.updateDietSetting(dietSetting);
            }
            // The stride is saved on the user only after both settings are stored.
            updateUserStepDistance();
            ToastUtils.show(R.string.targetresetsuccesstxt);
            // Type 3 SyncEvent on the default EventBus signals that the targets changed. The
            // online path posts the same event before it closes.
            SyncEvent targetEvent = new SyncEvent();
            targetEvent.setType(3);
            EventBus.getDefault().post(targetEvent);
            TargetSettingsActivity.this.finish();
        }
    }

    /**
     * Reloads the user and saves stepDistance in its float string form, e.g. 71.12f is saved as
     * "71.12". If no user is found, nothing is written.
     */
    private void updateUserStepDistance(){
        user = databaseManager.getUser(userId);
        if(user != null){
	        AppLog.debug("TargetSettingsActivity", "user  is  not  null====update userstepdistance");
            user.setStepDistance(stepDistance+"");
            user.setUpload(false);// 更新后本地数据为false
            databaseManager.updateUser(user);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, the keyboard is hidden when isShouldHideInput accepts the focused
        // view and the event. The event is still dispatched normally, so the touch reaches its
        // target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput();
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // A touch that the window's views do not consume goes to the activity's own onTouchEvent.
        return onTouchEvent(ev);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gives the focused field of the three the checked background and resets a field to the
        // normal background when it loses focus.
        switch (v.getId()) {
            case R.id.targetset_et_total:
                if (hasFocus) {
                    totalEditText
                            .setBackgroundResource(R.drawable.editlaybg_checked);
                } else {
                    totalEditText
                            .setBackgroundResource(R.drawable.editlaybg_normal);
                }
                break;
            case R.id.targetset_et_step:
                if (hasFocus) {
                    stepEditText
                            .setBackgroundResource(R.drawable.editlaybg_checked);
                } else {
                    stepEditText
                            .setBackgroundResource(R.drawable.editlaybg_normal);
                }
                break;
            case R.id.targetset_et_calories:
                if (hasFocus) {
                    caloriesEditText
                            .setBackgroundResource(R.drawable.editlaybg_checked);
                } else {
                    caloriesEditText
                            .setBackgroundResource(R.drawable.editlaybg_normal);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        switch (seekBar.getId()) {
            default:
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests in the application's queue that are tagged with this activity, so
        // uploads still pending when the screen closes are dropped.
        ObandApplication.getRequestQueue().cancelAll(this);
    }

    @Override
    public final void onSportSettingSaved(RspStringEntity entity) {
        dismissProgressDialog();
        // On an error response the dialog is closed and nothing is stored. The activity stays
        // open, so the user can confirm again.
        if (isResponseError(entity)) {
            return;
        }
        // After a successful sport upload, this goes on to the diet upload.
        saveSettings();
    }

    @Override
    public final void onDietSettingSaved(RspStringEntity entity) {
        dismissProgressDialog();
        if (isResponseError(entity)) {
            return;
        }
        // Reaching here means the diet upload succeeded. Both records are flagged as uploaded,
        // then inserted or updated according to their modes.
        sportSetting.setIsUpload(1);
        dietSetting.setIsUpload(1);
        if (sportSettingMode == 0) {
            databaseManager.addSportSetting(sportSetting);
        } else if (sportSettingMode == 1) {
            databaseManager.updateSportSetting(sportSetting);
        }
        if (dietSettingMode == 0) {
            databaseManager.addDietSetting(dietSetting);
        } else if (dietSettingMode == 1){
            databaseManager.updateDietSetting(dietSetting);
        }
        updateUserStepDistance();
        ToastUtils.show(R.string.targetresetsuccesstxt);

        SyncEvent targetEvent = new SyncEvent();
        targetEvent.setType(3);
        EventBus.getDefault().post(targetEvent);

        // The activity closes only on this path or the offline one, after the local save.
        TargetSettingsActivity.this.finish();
    }
}
