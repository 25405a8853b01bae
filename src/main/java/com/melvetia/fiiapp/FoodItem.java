/*
 * Holds one food's name and calorie count along with its owning CategoryActivity.
 * CategoryResultListener reads both fields to return them.
 */
package com.melvetia.fiiapp;

public final class FoodItem {

  public FoodItem(CategoryActivity category, String food, int calories) {
    this.category = category;
    this.calories = calories;
    this.food = food;
  }

  final CategoryActivity category;
  int calories;

  public String getFood() {
    return food;
  }

  String food;
}
