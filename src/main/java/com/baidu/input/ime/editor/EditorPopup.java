/*
 * Hosts one input-method panel at a time inside a PopupWindow placed over the keyboard.
 * setPopupHandler picks the panel from a type code or takes one directly, show and showPopup
 * prepare the keyboard state and display the window, and onDraw and onTouchEvent pass drawing and
 * touches to that panel. dismiss closes the window, refreshes the candidate bar and may drop the
 * panel. The pendingRestore and pendingDismiss flags carry work from showing to dismissal. When
 * pendingMode is positive, dismiss calls restorePopup, which either shows panel type 8 (refreshed
 * later by DelayedRefreshTask) or checks the network, may offer a handwriting download, and
 * switches to the pending keyboard page.
 */
package com.baidu.input.ime.editor;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BasePopupPanel;
import com.baidu.ButtonPanel;
import com.baidu.CandidateMenuView;
import com.baidu.CandidateView;
import com.baidu.EngineState;
import com.baidu.FlaunchHintView;
import com.baidu.HandwritingHintView;
import com.baidu.HeightAdjustPanel;
import com.baidu.InputController;
import com.baidu.KeyMapper;
import com.baidu.KeymapSelectPanel;
import com.baidu.LinkHandlerStarterDialog;
import com.baidu.MiniMapEditor;
import com.baidu.MiniMapView;
import com.baidu.RecommendTabView;
import com.baidu.SlideHint;
import com.baidu.SpaceVoiceHintPanel;
import com.baidu.TaskManager;
import com.baidu.HintGuide;
import com.baidu.UpdateNoticePanel;
import com.baidu.VoiceBottomBar;
import com.baidu.VoicePanel;
import com.baidu.WxHintPanel;
import com.baidu.WxSessionHintView;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;

/**
 * 输入法弹出面板容器
 */
public final class EditorPopup extends RelativeLayout {

    /** 父窗体 */
    private PopupWindow popupWindow;

    /** 输入法服务 */
    private ImeService_EPD imeService;

    /** 类型 */
    byte popupType;

    /** 当前面板 */
    public BasePopupPanel popupHandler;

    /** 画布偏移高度 */
    private int canvasOffsetY;

    /**
     * Set when showPopup interrupts a busy or switching keyboard, or when restorePopup runs while
     * a popup is still showing; dismiss clears it and calls restorePopup if
     * keyboardView.pendingMode is positive.
     */
    public boolean pendingRestore;
    /**
     * Cleared by showPopup; if dismiss finds it set and the type is 2, 6 or 9, it dispatches
     * action 10 and updates the controller before the rest of the teardown.
     */
    public boolean pendingDismiss;

    /** 输入控制器 */
    private InputController controller;
    /**
     * Assigned only when the download dialog is built while netStat is 0;
     * DownloadDialogClickListener reads it to decide whether to open the link dialog.
     */
    CheckBox checkBox;

    /**
     * Reused by onDraw to receive the canvas clip bounds, so no new Rect is made per frame.
     */
    private Rect clipBounds;

    /**
     * 构造函数
     *
     * @param imeService 输入法服务
     */
    public EditorPopup(ImeService_EPD imeService) {
        // The input method service serves as the Context for this layout.
        super(imeService, null);
        this.imeService = imeService;
        this.controller = this.imeService.inputController;

        clipBounds = new Rect();

        // This layout is the window's content. Clipping is off so the window can sit outside the
        // screen bounds, which the negative y offsets from showPopup need.
        popupWindow = new PopupWindow(this);
        popupWindow.setClippingEnabled(false);
    }

    /**
     * 设置弹出面板为有效面板
     *
     * @param type 面板类型
     */
    public final void setPopupHandler(final byte type) {
        // The code is stored before the panel is built; DelayedRefreshTask, dismiss and
        // isEditorPopupShowing all test it.
        this.popupType = type;

        if (getChildCount() > 0) { // 清除之前使用过的子view
            removeAllViews();
        }

        // Each listed code builds a new panel bound to this container. An unlisted code leaves
        // popupHandler as it was, but the type is still overwritten and the children are still
        // removed.
        switch (type) {
            case 16:
                popupHandler = new MiniMapEditor(this);
                break;
            case 17:
                popupHandler = new MiniMapView(this);
                break;
            case 7:
                popupHandler = new HeightAdjustPanel(this);
                break;
            case 1:
                popupHandler = new CandidateMenuView(this);
                break;
            case 3:
                popupHandler = new VoiceBottomBar(this);
                break;
            case 6:
                popupHandler = new VoicePanel(this);
                break;
            case 8:
                popupHandler = new HandwritingHintView(this);
                break;
            case 2:
                popupHandler = new RecommendTabView(this);
                break;
            case 5:
                popupHandler = new HintGuide(this);
                break;
            case 15:
                popupHandler = new UpdateNoticePanel(this);
                break;
            case 12:
                popupHandler = new FlaunchHintView(this);
                break;
            case 13:
                popupHandler = new SlideHint(this);
                break;
            case 18:
                popupHandler = new SpaceVoiceHintPanel(this);
                break;
            case 14:
                popupHandler = new KeymapSelectPanel(this);
                break;
            case 9:
                popupHandler = new ButtonPanel(this);
                break;
            case 10:
                popupHandler = new WxHintPanel(this);
                break;
            case 11:
                popupHandler = new WxSessionHintView(this);
                break;
            default:
        }
    }

    /**
     * 设置当前面板对象
     *
     * @param handler 当前面板
     */
    public final void setPopupHandler(final BasePopupPanel handler) {
        // Replaces only the panel, leaving popupType and the child views alone, so the stored type
        // can differ from the panel in use.
        this.popupHandler = handler;
    }

    /**
     * 直接在指定控件上显示EditorPopup
     *
     * @param host         用于定位的host view
     * @param smallPadShow 是否强制显示
     */
    public final void showPopup(final View host, final boolean smallPadShow) {
        // A new show cancels any pending dismiss side effect.
        pendingDismiss = false;
        // With config flag 4 set and no forced show, no window opens: the candidate bar loses tool
        // focus and is redrawn.
        if (AppState.configFlags[4] && !smallPadShow) {
            imeService.candView.candidates.clearToolFocus();
            CandidateView.contentDirty = true;
            imeService.candView.update();
        } else {
            if ((imeService != null) && (imeService.keyboardView != null)) {
                // A busy keyboard has its sublist cleared, the controller hidden and system state
                // reset. A switching keyboard is stopped and reset instead. Either way
                // pendingRestore makes dismiss restore the pending mode later.
                if (imeService.keyboardView.isBusy()) {
                    controller.setSublist(null);
                    controller.onHide();
                    imeService.resetSysState();
                    pendingRestore = true;
                } else if (imeService.keyboardView.isSwitching()) {
                    imeService.keyboardView.stopSwitching();
                    pendingRestore = true;
                    imeService.keyboardView.resetState();
                    imeService.keyboardView.cancelHold();
                    imeService.keyboardView.resetSublist();
                    controller.resetCandIndex();
                }
                // Modifier 6 stays on while the popup is being shown; dismiss and onDraw turn it
                // off.
                imeService.keyboardView.playbackState.setModifier((byte) 6, true);
            }

            // By default the window is shifted up by a full screen height. For EngineState with
            // candPosType 2 it is shifted by the soft keyboard height instead, e.g. screenH 1280
            // and lastSoftH 500 give -780.
            int offset = -AppState.screenH;
            if ((host instanceof EngineState)
                    && (AppState.candPosType == 2)) {
                offset = AppState.lastSoftH - AppState.screenH;
            }

            // Nothing is shown without a panel. The panel is initialised before showAtOffset sizes
            // the window from it, and the host must have a window token and be shown to anchor the
            // window.
            if (popupHandler != null) {
                popupHandler.init();
                if ((host != null) && (host.getWindowToken() != null)
                        && host.isShown()) {
                    showAtOffset(host, offset);
                }
                // The redraw is requested even when the host check fails and no window was shown.
                postInvalidate();
            }
        }
    }

    /**
     * 在指定的偏差处显示EditorPopup
     *
     * @param host   用于定位的host view
     * @param offset 定位偏差
     */
    public final void showAtOffset(final View host, final int offset) {
        // The window is shown at the host only the first time. Each call then updates position and
        // size, so a window already open moves and resizes to the current panel's screenWidth and
        // screenHeight.
        if (popupHandler != null) {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(host, Gravity.NO_GRAVITY, 0, offset);
            }
            popupWindow.update(host, 0, offset, popupHandler.screenWidth,
                    popupHandler.screenHeight);
        }
    }

    public final void show(final View host) {
        showPopup(host, false);
    }

    /**
     * 隐藏EditorPopup
     */
    public final void dismiss() {
        // The extra controller action for types 2, 6 and 9 runs once, because the flag is cleared
        // first.
        if (pendingDismiss) {
            pendingDismiss = false;
            if (2 == popupType
                    || 6 == popupType
                    || 9 == popupType) {
                controller.dispatchAction(10);
                controller.update();
            }
        }
        if (imeService.keyboardView != null) {
            imeService.keyboardView.holdPopup = false;
        }
        // Resets the shared key mapper mode flags every time a popup closes.
        KeyMapper.modeFlags = 3;
        if (popupHandler != null) {
            // The panel releases its state before the window goes away.
            popupHandler.recycle2();
        }
        if ((popupWindow != null) && popupWindow.isShowing()) {
            // The window is shrunk to zero size before it is dismissed.
            popupWindow.update(0, 0);
            popupWindow.dismiss();
        }
        if (null != controller) {
            // A selection still in progress is ended with action 61.
            if (controller.selecting) {
                controller.dispatchAction(61);
            }
            // The candidate bar is refreshed only while the keyboard is visible, and the
            // controller updates only once a soft keyboard height has been recorded.
            if (imeService.keyboardView.isShown()) {
                if (imeService.keyboardView.candidateBar != null) {
                    imeService.keyboardView.candidateBar.clearToolFocus();
                }
                if (AppState.lastSoftH > 0) {
                    controller.update();
                }
            }
        }

        // Candidate contents are marked dirty and the global redraw flag set to 1 before the
        // update, so the candidate view is rebuilt after the popup closes.
        if ((imeService != null) && (imeService.candView != null)
                && imeService.keyboardView.isShown()
                && (imeService.candView.candidates != null)) {
            imeService.candView.candidates.clearToolFocus();
            CandidateView.contentDirty = true;
            AppState.redrawFlag = 1;
            imeService.candView.update();
        }
        // The panel reference is dropped only if its canShow returns true; otherwise it is kept
        // for a later show.
        if ((popupHandler != null) && popupHandler.canShow()) {
            popupHandler = null;
        }
        // restorePopup runs after the window has closed, so its isShowing check passes and it can
        // open the next panel.
        if (pendingRestore) {
            pendingRestore = false;
            if ((imeService != null) && (imeService.keyboardView.pendingMode > 0)) {
                restorePopup();
            }
        }
        if (null != imeService && null != imeService.keyboardView) {
            // Clears the modifier that showPopup set.
            imeService.keyboardView.playbackState.setModifier((byte) 6, false);
        }
        System.gc();
    }

    /**
     * 如有必要恢复之前的模式
     */
    public final void restorePopup() {
        // The restore is deferred through pendingRestore so that dismiss runs it.
        if (isShowing()) { // 当前有其他编辑面板，等其关闭后再恢复
            pendingRestore = true;
            return;
        }
        // Without the core file, the network check may offer a download and the pending page is
        // still switched to. With the core file, the type 8 panel can take over and skip the
        // switch.
        if (!AppState.hasCoreFile()) {
            checkNetworkState();
        } else if (showPopupIfNeeded()) {
            return;
        }

        // The switch to the pending mode is skipped when no keyboard is loaded.
        if (imeService.keyboardView.keyboard != null) {
            imeService.keyboardView.switchPage(imeService.keyboardView.pendingMode, true);
        }
    }

    private final void checkNetworkState() {
        // Does nothing while TaskManager reports a task of TYPE_ID.
        if (!TaskManager.hasTask(TaskManager.TYPE_ID)) {
            DeviceInfo.isOnline(getContext());
            switch (AppState.netStat) {
                case 0:
                case 1:
                case 2:
                    // For statuses 0 to 2, preference 1934 works as a one-shot switch. It is
                    // zeroed when the dialog is shown, and only pending modes 3 and 4 qualify.
                    if ((AppState.prefs.getData(1934) != 0)
                            && ((imeService.keyboardView.pendingMode == 4) || (imeService.keyboardView.pendingMode == 3))) {
                        // 弹窗提示用户是否下载手写数据
                        AppState.prefs.setData(1934, 0);
                        showDownloadDialog();
                    }
                    break;
                // Status 3 never shows the download dialog and creates a LinkHandlerStarterDialog
                // instead. For modes 3 and 4 this happens only while preference 1934 is nonzero;
                // for other modes it always happens. Both paths zero 1934.
                case 3:
                    if ((imeService.keyboardView.pendingMode == 4) || (imeService.keyboardView.pendingMode == 3)) {
                        if (AppState.prefs.getData(1934) != 0) {
                            AppState.prefs.setData(1934, 0);
                            new LinkHandlerStarterDialog(getContext());
                        }
                    } else {
                        AppState.prefs.setData(1934, 0);
                        new LinkHandlerStarterDialog(getContext());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private final boolean showPopupIfNeeded() {
        // Unless preference 1924 equals 1, this shows the type 8 panel over the keyboard and posts
        // DelayedRefreshTask 31 ms later to reset its button. The true result tells restorePopup
        // to skip the page switch.
        if (AppState.prefs.getData(1924) != 1) {
            setPopupHandler((byte) 8);
            show(imeService.keyboardView);
            postDelayed(new DelayedRefreshTask(this), 31L);
            return true;
        }
        return false;
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.bt_hint);
        LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
        View content = mLayoutInflater.inflate(
                R.layout.hw_download_alert, null);
        TextView msg = (TextView) content.findViewById(R.id.msg);
        msg.setText(R.string.handkey_hw_download_msg);
        // Only netStat 0 shows and stores the check box, and only then does the positive button
        // read bt_check_net; every other status reads bt_confirm.
        if (AppState.netStat == 0) {
            checkBox = (CheckBox) content.findViewById(R.id.checkBox);
            checkBox.setVisibility(View.VISIBLE);
        }
        builder.setView(content);
        builder.setPositiveButton((AppState.netStat != 0) ? R.string.bt_confirm
                : R.string.bt_check_net, new DownloadDialogClickListener(this));
        builder.setNegativeButton(R.string.bt_cancel, null);
        // Back and outside touches cannot close it, so only the two buttons do.
        builder.setCancelable(false);
        AppState.alertDialog = builder.create();
        Window window = AppState.alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // An input method service has no activity window, so the dialog is tied to the keyboard
        // view's window token as an attached dialog before it is shown.
        lp.token = imeService.keyboardView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        AppState.alertDialog.show();
    }

    public final boolean isEditorPopupShowing() {
        // True only while the window is up and the stored code is 16, the code setPopupHandler
        // maps to MiniMapEditor.
        return isShowing() && popupType == 16;
    }

    public final ImeService_EPD getIMEService() {
        return imeService;
    }

    public PopupWindow getParentPopupWindow() {
        return popupWindow;
    }

    public final byte getType() {
        return popupType;
    }

    public final boolean isShowing() {
        return (popupWindow != null && popupWindow.isShowing());
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // canvasOffsetY is how much shorter the clip is than the screen; for example screenH 1280
        // and a clip height of 400 give 880. The panel draws using this value.
        canvas.getClipBounds(clipBounds);
        canvasOffsetY = AppState.screenH - clipBounds.height();
        if (null != imeService && null != imeService.keyboardView) {
            // Turns off the show-time modifier once the popup has drawn.
            imeService.keyboardView.playbackState.setModifier((byte) 6, false);
        }
        if (popupHandler != null) {
            popupHandler.draw(canvasOffsetY, canvas);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even when there is no panel, because the method returns true in
        // every case.
        if (popupHandler != null) {
            popupHandler.onTouchEvent(event);
        }
        return true;
    }
}
