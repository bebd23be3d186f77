/*
 * Network request whose URL is a fixed base string from AppStrings with the page number appended;
 * the result goes to the given listener.
 */
package com.baidu.input.layout.store.boutique;

import com.baidu.NetLinkHandler;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppStrings;

public class BoutiquePageRequest extends NetLinkHandler
{
  public BoutiquePageRequest(INetListener paramINetListener, int paramInt)
  {
    super(paramINetListener);
    this.strUrl = (AppStrings.urls[66] + paramInt);
  }
}
