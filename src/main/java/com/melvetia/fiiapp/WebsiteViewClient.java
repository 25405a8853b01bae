/*
 * WebView client for the website screen that hides the activity's progress indicator when a page
 * finishes loading. The other three overrides only call the superclass, so page start, errors and
 * URL handling keep WebViewClient's default behavior.
 */
package com.melvetia.fiiapp;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebsiteViewClient extends WebViewClient {

  WebsiteViewClient(WebsiteActivity activity) {
    this.activity = activity;
  }

  final WebsiteActivity activity;

  @Override
  public void onPageFinished(WebView view, String url) {
    activity.dismissProgress();
    super.onPageFinished(view, url);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Returning the superclass result leaves the WebView to load the URL itself instead of passing
    // it elsewhere.
    return super.shouldOverrideUrlLoading(view, url);
  }

}
