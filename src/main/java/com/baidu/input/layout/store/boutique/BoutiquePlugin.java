/*
 * Icon loader that passes its flag to the superclass and then sets its download mode to 109.
 */
package com.baidu.input.layout.store.boutique;

import com.baidu.input.layout.store.plugin.PluginIconLoader;

public class BoutiquePlugin extends PluginIconLoader
{
  public BoutiquePlugin(boolean paramBoolean)
  {
    super(paramBoolean);
    this.downloadMode = 109;
  }
}
