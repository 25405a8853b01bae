/*
 * Searches users by the typed text and sends a friend request to a tapped result. The search
 * button shows a progress dialog and calls searchFriends with the stored "currentaccount", the
 * trimmed text and a new PageModel. The reply comes to onFriendInfo, which swaps the adapter's
 * items and toggles the empty view. A tap on a row calls addFriend, and onFriendAdded closes the
 * dialog and confirms. Both replies rely on adapter, which initViews creates.
 */
package com.melvetia.fiiapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.melvetia.adapter.FriendListAdapter;
import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.bean.FriendInfo;
import com.melvetia.bean.FriendInfoData;
import com.melvetia.bean.PageModel;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.datasync.remote.AccountApiClient;
import com.melvetia.listener.friend.FriendAddListener;
import com.melvetia.listener.friend.FriendInfoListener;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;

import java.util.ArrayList;

/** Add a friend: searches the server's users by account or name; a tap sends a friend request. */
public class SearchFriendResultActivity extends BaseActivity implements ActivityCallback,
		View.OnClickListener, AdapterView.OnItemClickListener, FriendInfoListener, FriendAddListener {

	private EditText searchEdit;
	private FriendListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.addfriendtxt);
		setContentLayout(R.layout.search_friend_result_layout, this);
	}

	@Override
	public void initViews() {
		searchEdit = (EditText) findViewById(R.id.searchfriend_edit);
		ListView resultList = (ListView) findViewById(R.id.searchfriend_list);
		adapter = new FriendListAdapter(this, new ArrayList<FriendInfo>());
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(this);
		findViewById(R.id.searchfriend_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		showProgressDialog();
		// The text is trimmed but not checked, so an empty search is still sent.
		new AccountApiClient(this).searchFriends(PrefUtils.getString(this, "currentaccount"),
				searchEdit.getText().toString().trim(), new PageModel(), this);
	}

	@Override
	public void onFriendInfo(FriendInfoData data) {
		dismissProgressDialog();
		// Clearing before the error check means a failed search shows an empty list, not the
		// previous results.
		adapter.clearItems();
		if (!isResponseError(data)) {
			adapter.addItems(data.getResult().getQueryList());
		}
		adapter.notifyDataSetChanged();
		// For example, 0 results make the empty view VISIBLE, and 3 results hide it.
		setEmptyViewVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FriendInfo found = adapter.getItem(position);
		showProgressDialog();
		// The email is used when it is present; an empty or null email falls back to the mobile
		// number.
		new AccountApiClient(this).addFriend(PrefUtils.getString(this, "currentaccount"),
				TextUtils.isEmpty(found.getFriendEmail()) ? found.getFriendMobile() : found.getFriendEmail(), this);
	}

	@Override
	public void onFriendAdded(RspStringEntity entity) {
		// The dialog closes on every reply, error or not, before the result is checked.
		dismissProgressDialog();
		if (!isResponseError(entity)) {
			ToastUtils.show(R.string.friendrequestsenttxt);
		}
	}
}
