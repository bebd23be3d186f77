/*
 * An app entry in the boutique list. It adds a subhead, a type flag and a modified time to the
 * AppItem fields, and its constructor fills all of them from values parsed off the server
 * response.
 */
package com.baidu.input.layout.store.boutique;

import com.baidu.AppItem;
import com.baidu.InstallState;

public class BoutiqueItem extends AppItem
{
  protected String subhead;
  protected boolean typeFlag;
  protected String modifiedTime;

  /**
   * The argument order differs from the field order: the second string is the package name passed
   * to the superclass, and the first is stored as name. Every new item starts as NO_INSTALL with
   * no file path.
   */
  public BoutiqueItem(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, boolean paramBoolean, String paramString8, String paramString9, String paramString10, long paramLong, String paramString11)
  {
    super(paramString2);
    this.name = paramString1;
    this.displayName = paramString3;
    this.subhead = paramString4;
    this.screenshot1Url = paramString5;
    this.screenshot2Url = paramString6;
    this.screenshot3Url = paramString7;
    this.typeFlag = paramBoolean;
    this.description = paramString8;
    this.versionName = paramString9;
    this.apkUrl = paramString10;
    this.size = paramLong;
    this.modifiedTime = paramString11;
    this.installState = InstallState.NO_INSTALL;
    this.filePath = null;
  }

  public String getSubhead()
  {
    return this.subhead;
  }

  public boolean getTypeFlag()
  {
    return this.typeFlag;
  }
}
