/*
 * Describes the top bar: where it sits, its bounding rectangle and which layout file it uses. A
 * new node starts as a copy of the current skin's top bar, so attributes parsed afterwards
 * override only what the file sets. init then loads the named layout, and applyPosType publishes
 * the position mode to AppState.
 */
package com.baidu;

import android.graphics.Rect;

import com.baidu.input.pub.AppState;

public final class LayoutNode extends TextParser {

   public Rect bounds;
   private String layoutName;

   public LayoutNode() {
      posType = 0;
      bounds = new Rect();
      if (null != BoardSkin.currentSkin) {
         LayoutNode tp = BoardSkin.currentSkin.topBar;
         if (null != tp) {
            posType = tp.posType;
            // Copies the rectangle, so later edits leave the other skin's bar unchanged.
            bounds = new Rect(tp.bounds);
            layoutName = tp.layoutName;
         }
      }
   }

   public final void applyAttr(int paramId, byte[] dataBuf, int chunkLen) {
      switch (paramId) {
         case 62:
            layoutName = new String(dataBuf, 0, chunkLen);
            break;
         case 16: {
            // Four values, x, y, width and height, become edges: 10,20,100,50 gives left 10, top
            // 20, right 110 and bottom 70.
            int[] show = parseIntList(dataBuf, chunkLen, 4);
            bounds.left = show[0];
            bounds.top = show[1];
            bounds.right = show[0] + show[2];
            bounds.bottom = show[1] + show[3];
            break;
         }
         case 4:
            posType = parseUnsigned(dataBuf, chunkLen);
            break;
      }
   }

   public final void init() {
      if (null != layoutName) {
         layout = LayoutData.load(layoutName);
         layout.init();
      }
      if (null == bounds) bounds = new Rect();
   }

   public final boolean applyPosType() {
      byte candPos = 0;
      boolean keepCand = false;
      // Mode 3 uses position 1 like mode 1 but keeps the candidate; unlisted modes fall back to
      // position 2 with keeping on.
      switch (posType) {
         case 0:
            candPos = 0;
            keepCand = false;
            break;

         case 1:
            candPos = 1;
            keepCand = false;
            break;

         case 3:
            candPos = 1;
            keepCand = true;
            break;

         case 2:
            candPos = 2;
            keepCand = false;
            break;

         default:
            candPos = 2;
            keepCand = true;
      }
      AppState.candPosType = candPos;
      AppState.isKeepCand = keepCand;
      // Returns false for mode 2 and for every value not listed above.
      return candPos != 2;
   }

   // Public fields
   public int posType;
   public LayoutData layout;
}
