/*
 * Builds the input method's option menus as an AlertDialog and carries out the chosen item.
 * showMenu fills itemCodes with indexes into the IMEOPT string array for the requested menu type.
 * onClick maps the tapped position back through the same codes to a mode change, a launched action
 * or a toggle, then forwards any resulting key code to the input controller. close releases the
 * dialog, the service and the labels, so no menu can be shown after it.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;

public final class MenuDialogController implements DialogInterface.OnClickListener {
   private AlertDialog dialog;
   /**
    * Reused across menus: only the first entries belong to the current menu, and later ones may
    * still hold an earlier menu's codes.
    */
   private byte[] itemCodes;
   private ImeService_EPD service;
   private String[] itemLabels;

   public MenuDialogController(ImeService_EPD service) {
      this.service = service;
      this.itemLabels = service.getResources().getStringArray(R.array.IMEOPT);
   }

   public final void close() {
      if(this.dialog != null && this.dialog.isShowing()) {
         this.dialog.dismiss();
      }

      this.dialog = null;
      this.service = null;
      this.itemLabels = null;
      this.itemCodes = null;
   }

   public final void showMenu(byte menuType, boolean toggleState) {
      // Menu 1 lists codes 0, 3, 4; menu 4 lists 5, 6, 7 or 10, then 4; menu 5 lists 11 or 12,
      // then 4; any other type lists 5, 6, 7 or 10, 8, 9, and type 2 adds 11 and 12.
      byte count = 3;
      if(this.itemCodes == null) {
         this.itemCodes = new byte[10];
      }

      switch(menuType) {
      case 1:
         this.itemCodes[0] = 0;
         this.itemCodes[1] = 3;
         this.itemCodes[2] = 4;
         break;
      case 4:
         this.itemCodes[0] = 5;
         this.itemCodes[1] = 6;
         // altLayout swaps item 7 for item 10, which onClick treats as 7.
         if(AppState.altLayout) {
            this.itemCodes[2] = 10;
         } else {
            this.itemCodes[2] = 7;
         }

         this.itemCodes[3] = 4;
         count = 4;
         break;
      case 5:
         if(toggleState) {
            this.itemCodes[0] = 12;
         } else {
            this.itemCodes[0] = 11;
         }

         this.itemCodes[1] = 4;
         count = 2;
         break;
      default:
         this.itemCodes[0] = 5;
         this.itemCodes[1] = 6;
         if(AppState.altLayout) {
            this.itemCodes[2] = 10;
         } else {
            this.itemCodes[2] = 7;
         }

         this.itemCodes[3] = 8;
         this.itemCodes[4] = 9;
         count = 5;
         if(menuType == 2) {
            this.itemCodes[5] = 11;
            this.itemCodes[6] = 12;
            count = 7;
         }
      }

      CharSequence[] items = new CharSequence[count];

      for(byte i = 0; i < count; ++i) {
         items[i] = this.itemLabels[this.itemCodes[i]];
      }

      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.service);
      dialogBuilder.setItems(items, this);
      dialogBuilder.setTitle(R.string.menu_title);
      this.dialog = dialogBuilder.create();
      Window dialogWindow = this.dialog.getWindow();
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
      // A service has no activity window, so the dialog borrows the window token of the candidate
      // view when netMode is 2, and of the keyboard view otherwise.
      if(AppState.netMode == 2) {
         lp.token = this.service.candView.getWindowToken();
      } else {
         lp.token = this.service.keyboardView.getWindowToken();
      }

      lp.type = 1003;
      dialogWindow.setAttributes(lp);
      this.dialog.show();
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // which is the tapped position, so itemCodes must still describe the menu on screen.
      int key = this.itemCodes[which];
      byte keyCode = 0;
      switch(key) {
      case 0:
         // Item 0 opens the full type-2 menu.
         this.showMenu((byte)2, false);
         break;
      case 1:
      case 2:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      default:
         if(key == 10) {
            key = 7;
         }

         // Mode items become modes 33 to 37: 5 gives 33, 6 gives 34, 7 and 10 give 35, 8 gives 36,
         // 9 gives 37.
         key -= 5;
         byte mode = (byte)(key + 33);
         this.service.imeSettings.setMode(mode);
         this.service.imeSettings.setLayoutFromCode(mode);
         keyCode = 118;
         break;
      case 3:
         ImeIntentFactory.launchAction(this.service, (byte)1, (String)null);
         break;
      case 4:
         ImeIntentFactory.launchAction(this.service, (byte)2, (String)null);
         break;
      case 11:
         this.service.imeSettings.toggleState = 0;
         AppState.configFlags[3] = false;
         keyCode = 25;
         break;
      case 12:
         this.service.imeSettings.toggleState = 1;
         AppState.configFlags[3] = true;
         keyCode = 25;
      }

      // Mode and toggle items send 118 or 25 to the event sink and refresh the input controller;
      // launched actions send nothing.
      if(keyCode != 0) {
         this.service.inputController.eventSink.handleKeyRelease(keyCode);
         this.service.inputController.update();
      }

   }
}
