package com.melvetia.fiiapp;

import com.melvetia.utils.DialogCallback;

/**
 * Confirm continues through goOn. Cancel calls showUpdateDialog instead of moving on.
 */
final class WelcomeDialogCallback implements DialogCallback
{
  WelcomeDialogCallback(WelcomeActivity activity)
  {
    this.activity = activity;
  }
  
  final WelcomeActivity activity;
  
  @Override
  public void onConfirm()
  {
    this.activity.goOn();
  }
  
  @Override
  public void onCancel()
  {
    this.activity.showUpdateDialog();
  }
}
