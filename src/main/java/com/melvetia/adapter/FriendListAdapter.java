/*
 * Shows one FriendInfo per row, with name and total steps; clearItems and addItems change the
 * shared list in place.
 */
package com.melvetia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvetia.bean.FriendInfo;
import com.melvetia.fiiapp.R;

import java.util.List;

/** Rows of friends (also of found users and of friend requests): name and total steps. */
public class FriendListAdapter extends ItemListAdapter<FriendInfo> {

	public FriendListAdapter(Context context, List<FriendInfo> friends) {
		super(context, friends, R.layout.friends_list_item);
	}

	public void clearItems() {
		items.clear();
	}

	/**
	 * Neither this nor clearItems calls notifyDataSetChanged, so the caller must do so after
	 * changing the list.
	 */
	public void addItems(List<FriendInfo> items) {
		this.items.addAll(items);
	}

	@Override
	void bind(View view, FriendInfo friend) {
		((TextView) view.findViewById(R.id.friends_item_name)).setText(friend.getFriendName());
		((TextView) view.findViewById(R.id.friends_item_step)).setText(friend.getTotalStep());
	}
}
