package com.melvetia.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melvetia.bean.BaseResponse;
import com.melvetia.bean.User;
import com.melvetia.database.DatabaseManager;
import com.melvetia.exception.AppExceptionMsg;
import com.melvetia.fiiapp.R;
import com.melvetia.utils.AsyncUtils;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;

/**
 * Base of the app's screens: a title bar (back button, title, right button and right text), a
 * date bar, an empty view and the content container, one shared progress dialog and the check of
 * server replies. Subclasses set the title and call setContentLayout after super.onCreate.
 */
public class BaseActivity extends FragmentActivity {

	public Context context;
	public DatabaseManager databaseManager;
	public String userId;
	public User user;

	private View titleBar;
	private View leftButton;
	private TextView titleText;
	private View rightButton;
	private TextView rightTitle;
	private View dateBar;
	private View emptyView;
	private ViewGroup contentFrame;
	private Dialog progressDialog;
	DaySwitchListener daySwitchListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		databaseManager = new DatabaseManager(this);
		userId = PrefUtils.getString(this, "currentuserid");
		user = DatabaseManager.getUser(userId);
		setContentView(R.layout.base_activity);
		titleBar = findViewById(R.id.base_titlebar);
		titleText = (TextView) findViewById(R.id.titleText);
		rightButton = findViewById(R.id.titleRightsleep);
		rightTitle = (TextView) findViewById(R.id.titleRightdiet);
		dateBar = findViewById(R.id.base_datebar);
		emptyView = findViewById(R.id.base_empty);
		contentFrame = (ViewGroup) findViewById(R.id.base_content);
		BaseClickListener listener = new BaseClickListener(this);
		findViewById(R.id.base_prevday).setOnClickListener(listener);
		findViewById(R.id.base_nextday).setOnClickListener(listener);
		initTitleBar();
	}

	/** Shows the back button, which closes the screen. */
	public void initTitleBar() {
		leftButton = findViewById(R.id.titleLeft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new BaseClickListener(this));
	}

	/** Inflates the layout into the content container, then runs callback.initViews(). */
	public void setContentLayout(int layoutId, ActivityCallback callback) {
		contentFrame.removeAllViews();
		getLayoutInflater().inflate(layoutId, contentFrame, true);
		callback.initViews();
	}

	public void setTitleBarVisibility(int visibility) {
		titleBar.setVisibility(visibility);
	}

	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	public void setTitleTextColor(int color) {
		titleText.setTextColor(color);
	}

	public void setTitleBarColor(int color) {
		titleBar.setBackgroundColor(color);
	}

	public void setLeftButtonVisibility(int visibility) {
		leftButton.setVisibility(visibility);
	}

	/** The right button, R.id.titleRightsleep. */
	public void setRightButtonVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}

	/** Shows the right text, R.id.titleRightdiet. */
	public void enableRightTitle() {
		rightTitle.setVisibility(View.VISIBLE);
	}

	/** Click listener of the right button and the right text. */
	public void setTitleClickListener(View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
		rightTitle.setOnClickListener(listener);
	}

	public void setEmptyViewVisibility(int visibility) {
		emptyView.setVisibility(visibility);
	}

	public void setDateBarVisible(boolean visible) {
		dateBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setDaySwitchListener(DaySwitchListener listener) {
		daySwitchListener = listener;
	}

	public void showProgressDialog() {
		showProgressDialog(getString(R.string.loadingtxt));
	}

	public void showProgressDialog(int resId) {
		showProgressDialog(getString(resId));
	}

	/** Shows the one progress dialog of this screen with the given text. */
	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = AsyncUtils.createProgressDialog(this, message, null);
		} else {
			((TextView) progressDialog.findViewById(R.id.tip_dialog_msg)).setText(message);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * True when the reply is missing or its code is not "ok", after telling the user. "F0019"
	 * (log in again) and an unknown account also open the login screen.
	 */
	public boolean isResponseError(BaseResponse response) {
		return isResponseError(this, response);
	}

	static boolean isResponseError(Context context, BaseResponse response) {
		if (response == null) {
			ToastUtils.show(R.string.network_fail);
			return true;
		}
		String code = response.getCode();
		if ("ok".equals(code)) {
			return false;
		}
		if ("F0019".equals(code)) {
			ToastUtils.show(context.getString(R.string.loginaginpleasetxt));
			context.startActivity(new Intent().setClassName(context, "com.melvetia.fiiapp.LoginActivity"));
		} else if (AppExceptionMsg.ACCOUNT_NOT_EXIST.equals(code)) {
			ToastUtils.show(context.getString(R.string.accountdoesnotexisttxt));
			context.startActivity(new Intent().setClassName(context, "com.melvetia.fiiapp.LoginActivity"));
		} else {
			ToastUtils.show(HexUtils.getErrorMessage(context, code));
		}
		return true;
	}

	/** True when v is an EditText and the touch falls outside it. */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (!(v instanceof EditText)) {
			return false;
		}
		int[] location = { 0, 0 };
		v.getLocationInWindow(location);
		float x = event.getX();
		float y = event.getY();
		return x < location[0] || x > location[0] + v.getWidth() || y < location[1]
				|| y > location[1] + v.getHeight();
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	/** Dims the screen behind a popup. */
	public void dimBackground() {
		setWindowAlpha(0.5f);
	}

	public void restoreBackground() {
		setWindowAlpha(1f);
	}

	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = alpha;
		getWindow().setAttributes(params);
	}
}
