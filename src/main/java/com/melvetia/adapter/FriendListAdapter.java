package com.melvetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvetia.bean.FriendInfo;
import com.melvetia.fiiapp.R;

import java.util.List;

/** Rows of friends (also of found users and of friend requests): name and total steps. */
public class FriendListAdapter extends BaseAdapter {
	private final Context context;
	private final List<FriendInfo> friends;

	public FriendListAdapter(Context context, List<FriendInfo> friends) {
		this.context = context;
		this.friends = friends;
	}

	public void clearItems() {
		friends.clear();
	}

	public void addItems(List<FriendInfo> items) {
		friends.addAll(items);
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public FriendInfo getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.friends_list_item, parent, false);
		}
		FriendInfo friend = friends.get(position);
		((TextView) convertView.findViewById(R.id.friends_item_name)).setText(friend.getFriendName());
		((TextView) convertView.findViewById(R.id.friends_item_step)).setText(friend.getTotalStep());
		return convertView;
	}
}
