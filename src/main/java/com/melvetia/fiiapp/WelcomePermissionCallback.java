package com.melvetia.fiiapp;

import com.melvetia.utils.DialogCallback;

/**
 * Confirm continues through goOn. Cancel takes the same path as a force-update dismissal,
 * finish.
 */
final class WelcomePermissionCallback implements DialogCallback
{
  WelcomePermissionCallback(WelcomeActivity activity)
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
    this.activity.finish();
  }
}
