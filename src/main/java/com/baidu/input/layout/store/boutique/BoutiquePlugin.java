package com.baidu.input.layout.store.boutique;

import com.baidu.input.layout.store.plugin.PluginBase;

public class BoutiquePlugin extends PluginBase
{
  public BoutiquePlugin(boolean paramBoolean)
  {
    super(paramBoolean);
    this.storeType = 109;
  }
}
