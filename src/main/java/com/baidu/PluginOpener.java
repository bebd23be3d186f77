/*
 * Callback that lets a launcher hand off opening a plugin given by name.
 */
package com.baidu;

abstract interface PluginOpener
{
  public abstract void openPlugin(EmojiDiyLauncher paramEmojiDiyLauncher, String paramString);
}
