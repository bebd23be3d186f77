/*
 * Callback with no arguments; BoutiqueStoreListView implements it to recheck install state.
 */
package com.baidu.input.layout.store.boutique;

public abstract interface DismissPopListener
{
  public abstract void onDismissPop();
}
