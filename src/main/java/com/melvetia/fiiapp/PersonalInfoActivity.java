package com.melvetia.fiiapp;

import android.os.Bundle;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;

/**
 * Shows the personal info layout. initViews attaches nothing, so the screen is static.
 */
public class PersonalInfoActivity extends BaseActivity implements ActivityCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is the value of View.VISIBLE.
        setRightButtonVisibility(0);
        setTitleText(R.string.personalinfotxt);
        setContentLayout(R.layout.personalinfo_layout, this);

    }

    @Override
    public void initViews() {

    }

}
