/*
 * Public-field holder of title, text, web URL, an image URL list and an int share type; the
 * constructor's list, even a null one, replaces the initial empty list.
 */
package com.melvetia.bean.share;

import java.util.ArrayList;

public class ShareQQZoneBean
{
  public ArrayList<String> imageUrls = new ArrayList();
  public int shareType;
  public String text;
  public String title;
  public String webUrl;

  public ShareQQZoneBean(String title, String text, String webUrl, ArrayList<String> imageUrls, int shareType)
  {
    this.title = title;
    this.text = text;
    this.webUrl = webUrl;
    this.imageUrls = imageUrls;
    this.shareType = shareType;
  }
}
