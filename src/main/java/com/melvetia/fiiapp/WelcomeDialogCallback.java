package com.melvetia.fiiapp;

import com.melvetia.utils.DialogCallback;

/**
 * Confirm continues through access$2700. Cancel calls showUpdateDialog instead of moving on.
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
    WelcomeActivity.access$2700(this.activity);
  }
  
  @Override
  public void onCancel()
  {
    this.activity.showUpdateDialog();
  }
}
