/*
 * Renders a list of switch items whose on and off states live in AppState.switchStates and are
 * stored in packed preference bytes. onPostLayout loads those states, selects
 * AppState.currentIndex and applies it. Selecting an index copies its switch into flipOrder and
 * config flag 6 and rebuilds the layout. onVisibilityChanged flips that switch and saves all
 * states back.
 */
package com.baidu;

import com.baidu.input.pub.AppState;

public final class ListRenderer extends CandidateListView {
  private boolean loaded;
  protected boolean[] flags;     // 各项的开关状态

  /** 读取开关状态 **/
  private final void loadFlags() {
    // loaded stays true unless config flag 47 forces every switch on; then saveFlags writes
    // nothing until this runs again, since the flag is cleared afterwards.
    loaded = true;
    if (AppState.switchStates != null) {
      flags = AppState.switchStates;
      final int size = AppState.switchStates.length;
      if (AppState.configFlags[47]) {
        // 全部开启
        loaded = false;
        for (int i = 0; i < size; i++) {
          flags[i] = true;
        }
      } else {
        // Data 180 of zero means no states were stored yet: record the count and write the current
        // states.
        if (AppState.prefs.getData(180) == 0) {
          AppState.prefs.setData(180, size);
          saveFlags();
          return;
        } else {
          byte mask;
          for (int i = 0; i < size; i++) {
            // Two switches share a byte from 181 on: even indices use bits 0 and 1, odd ones bits
            // 4 and 5, and only value 1 means on. Example: index 5 reads bits 4 and 5 of byte 183.
            mask = AppState.prefs.getData(181 + (i >> 1));
            mask = (byte) ((i & 1) == 1 ? (mask & 0x30) >> 4 : mask & 0x03);
            flags[i] = mask == 1;
          }
        }
      }

      AppState.configFlags[47] = false;
    }
  }

  /** 保存开关状态 **/
  private final void saveFlags() {
    if (flags != null && loaded) {
      // At most 32 switches are written, into bytes 181 to 196, each write keeping the other
      // switch's bits in that byte.
      final int size = Math.min(flags.length, 32); // 最多保存32个状态。
      for (int i = 0; i < size; i++) {
        byte data = AppState.prefs.getData(181 + (i >> 1));
        int mask = flags[i] ? 1 : 0;
        if ((i & 1) == 1) {
          mask <<= 4;
          mask |= data & 0x03;
        } else {
          mask |= data & 0x30;
        }

        AppState.prefs.setData(181 + (i >> 1), mask);
      }
    }
  }

  // 切换当前项的开关并保存
  @Override
  public final void onVisibilityChanged(boolean isVisible) {
    if (isVisible) {
      flipOrder = !flipOrder;
      if (flags != null)
        flags[AppState.currentIndex] = flipOrder;
      saveFlags();
      AppState.configFlags[6] = flipOrder;
    }
  }

  /**
   * 当点选此UI时
   * @param index int
   */
  @Override
  public final void onCandidateSelected(int index) {
    AppState.currentIndex = index;
    switch (index) {
    case 3:
      if (EmojiLoader.getInstance() != null) {
        EmojiLoader.getInstance().clearClipboard();
      }
      AppState.prefs.addCount((short) 300);
      break;
    case 4:
      AppState.prefs.addCount((short) 316);
      break;
    }
    invalidateCache();

    if (AppState.switchStates != null) {
      // flags is only read when switchStates exists, since loadFlags takes flags from it.
      flipOrder = flags[index];
    }
    AppState.configFlags[6] = flipOrder;
    initLayout();

  }

  // 在后处理时处理UI变换
  @Override
  protected final void onPostLayout() {
    // 先加载开关状态
    loadFlags();
    candidateList2.setSelectedIndex(AppState.currentIndex);
    onCandidateSelected(AppState.currentIndex);
  }
}
