package com.melvetia.fiiapp;

import com.melvetia.utils.DialogCallback;

/**
 * Confirm continues through access$2700. Cancel takes the same path as a force-update dismissal,
 * access$2400.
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
    WelcomeActivity.access$2700(this.activity);
  }
  
  @Override
  public void onCancel()
  {
    WelcomeActivity.access$2400(this.activity);
  }
}
