/*
 * Decides when the input method shows one-time guide popups, and which one-shot hint step runs
 * next. onKeyEvent filters key, switch and tap events by popup kind, tracking repeated code-36
 * events, a key-6-then-key-4 release pair and a four-event tap sequence, and showPopup draws the
 * hint through AppState.editor. Each shown kind sets its bit in preference 2100, and
 * isPopupAllowed checks that bit, so a recorded kind is refused from then on. pickPopupKind
 * chooses a kind from stored preferences, while setStep and showPendingPopup act on the step held
 * in the shared session state.
 */
package com.baidu;

import android.view.inputmethod.EditorInfo;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;

public final class KeyHintController {
   private ImeService_EPD service;
   private PlaybackState state;
   /**
    * Armed by a type-2 event with a positive code; the next type-2 event with code 0 or less
    * consumes it to try popup kind 2.
    */
   private boolean pendingSwitch;
   /**
    * Set once pressCount reaches five counted code-36 events.
    */
   private boolean longPressed;
   private int pressCount;
   /**
    * Position in the four-step tap sequence, held between 0 and 4 by incrementTap.
    */
   private byte tapCount;
   private String contractHint;
   /**
    * Key 6 while it waits for a key-4 release that shows popup kind 1; -1 when nothing waits.
    */
   private int pendingKey;
   // Side key of the candidate bar (1 left, 2 right) that last switched the layout; EngineState
   // switches again only from the other side.
   public byte guideStep;

   public KeyHintController(ImeService_EPD service) {
      this.resetLongPress();
      this.pendingKey = -1;
      // maybeShowPopup(false) returns without reading service or state, which are still unset
      // here; a call with true at this point would dereference the null state.
      this.maybeShowPopup(false);
      this.service = service;
      this.state = service.sessionState;
   }

   private final void showPopup(byte type) {
      if((type != 2 && type != 3) || this.service.isInputViewShown()) {
         // Kind 5 selects popup handler 13 and every other kind selects handler 5; either one is
         // then used as a HintGuide, with the second argument true only for kind 3.
         switch(type) {
         case 5:
            AppState.editor.setPopupHandler((byte)13);
            break;
         default:
            AppState.editor.setPopupHandler((byte)5);
         }

         ((HintGuide)AppState.editor.popupHandler).setMode(type, type == 3);
         AppState.editor.showPopup(this.service.keyboardView, true);
      }

      // The kind is recorded even when a kind 2 or 3 popup was skipped because the input view is
      // hidden, so isPopupAllowed refuses that kind afterwards.
      this.markPopupShown(type);
   }

   public final void handleKeyRelease(int key) {
      // With config flag 4 set, the pairing is skipped and any waiting key is dropped at the end.
      if(!AppState.configFlags[4]) {
         if(this.pendingKey == key) {
            this.pendingKey = -1;
         }

         // A release of key 6 arms the pair, but only if popup kind 1 can be shown.
         if(this.pendingKey == -1 && key == 6 && this.canShowPopup((byte)1)) {
            this.pendingKey = key;
            return;
         }

         // While armed, key 4 completes the pair and shows kind 1; keys 36, 38 and 39 leave it
         // armed; any other key falls through and disarms it.
         if(this.pendingKey != -1) {
            switch(key) {
            case 4:
               this.pendingKey = -1;
               this.showPopup((byte)1);
               return;
            case 36:
            case 38:
            case 39:
               return;
            }
         }
      }

      this.pendingKey = -1;
   }

   public final byte matchContractHint(EditorInfo editor) {
      byte action = 0;
      // Cleared on every call, so a match only lasts until the next editor is checked.
      AppState.contractMatched = false;
      if(AppState.contractPending && AppState.contractEnabled && AppState.prefs.getData(1703) == 0 && editor.hintText != null) {
         if(this.contractHint == null) {
            // The hint string is loaded on first use and cached for later calls.
            this.contractHint = this.service.getString(R.string.wechatsdk_contract_hint_txt);
         }

         if(editor.hintText.equals(this.contractHint)) {
            AppState.contractMatched = true;
            AppState.contractPending = false;
            // The value 6 matches showPendingPopup's step 6, which turns contractMatched into
            // popup 11 and clears it.
            action = 6;
         }
      }

      return action;
   }

   public final void onKeyEvent(byte type, int meta, int code) {
      // The event type doubles as the popup kind that is checked, so a type whose bit is set in
      // preference 2100 is ignored entirely.
      if(this.isPopupAllowed(type)) {
         switch(type) {
         case 0:
            // Type 0 only acts while no modifier of the session state is held; otherwise the
            // counting state is left untouched.
            if(!this.service.sessionState.isPlaying()) {
               if(AppState.configFlags[4]) {
                  // Each code-36 event with meta 983040 adds to the count and skips the reset
                  // below; the first other event shows kind 0 if five were counted, then resets.
                  if(meta == 983040 && code == 36) {
                     this.countLongPress();
                     break;
                  }

                  if(this.longPressed) {
                     this.showPopup((byte)0);
                  }
               }

               this.resetLongPress();
            }
            break;
         case 1:
            if(meta == 983040) {
               this.handleKeyRelease(code);
            }
            break;
         case 2:
            // Types 2 and 3 clear modifier 6, which pickPopupKind sets when it picks kind 4 or 3.
            this.state.setModifier((byte)6, false);
            // Type 2 works across two calls: a positive code arms pendingSwitch, and a later code
            // of 0 or less tries kind 2 through maybeShowPopup.
            if(code > 0) {
               this.pendingSwitch = true;
            } else if(this.pendingSwitch) {
               this.maybeShowPopup(true);
               this.pendingSwitch = false;
            }
            break;
         case 3:
            this.state.setModifier((byte)6, false);
            if(code > 0) {
               this.showPopup((byte)3);
            }
            break;
         case 5:
            // The fourth matching event shows kind 5 and restarts. A mismatch restarts from 0
            // without itself being tested as a new first step.
            if(this.isTapSequence(meta, code)) {
               this.incrementTap();
               if(this.tapCount == 4) {
                  this.showPopup((byte)5);
                  this.resetTap();
               }
            } else if(this.tapCount != 0) {
               this.resetTap();
            }
         }

      }
   }

   public final void countLongPress() {
      // Counts only while config flag 4 is set and kind 0 can be shown; otherwise it clears both
      // the count and longPressed. Example: five counted calls take pressCount from 1 to 5 and set
      // longPressed.
      if(AppState.configFlags[4] && this.canShowPopup((byte)0)) {
         if(++this.pressCount >= 5) {
            this.longPressed = true;
         }
      } else {
         this.resetLongPress();
      }

   }

   public final void resetLongPress() {
      this.pressCount = 0;
      this.longPressed = false;
   }

   public final byte pickPopupKind() {
      // Kind 2 is what is returned when preference 1801 is above 1.
      byte kind = 2;
      // A value of 0 in preference 2483 overrides everything else with kind 7.
      if(AppState.prefs.getData(2483) == 0) {
         kind = 7;
      } else {
         byte guidanceState = AppState.prefs.getData(1801);
         if(guidanceState <= 1) {
            // Kinds 6 and 3 are tried in that order; either one sets modifier 6 and returns 4 or 3
            // respectively.
            if(this.isPopupAllowed((byte)6) && this.canShowPopup((byte)6)) {
               this.state.setModifier((byte)6, true);
               kind = 4;
            } else if(this.isPopupAllowed((byte)3) && this.canShowPopup((byte)3)) {
               this.state.setModifier((byte)6, true);
               kind = 3;
            } else {
               // In portrait, preference 1705 at 1 yields kind 5 once: it moves to 2 here, and
               // showPendingPopup step 5 moves it to 3 when it shows popup 10.
               if(AppState.isPortrait && AppState.prefs.getData(1705) == 1 && this.service.sessionState.enabledFlag) {
                  AppState.prefs.setData(1705, 2);
                  kind = 5;
                  return kind;
               }

               // stateFlags[4] is set the first time this branch runs, so the toolbar scroll hint
               // starts only while that flag is clear; kind 0 is returned either way.
               if(this.state.popupReady && this.service.stateFlags[5] && !this.service.stateFlags[4]) {
                  this.service.stateFlags[4] = true;
                  if(CandidateView.hasSecondToolbarPage() && AppState.prefs.getFlag(2476)) {
                     CandidateView.pendingScroll = 1;
                     CandidateView.hintAnimating = true;
                  }
               }

               kind = 0;
            }
         }
      }

      return kind;
   }

   public final String buildHardkeyHint() {
      String hint;
      // Only hardkey mode 2 yields text; other modes, and any mode group other than 16 or 32, give
      // an empty string.
      if(AppState.hardkeyMode != 2) {
         hint = "";
      } else {
         StringBuilder builder = new StringBuilder();
         // Example: mode group 32, current mode 33 and flag 1885 set give hintLabels[0], a
         // newline, then hintLabels[1]; current mode 34 uses flag 1886 and labels 3 and 4 instead.
         switch(this.service.imeSettings.modeGroup) {
         case 16:
            if(AppState.prefs.getFlag(1891)) {
               builder.append(AppStrings.hintLabels[0]);
               builder.append('\n');
               builder.append(AppStrings.hintLabels[2]);
            }
            break;
         case 32:
            if(this.service.imeSettings.currentMode == 34) {
               if(AppState.prefs.getFlag(1886)) {
                  builder.append(AppStrings.hintLabels[3]);
                  builder.append('\n');
                  builder.append(AppStrings.hintLabels[4]);
               }
               break;
            }

            if(AppState.prefs.getFlag(1885)) {
               builder.append(AppStrings.hintLabels[0]);
               builder.append('\n');
               builder.append(AppStrings.hintLabels[1]);
            }
         }

         hint = builder.toString();
      }

      return hint;
   }

   public final void showPendingPopup() {
      byte popupType = 0;
      byte hintMode;
      // Steps 1 and 3 replay type-2 and type-3 events through onKeyEvent, so they still pass
      // isPopupAllowed; step 1's code -1 shows kind 2 only if an earlier positive type-2 event
      // armed pendingSwitch.
      switch(this.state.state) {
      case 1:
         this.onKeyEvent((byte)2, -1, -1);
         break;
      case 2:
         // Step 2 shows no popup: a preference 1801 above 1 is reset to 0 and action 35 is
         // launched instead.
         hintMode = AppState.prefs.getData(1801);
         if(hintMode != 0) {
            if(hintMode > 1) {
               AppState.prefs.setData(1801, 0);
               ImeIntentFactory.launchAction(this.service, (byte)35, (String)null);
               return;
            }

            return;
         }

         return;
      case 3:
         this.onKeyEvent((byte)3, -1, 1);
         break;
      case 4:
         popupType = 12;
         break;
      case 5:
         // Holding the prefs lock makes the test of 1705 and its move from 2 to 3 a single step
         // with respect to other code that locks the same object.
         synchronized(AppState.prefs) {
            if(AppState.prefs.getData(1705) == 2) {
               AppState.prefs.setData(1705, 3);
               popupType = 10;
            }
         }
         break;
      case 6:
         if(AppState.contractMatched && AppState.contractEnabled) {
            AppState.contractMatched = false;
            AppState.contractPending = false;
            popupType = 11;
         }
      }

      if(popupType > 0) {
         AppState.editor.setPopupHandler(popupType);
         // Only popup 12 is shown with the second argument true.
         AppState.editor.showPopup(this.service.keyboardView, popupType == 12);
      }

   }

   /**
    * Sets the step showPendingPopup acts on (the session state's state); 0 drops a pending hint.
    */
   public final void setStep(byte step) {
      this.state.state = step;
   }

   public final void resetTap() {
      this.tapCount = 0;
   }

   public final void incrementTap() {
      // Saturates at 4; a fifth increment leaves it at 4.
      ++this.tapCount;
      if(this.tapCount > 4) {
         this.tapCount = 4;
      }

   }

   public final boolean isTapSequence(int meta, int code) {
      boolean isTap = false;
      if(AppState.imeService.imeSettings.currentMode == 17 && !AppState.configFlags[3]) {
         // Steps alternate: at even counts the event needs meta 983040 and code 10, at odd counts
         // meta 0 and a code from 65 to 90. Example: codes 10, 70, 10, 66 bring tapCount from 0 to
         // 4.
         boolean isTapStart = this.tapCount % 2 == 0;
         if(isTapStart && meta == 983040 && code == 10 || !isTapStart && meta == 0 && code >= 65 && code <= 90) {
            isTap = true;
         }
      }

      return isTap;
   }

   public final void maybeShowPopup(boolean force) {
      if(force && this.canShowPopup((byte)2)) {
         this.showPopup((byte)2);
      }

   }

   // The checks are still evaluated, but no popup kind is ever enabled here.
   public final boolean canShowPopup(byte kind) {
      boolean result = false;
      switch(kind) {
      case 1:
         int key = 51;
         // Kind 1 looks for key code 55 on special board kinds and for 51 otherwise.
         if(PlaybackState.isSpecialKind(this.state.lastType)) {
            key = 55;
         }

         if(this.service.keyboardView.keyboard.findKeyByCode((byte)0, key) != -1) {
            result = false;
         }
         break;
      case 2:
      case 3:
         // Board types 12, 13 and 18 refuse kinds 2 and 3 before the candidate toolbar is
         // consulted.
         if(this.state.lastType == 13 || this.state.lastType == 12 || this.state.lastType == 18) {
            return false;
         }

         if(this.service.candView != null && this.service.candView.candidates != null && this.service.candView.candidates.getToolbarRect() != null && CandidateView.scrollOffset == 0 && kind == 2) {
            result = false;
         }
         break;
      case 6:
         if(this.service.candView != null && this.service.candView.candidates != null && this.service.candView.candidates.getToolbarRect() != null) {
            result = false;
         }
      }

      return result;
   }

   public final void markPopupShown(byte kind) {
      int data = AppState.prefs.getData(2100);
      // Example: kind 3 gives mask 8, so bit 3 of preference 2100 is set and isPopupAllowed(3)
      // turns false.
      int mask = 1 << kind;
      data |= mask;
      AppState.prefs.setData(2100, data);
   }

   public final boolean isPopupAllowed(byte kind) {
      // Popups need screenMode other than 2, AppState.ready, themeMode 0, and a current mode other
      // than 38 or 39.
      if(AppState.netMode != 2 && AppState.ready && BoardSkin.themeMode == 0) {
         byte currentMode = this.service.imeSettings.currentMode;
         if(currentMode != 38 && currentMode != 39) {
            int value = AppState.prefs.getData(2100);
            // Kind k is allowed while bit k of preference 2100 is clear; for example, kind 5 tests
            // mask 32.
            return (value & 1 << kind) == 0;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }
}
