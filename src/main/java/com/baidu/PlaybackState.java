package com.baidu;

import com.baidu.input.pub.AppState;

public final class PlaybackState {
   private boolean keyDown;
   private boolean altDown;
   private boolean shiftDown;
   private boolean ctrlDown;
   private boolean fnDown;
   private boolean capsDown;
   private boolean symDown;
   public boolean pending;
   public boolean hasCandidates;
   public boolean hasHint;
   public boolean firstShown;
   public boolean visible;
   public boolean shortcutEnabled;
   public boolean popupReady;
   public boolean dirty;
   public boolean replaceMode;
   public boolean locked;
   public byte mode = 0;
   public int count = 0;
   public boolean done = false;
   public boolean stickyShown;
   public String label;
   // The board type shown (ModeState.getStateCode before BoardView's overrides); -1 for none.
   public byte lastType;
   public byte state = 0;
   public short code;
   // Where the board's sub list sits (set by BoardTouchPanel.init from its type): 0 none, 1 in
   // the board, 2 in the candidates view (CandidateList.isModeMatch); locked keeps it shown.
   public byte kind;
   public boolean enabledFlag;
   // The composing text goes to the input bar instead of the editor.
   public boolean useInputBar;
   public boolean popupShown;
   public boolean overlayShown;
   public boolean editing;
   public boolean skinChanged;
   public boolean layoutChanged;
   public boolean hasSideBar;
   public boolean hardBoardActive;
   public int hardCandHeight;
   public boolean clearOnDelete;
   public boolean hintAtKey;
   public boolean fastMove;
   public boolean keepToolbar;
   public int rawLength;
   public boolean deferDraw;
   // Side (1 left, 2 right) and direction of the sub list's last page turn.
   public byte listSide;
   public boolean listForward;
   // What the board redraws next (17 opens the symbol list with label, 18 closes it).
   public byte redrawFlags;
   // Keyboard the next mode toggle switches to; 0 for none.
   public byte pendingKeyboard;
   // Whether the last change of the board type (lastType) was a transition.
   public boolean screenChanged;
   public boolean cikuAllowed;
   public boolean cikuEnabled;
   public boolean handwriteInited;
   public boolean cursorMoveMode;
   public boolean drawLocked;
   public boolean panelOpen;
   // Candidate windows suspended while the remind dialog shows; resumed when it is gone.
   public int pendingCount;
   // Bit 2 stops the list view from drawing.
   public int blockMask;
   public byte boardType;
   public byte symbolMode;

   /**
    * Returns true only for kinds 3, 6, 7, 11, 13 and 15.
    */
   public static final boolean isSpecialKind(byte kind) {
      return kind == 3 || kind == 6 || kind == 7 || kind == 11 || kind == 13 || kind == 15;
   }

   public final void updateFromInfo(SkinConfig skin) {
      boolean hasLayout = false;
      if(skin != null && skin.layout != null) {
         LayoutSkin layout = skin.layout;
         // Candidates need a positive originX or non-null valuesA, and are also cleared when
         // PrefConfig.showHint is off.
         this.hasCandidates = layout.originX > 0 || layout.valuesA != null;
         this.hasCandidates &= PrefConfig.showHint;
         this.hasHint = layout.getItem(layout.padLeft) != null;
      } else {
         this.hasCandidates = false;
         this.hasHint = false;
      }

      if(this.hasCandidates || this.hasHint) {
         hasLayout = true;
      }

      // AppState.skinConfig is published only when the skin contributes candidates or a hint;
      // otherwise it is reset to null, so a skin with neither is never kept.
      if(!hasLayout) {
         AppState.skinConfig = null;
      } else {
         this.firstShown = skin.mode == 0;
         AppState.skinConfig = skin;
      }
   }

   public final void setModifier(byte modifier, boolean enabled) {
      switch(modifier) {
      case 1:
         this.keyDown = enabled;
         break;
      case 2:
         this.altDown = enabled;
         break;
      case 3:
         this.shiftDown = enabled;
         break;
      case 4:
         this.ctrlDown = enabled;
         break;
      case 5:
         this.fnDown = enabled;
         break;
      case 6:
         this.capsDown = enabled;
         break;
      case 7:
         this.symDown = enabled;
         break;
      // Modifier 10 sets every modifier except symDown at once; unknown values are ignored.
      case 10:
         this.keyDown = enabled;
         this.altDown = enabled;
         this.shiftDown = enabled;
         this.ctrlDown = enabled;
         this.fnDown = enabled;
         this.capsDown = enabled;
      }

   }

   public final boolean isCtrlDown() {
      return this.ctrlDown;
   }

   /**
    * Whether one modifier, numbered as in setModifier (1 to 7), is set.
    */
   public final boolean hasFlag(byte modifier) {
      switch(modifier) {
      case 1:
         return this.keyDown;
      case 2:
         return this.altDown;
      case 3:
         return this.shiftDown;
      case 4:
         return this.ctrlDown;
      case 5:
         return this.fnDown;
      case 6:
         return this.capsDown;
      case 7:
         return this.symDown;
      default:
         return false;
      }
   }

   /**
    * True while any one of the seven modifiers is set.
    */
   public final boolean isPlaying() {
      return this.keyDown || this.altDown || this.shiftDown || this.ctrlDown || this.fnDown || this.capsDown || this.symDown;
   }
}
