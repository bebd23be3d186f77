/*
 * Install controller for the plugin detail popup. When the plugin is opened, it dismisses the
 * owner's popup window and clears that reference. It then asks the launcher to open emoji DIY,
 * which launches the plugin if PluginManager reports it installed.
 */
package com.baidu;

import android.content.Context;
import android.view.View;

import com.baidu.input.layout.store.plugin.PluginInstallController;
import com.baidu.input.plugin.PluginItem;

class PluginDetailCallback
  extends PluginInstallController
{
  final EventWebView owner;
  private EmojiDiyLauncher launcher;
  
  public PluginDetailCallback(EventWebView paramEventWebView, Context paramContext, EmojiDiyLauncher paramEmojiDiyLauncher)
  {
    super(paramContext, LaunchCallback.START_FROM_DEFAULT);
    this.owner = paramEventWebView;
    this.launcher = paramEmojiDiyLauncher;
  }
  
  @Override
  protected void openPlugin(PluginItem paramPluginItem, View paramView)
  {
    if (this.owner.popupWindow != null)
    {
      this.owner.popupWindow.dismiss();
      this.owner.popupWindow = null;
    }
    this.launcher.openEmojiDiy();
  }
}
