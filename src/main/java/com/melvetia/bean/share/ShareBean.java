/*
 * Public-field holder of title, text, web URL, one image URL, an image URL list and an int share
 * type; the constructor's list, even a null one, replaces the initial empty list.
 */
package com.melvetia.bean.share;

import java.util.ArrayList;

public class ShareBean
{
  public String imageUrl;
  public ArrayList<String> imageUrls = new ArrayList();
  public int shareType;
  public String text;
  public String title;
  public String webUrl;

  public ShareBean(String title, String text, String webUrl, String imageUrl, ArrayList<String> imageUrls, int shareType)
  {
    this.title = title;
    this.text = text;
    this.webUrl = webUrl;
    this.imageUrl = imageUrl;
    this.imageUrls = imageUrls;
    this.shareType = shareType;
  }
}
