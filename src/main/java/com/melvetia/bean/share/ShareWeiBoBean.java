/*
 * Plain holder of a title, text, web URL and image URL, all set by the constructor and publicly
 * writable afterwards.
 */
package com.melvetia.bean.share;

public class ShareWeiBoBean
{
  public String imageUrl;
  public String text;
  public String title;
  public String webUrl;

  public ShareWeiBoBean(String title, String text, String webUrl, String imageUrl)
  {
    this.title = title;
    this.text = text;
    this.webUrl = webUrl;
    this.imageUrl = imageUrl;
  }
}
