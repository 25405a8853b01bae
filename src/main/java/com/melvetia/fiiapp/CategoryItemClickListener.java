/*
 * Handles a tap on the side list. It highlights the tapped row, stores its position as
 * selectedIndex, and loads that category's food list into the item adapter.
 */
package com.melvetia.fiiapp;

import android.view.View;
import android.widget.AdapterView;

final class CategoryItemClickListener implements AdapterView.OnItemClickListener {

  CategoryItemClickListener(CategoryActivity activity) {
    this.activity = activity;
  }

  final CategoryActivity activity;

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    activity.sideAdapter.setSelection(position);
    // This must be set before the next line reads it. CategoryResultListener later uses it to find
    // the tapped food.
    activity.selectedIndex = position;
    activity.itemAdapter.setData(activity.categoryLists.get(activity.selectedIndex));
  }

}
