/*
 * Handles a tap on a food row. It takes the FoodItem at that position in the currently selected
 * category and returns its calories and name as the "cal" and "food" extras with RESULT_OK. It
 * then closes the activity.
 */
package com.melvetia.fiiapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class CategoryResultListener implements AdapterView.OnItemClickListener {

  CategoryResultListener(CategoryActivity activity) {
    this.activity = activity;
  }

  final CategoryActivity activity;

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent = new Intent();
    FoodItem item =
        activity.categoryLists.get(activity.selectedIndex).get(position);
    intent.putExtra("cal", item.calories);
    intent.putExtra("food", item.food);
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
  }

}
