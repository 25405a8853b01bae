package com.melvetia.fiiapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.bean.User;
import com.melvetia.database.DatabaseManager;
import com.melvetia.datasync.api.ProfileUpdater;
import com.melvetia.event.SyncEvent;
import com.melvetia.listener.user.ProfileUpdateListener;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * Edits the nickname and resends it together with the rest of the stored profile. The server reply
 * arrives in onProfileUpdated.
 */
public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener, ActivityCallback, ProfileUpdateListener {
    private Button saveButton;
    private EditText nickEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.modify_personal_info_layout, this);
        setTitleText(R.string.update_nick);
    }

    @Override
    public void initViews() {
        nickEdit = (EditText) findViewById(R.id.modify_et_nick);
        Intent intent = getIntent();
        String nickName = intent.getStringExtra("intent_nick");
        nickEdit.setText(nickName);
        // The "intent_nick" extra is required, because a missing value makes length() throw. The
        // caret starts at the end of the text.
        int position = nickName.length();
        nickEdit.setSelection(position);
        saveButton = (Button) findViewById(R.id.modify_btn_save);
        saveButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.modify_btn_save: {
                String nickname = nickEdit.getText().toString();
                // A blank name fails this check. Surrounding whitespace is sent as typed; only the
                // local save trims the name.
                if (TextUtils.isEmpty(nickname.trim())) {
                    ToastUtils.show(R.string.inputnametxt);
                    return;
                }
                showProgressDialog();
                if (profileUpdater == null) {
                    profileUpdater = new ProfileUpdater(context);
                }

                // This reads the inherited user field before it is reloaded below. An empty step
                // distance defaults to 40, a decimal one such as 71.12 is cut to 71, and non-numeric
                // text makes parseFloat throw.
                String stepdistance = user.getStepDistance();
                int usestepdistance = 40;
                if (!TextUtils.isEmpty(stepdistance)) {
                    usestepdistance = (int) Float.parseFloat(stepdistance);
                }

                // Weight, height, age range and logo come from the stored record for
                // "currentuserid".
                user = DatabaseManager.getUser(PrefUtils.getString(ModifyUserInfoActivity.this, "currentuserid"));
                profileUpdater.updateProfile(PrefUtils.getString(context, "currentaccount"), user.getWeight(), user.getHeight(), user.getAgeRange(), user.getLogo(),
                        nickname, usestepdistance, ModifyUserInfoActivity.this);
            }
            break;
            default:
                break;
        }
    }

    private ProfileUpdater profileUpdater;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, the keyboard is hidden when isShouldHideInput allows, and normal
        // dispatch follows. Other actions go to the window first, then fall back to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(getCurrentFocus(), ev)) {
                hideSoftInput();
            }

            return super.dispatchTouchEvent(ev);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onProfileUpdated(RspStringEntity data) {
        dismissProgressDialog();
        // On success, the trimmed name is saved locally, the screen closes, and action 5 is
        // posted. On error, only the dialog is dismissed.
        boolean ret = isResponseError(data);
        if (!ret) {
            ToastUtils.show(getResources().getString(R.string.update_nick_success));
            User currentUser = DatabaseManager.getUser(PrefUtils.getString(ModifyUserInfoActivity.this, "currentuserid"));
            if (currentUser != null) {
                currentUser.setUserName(nickEdit.getText().toString().trim());
                DatabaseManager.updateUser(currentUser);
            }
            finish();
            SyncEvent ev = new SyncEvent();
            ev.setType(5);
            EventBus.getDefault().post(ev);
        }

    }

}
