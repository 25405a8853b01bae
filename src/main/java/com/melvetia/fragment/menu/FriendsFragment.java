/*
 * Shows the user's friends with local search and pull-to-refresh. initViews puts a list page
 * (child 0) and an empty page (child 1) into a ViewSwitcher. search, refreshLocalList and onResult
 * all feed the same FriendListAdapter, and search and onResult also choose which page is shown.
 * loadFriends asks the server for the friend list through AccountApiClient, with FriendSync as
 * listener and this fragment as its callback, and falls back to the local database when offline.
 * The fragment stays registered on EventBus from onCreate to onDestroy, so a type 18 SyncEvent
 * refreshes the list on the UI thread.
 */
package com.melvetia.fragment.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.melvetia.adapter.FriendListAdapter;
import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseFragment;
import com.melvetia.base.FragmentCallback;
import com.melvetia.bean.FriendInfo;
import com.melvetia.bean.FriendInfoData;
import com.melvetia.bean.PageModel;
import com.melvetia.datasync.remote.AccountApiClient;
import com.melvetia.event.SyncEvent;
import com.melvetia.fiiapp.FriendInfoDetailActivity;
import com.melvetia.fiiapp.FriendsRequestListActivity;
import com.melvetia.fiiapp.R;
import com.melvetia.fiiapp.SearchFriendResultActivity;
import com.melvetia.network.NetworkUtils;
import com.melvetia.sync.FriendSync;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;
import com.melvetia.widget.pulltoprefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener, FragmentCallback,ActivityCallback {
	public static final String TAG=FriendsFragment.class.getSimpleName();
	private TextView titleRight;
	EditText searchEdit;
	private ImageView searchImage;
	private RelativeLayout requestLayout;
	ViewSwitcher listSwitcher;
	private View emptyView;
	private View listView;
	TextView newsText;
	PullToRefreshListView friendsList;
	 FriendListAdapter adapter;
	    private final int typeNameCode=2;
	    private final int typeSearchCode=3;
	 List<FriendInfo> friends=new ArrayList<FriendInfo>();
	 Handler handler=new FriendsHandler(this);
	 public static FriendsFragment newInstance(int index){
		 Bundle bundle=new Bundle();
			bundle.putInt("position", 2);
			FriendsFragment fragment=new FriendsFragment();
			fragment.setArguments(bundle);
			return fragment;
		}
	@Override
	public final void initViews() {
		titleRight=(TextView)findView(R.id.titleRightdiet);
		titleRight.setText(getResources().getString(R.string.addmoretxt));
		searchEdit=(EditText)findView(R.id.friends_searchedit);
		searchImage=(ImageView)findView(R.id.friends_searchimg);
		requestLayout=(RelativeLayout)findView(R.id.friends_requestlay);
		listSwitcher=(ViewSwitcher)findView(R.id.friends_listswitcher);
		// Both pages are inflated without a parent; the order in which they are added to
		// listSwitcher below fixes index 0 as the list and 1 as the empty page.
		emptyView=LayoutInflater.from(getActivity()).inflate(R.layout.friends_empty_view, null);
		
		listView=LayoutInflater.from(getActivity()).inflate(R.layout.friendslist_view, null);
		friendsList=(PullToRefreshListView)listView.findViewById(R.id.friends_list);
		newsText=(TextView)findView(R.id.tv_news);
		adapter=new FriendListAdapter(getActivity(),friends);
		friendsList.setAdapter(adapter);
		friendsList.setOnItemClickListener(this);

		listSwitcher.addView(listView);
		listSwitcher.addView(emptyView);
		listSwitcher.setDisplayedChild(0);
		searchImage.setOnClickListener(this);
		requestLayout.setOnClickListener(this);
		searchEdit.setOnKeyListener(new SearchKeyListener(this));
		searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		friendsList.setOnRefreshListener(new PullRefreshListener(this));
		// Schedules message 100 for FriendsHandler half a second after the views are wired.
		handler.sendEmptyMessageDelayed(100, 500);
	}

	@Override
	public final void initLayout() {
		setTitleText(R.string.friends_txt);
		setTitleLeftVisibility(View.GONE);
		setTitleRightVisibility(View.VISIBLE);
		setTitleClickListener(this);
		setContentLayout(R.layout.friends_layout,this);	
		user=databaseManager.getUser(userId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleRightdiet:
			startActivity(new Intent(getActivity(), SearchFriendResultActivity.class));
			break;
		case R.id.friends_searchimg:
			search();
			break;
		case R.id.friends_requestlay:
			startActivity(new Intent(getActivity(),FriendsRequestListActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFragment();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public final void onTitleLeftClick() {
		super.onTitleLeftClick();
		
	}

	public final void search() {
		String key=searchEdit.getText().toString().trim();
		// This local list shadows the friends field, which the search leaves untouched.
		List<FriendInfo> friends=null;
		// The search mode is 1 when HexUtils.isHexString accepts the trimmed key and 0 otherwise.
		if(HexUtils.isHexString(key)){
			friends=databaseManager.searchFriends(key,1);
		}else{
			friends=databaseManager.searchFriends(key,0);
		}
		
		if(friends!=null&&friends.size()>0){
			if(adapter!=null){
				adapter.clearItems();
				adapter.addItems(friends);
				adapter.notifyDataSetChanged();
			}
			listSwitcher.setDisplayedChild(0);
		}else{
			// On no match the adapter keeps its old rows; they are only hidden behind the empty
			// page.
			listSwitcher.setDisplayedChild(1);
		}
	}
	public final void loadFriends() {
		// Online, the remote query uses the account saved under "currentaccount", an empty second
		// argument and a default PageModel; offline, only the adapter is refreshed and the shown
		// page stays as it is.
		if(NetworkUtils.isNetworkAvailable(context)){		
			FriendSync friendSync=FriendSync.getInstance(context);
			friendSync.callback=this;
			String account=PrefUtils.getString(friendSync.context, "currentaccount");
			PageModel model=new PageModel();
			new AccountApiClient(friendSync.context).queryFriendList(account, "", model, friendSync);
		}else{
			refreshLocalList();
		}
	}
	
	/**
	 * This EventBus calls onEvent on the posting thread by default, which may not be the UI
	 * thread, so the refresh is handed to refreshOnUiThread.
	 */
	public void onEvent(SyncEvent e){
		if(e.getType()== 18){
			refreshOnUiThread();
		}

	}

	void refreshLocalList() {
		List<FriendInfo> friends = databaseManager.getFriendsByMyUserId(this.userId);
		// The null check covers calls made before initViews has created the adapter.
		if (adapter != null) {
			adapter.clearItems();
			adapter.addItems(friends);
			adapter.notifyDataSetChanged();
		}
	}

	final void refreshOnUiThread() {
		this.getActivity().runOnUiThread(new FriendsRefreshRunnable(this));
	}
	@Override
	public final void onResult(Object rspBean, String type) {
		// Results of any other type are ignored, and the sync is not finished for them.
		if(type.equals("friendinfo")){
			FriendInfoData friendinfodata=(FriendInfoData)rspBean;
			List<FriendInfo> friendinfo=new ArrayList<FriendInfo>();
			// A null response leaves an empty list, so the empty page is shown.
			if(friendinfodata!=null){
				friendinfo=friendinfodata.getResult().getQueryList();
			}
			if(friendinfo!=null&&friendinfo.size()>0){
				if(adapter!=null){
					adapter.clearItems();
					adapter.addItems(friendinfo);
					adapter.notifyDataSetChanged();
					SyncEvent e=new SyncEvent();
					e.setType(14);
					EventBus.getDefault().post(e);
				}
				listSwitcher.setDisplayedChild(0);
			}else{
				listSwitcher.setDisplayedChild(1);
			}
			
			// Runs for every "friendinfo" result, empty or not, after the page has been chosen.
			FriendSync.getInstance(context).finishFriendSync(this);
		}
	
	}
	
	@Override
	public final void onError() {
	}

	@Override
	public void onPause() {
		super.onPause();
		com.a.a.b.b("MainScreen");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		com.a.a.b.a("MainScreen");
	}
	/**
	 * listview的item的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), FriendInfoDetailActivity.class);
		// Positions are shifted down by one, so row 1 opens adapter item 0.
		intent.putExtra("friendinfo", adapter.getItem(position-1));
		startActivity(intent);
	}
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Before the view exists there is nothing to hide or show.
		if(getView()==null){
			return;
		}
		if(menuVisible){
			getView().setVisibility(View.VISIBLE);
		}else{
			getView().setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			// searchImage is only set in initViews, so a non-null value means the views and
			// adapter are ready.
			if(searchImage!=null){refreshLocalList();}
		}
	}
	}
