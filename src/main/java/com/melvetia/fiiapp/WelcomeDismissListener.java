package com.melvetia.fiiapp;

import android.content.DialogInterface;

/**
 * Any dismissal of the dialog continues through goOn, the same path as confirming.
 */
final class WelcomeDismissListener implements DialogInterface.OnDismissListener
{
  WelcomeDismissListener(WelcomeActivity activity)
  {
    this.activity = activity;
  }
  
  final WelcomeActivity activity;
  
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    this.activity.goOn();
  }
}
