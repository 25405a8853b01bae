/*
 * Shows the friend requests and lets the user answer them. loadRequests asks AccountApiClient for
 * them with a default PageModel, and onFriendRequest refills the adapter. A tap opens a dialog
 * whose buttons call answer through RequestAnswerListener. After a successful answer,
 * onFriendAnswered posts the sync event and reloads. Each server call opens the progress dialog,
 * and its callback dismisses it.
 */
package com.melvetia.fiiapp;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvetia.adapter.FriendListAdapter;
import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.bean.FriendInfo;
import com.melvetia.bean.FriendRequestData;
import com.melvetia.bean.PageModel;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.datasync.remote.AccountApiClient;
import com.melvetia.event.SyncEvent;
import com.melvetia.listener.friend.FriendRequestListener;
import com.melvetia.listener.friend.FriendAnswerListener;
import com.melvetia.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The friend requests sent to the account; a tap accepts or refuses one, then SyncEvent 11 runs
 * the friend sync and the list reloads.
 */
public class FriendsRequestListActivity extends BaseActivity implements ActivityCallback,
		AdapterView.OnItemClickListener, FriendRequestListener, FriendAnswerListener {

	/**
	 * Created empty in initViews; each load clears and refills it.
	 */
	private FriendListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.friendrequesttxt);
		setContentLayout(R.layout.friends_request_list_layout, this);
	}

	@Override
	public void initViews() {
		ListView requestList = (ListView) findViewById(R.id.friendsrequest_list);
		adapter = new FriendListAdapter(this, new ArrayList<FriendInfo>());
		requestList.setAdapter(adapter);
		requestList.setOnItemClickListener(this);
		loadRequests();
	}

	private void loadRequests() {
		showProgressDialog();
		new AccountApiClient(this).fetchFriendRequests(PrefUtils.getString(this, "currentaccount"),
				new PageModel(), this);
	}

	@Override
	public void onFriendRequest(FriendRequestData data) {
		dismissProgressDialog();
		// The list is cleared before the error check, so a failed load leaves an empty list and
		// shows the empty view instead of stale rows.
		adapter.clearItems();
		if (!isResponseError(data)) {
			adapter.addItems(data.getResult().getQueryList());
		}
		adapter.notifyDataSetChanged();
		setEmptyViewVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// One listener serves both buttons and holds the tapped FriendInfo. The dialog shows only
		// the asker's name.
		RequestAnswerListener listener = new RequestAnswerListener(this, adapter.getItem(position));
		new AlertDialog.Builder(this).setMessage(adapter.getItem(position).getFriendName())
				.setPositiveButton(R.string.acceptfriendtxt, listener)
				.setNegativeButton(R.string.refusefriendtxt, listener).show();
	}

	/**
	 * The asker is identified by email, or by mobile number when the email is empty. accept is
	 * true for the positive button.
	 */
	final void answer(FriendInfo asker, boolean accept) {
		showProgressDialog();
		new AccountApiClient(this).answerFriendRequest(PrefUtils.getString(this, "currentaccount"),
				TextUtils.isEmpty(asker.getFriendEmail()) ? asker.getFriendMobile() : asker.getFriendEmail(),
				accept, this);
	}

	@Override
	public void onFriendAnswered(RspStringEntity entity) {
		dismissProgressDialog();
		// On an error the rows stay as they are and no sync event is posted.
		if (!isResponseError(entity)) {
			SyncEvent event = new SyncEvent();
			event.setType(11);
			EventBus.getDefault().post(event);
			loadRequests();
		}
	}
}
