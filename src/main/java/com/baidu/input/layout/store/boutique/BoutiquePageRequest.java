package com.baidu.input.layout.store.boutique;

import com.baidu.NetRequest;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppStrings;

public class BoutiquePageRequest extends NetRequest
{
  public BoutiquePageRequest(INetListener paramINetListener, int paramInt)
  {
    super(paramINetListener);
    this.strUrl = (AppStrings.urls[66] + paramInt);
  }
}
