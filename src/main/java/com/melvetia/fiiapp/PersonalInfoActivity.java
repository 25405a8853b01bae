/*
 * Shows the personal-info layout under a header titled personalinfotxt, passing itself as the
 * ActivityCallback; the header's right side gets 0, the value of View.VISIBLE, and bindViews does
 * nothing.
 */
package com.melvetia.fiiapp;

import android.os.Bundle;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;

public class PersonalInfoActivity extends BaseActivity implements ActivityCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderRightVisibility(0);
        setHeaderTitle(R.string.personalinfotxt);
        setContentLayout(R.layout.personalinfo_layout, this);

    }

    @Override
    public void bindViews() {

    }

}
