/*
 * Holds one entry of the share list: target package and activity, the label and icon shown, and a
 * priority used to order entries.
 */
package com.baidu;

import android.graphics.drawable.Drawable;

public class ShareTarget
{
  private String packageName;
  private String className;
  private String description;
  private Drawable icon;
  /**
   * Lower values sort earlier in ShareTargetAdapter; its "more" entry uses 6.
   */
  private byte priority;
  
  public ShareTarget(String packageName, String className, String description, Drawable icon, byte priority)
  {
    this.packageName = packageName;
    this.className = className;
    this.description = description;
    this.icon = icon;
    this.priority = priority;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public Drawable getIcon()
  {
    return icon;
  }
  
  public String getPackageName()
  {
    return packageName;
  }
  
  public String getClassName()
  {
    return className;
  }
  
  public byte getPriority()
  {
    return priority;
  }
}
