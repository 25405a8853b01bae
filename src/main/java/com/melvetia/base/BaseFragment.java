package com.melvetia.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetia.bean.BaseResponse;
import com.melvetia.bean.User;
import com.melvetia.database.DatabaseManager;
import com.melvetia.fiiapp.R;
import com.melvetia.utils.AsyncUtils;
import com.melvetia.utils.PrefUtils;

/**
 * Base of the tab fragments: a title bar and a content container built once by initFragment,
 * which then runs the subclass's initLayout; a progress dialog and the reply check.
 */
public abstract class BaseFragment extends Fragment {

	public Context context;
	public DatabaseManager databaseManager;
	public String userId;
	public User user;

	private View rootView;
	private View titleBar;
	private View titleLeft;
	private View titleRight;
	private ViewGroup contentFrame;
	private Dialog progressDialog;

	/** Sets the title and the content layout (setContentLayout). */
	public abstract void initLayout();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		databaseManager = new DatabaseManager(context);
		initUserId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initFragment();
		if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	/** Builds the chrome and runs initLayout, once. */
	public void initFragment() {
		if (rootView != null) {
			return;
		}
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.base_fragment, null);
		titleBar = rootView.findViewById(R.id.base_titlebar);
		titleLeft = rootView.findViewById(R.id.titleLeft);
		titleRight = rootView.findViewById(R.id.titleRightdiet);
		contentFrame = (ViewGroup) rootView.findViewById(R.id.base_content);
		titleLeft.setOnClickListener(new TitleLeftClickListener(this));
		initLayout();
	}

	public void initUserId() {
		userId = PrefUtils.getString(getActivity(), "currentuserid");
	}

	/** Inflates the layout into the content container, then runs callback.initViews(). */
	public void setContentLayout(int layoutId, ActivityCallback callback) {
		LayoutInflater.from(getActivity()).inflate(layoutId, contentFrame, true);
		callback.initViews();
	}

	public View findView(int id) {
		return rootView.findViewById(id);
	}

	public void setTitleText(int resId) {
		((TextView) rootView.findViewById(R.id.titleText)).setText(resId);
	}

	public void setTitleBarVisibility(int visibility) {
		titleBar.setVisibility(visibility);
	}

	public void setTitleLeftVisibility(int visibility) {
		titleLeft.setVisibility(visibility);
	}

	/** The right text, R.id.titleRightdiet. */
	public void setTitleRightVisibility(int visibility) {
		titleRight.setVisibility(visibility);
	}

	public void setTitleClickListener(View.OnClickListener listener) {
		titleRight.setOnClickListener(listener);
	}

	/** Run by the left title button; closes the screen unless overridden. */
	public void onTitleLeftClick() {
		getActivity().finish();
	}

	public void showLoading() {
		if (progressDialog == null) {
			progressDialog = AsyncUtils.createProgressDialog(getActivity(),
					getString(R.string.loadingtxt), null);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** As BaseActivity.isResponseError. */
	public boolean isResponseError(BaseResponse response) {
		return BaseActivity.isResponseError(getActivity(), response);
	}
}
