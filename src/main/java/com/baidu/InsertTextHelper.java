/*
 * Holds one pending insert request and, when the input result arrives, commits its strings into
 * the current editor field. setContent, setContentWithToast, insertPaintText and startDeleteSpace
 * queue a request by clearing idle and setting the mode. handleInputResult then refreshes the
 * input connection and checks that the field id matches requestId. It then either deletes a
 * full-width space or commits the items. completeInsert and clearState return the helper to idle.
 * Depending on the mode, a toast is shown when the request is left unhandled.
 */
package com.baidu;

import android.content.Intent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 插入文本的辅助类，提供插入结果的回调处理等操作
 */
public class InsertTextHelper {
    /** 待插入的字符串列表 */
    protected List items;
    /** 插入前是否先删除光标处的全角空格（删除成功才插入） */
    protected boolean insertWithSpace = false;
    /** 当前的插入模式 */
    protected InsertMode mode = InsertMode.INSERT_URL;
    /** 是否空闲（如果有待插入的字符串未处理，那么就不能空闲） */
    protected boolean idle = true;
    /** 是否已经记录过统计 (true,表示已经记录,避免多次统计) */
    public boolean statsSent = false;
    /**
     * Field id the request was made for; handleInputResult acts only when it equals the service's
     * current field id, and completeInsert sets it to 0.
     */
    protected int requestId;
    protected Intent intent;

    /**
     * Text shown when the request stays unhandled in URL or drawn-text mode (only if preference
     * entry 1889 is above zero) or in picture-path mode.
     */
    protected String toastMessage;
    /**
     * Chosen by mode in createInserter and cleared by clearState.
     */
    protected TextSource inserter;

    private void createInserter(InsertMode mode) {
        // Every mode except drawn text reads from the stored intent, which is why
        // setContentWithToast stores the intent before calling this.
        switch (mode) {
        case INSERT_URL:
            inserter = new IntentTextSource(intent);
            break;
        case INSERT_PAINT_TEXT:
            inserter = new HistoryTextSource();
            break;
        default:
            inserter = new IntentTextSource(intent);
            break;
        }
    }

    /**
     * 删除光标前的全角空格；光标在开头时，可删除光标后的全角空格
     */
    public final boolean deleteIdeographicSpace(boolean isInsertKeyCode) {
        boolean b = false;
        ExtractedText extractText = AppState.imeService.inputController.inputConn.getExtractedText(
                new ExtractedTextRequest(), 0);
        if (extractText != null) {
            CharSequence text = extractText.text;
            if (null != text && text.length() > 0) {
                // Away from the start, only the preceding character is checked. The following
                // character is checked only when the cursor is at the very start and
                // isInsertKeyCode is true. Returns false when nothing is deleted or the text
                // cannot be read.
                if (extractText.selectionStart > 0) {
                    char lastChar = extractText.text
                            .charAt(extractText.selectionStart - 1);
                    if (lastChar == '　') {
                        // 光标前为全角空格，删除一个空格
                        b = AppState.imeService.inputController.inputConn.deleteSurroundingText(1, 0);
                    }
                } else {
                    if (isInsertKeyCode) {
                        if (extractText.selectionStart < text.length()) {
                            if (extractText.text
                                    .charAt(extractText.selectionStart) == '　') {
                                b = AppState.imeService.inputController.inputConn
                                        .deleteSurroundingText(0, 1);
                            }
                        }
                    }
                }
            }
        }
        return b;
    }

    public void handleInputResult(boolean isInsertKeyCode) {
        boolean isHandled = true;
        // The cached connection is refreshed first because the focused field may have changed
        // since the request was queued.
        AppState.imeService.inputController.inputConn = AppState.imeService
                .getCurrentInputConnection();
        if (hasPendingInsert()) {
            // A key-code event leaves the request unhandled, so both the insert and the toast are
            // skipped. Outside picture-path and delete-space modes, it sets statsSent and
            // increments preference entry 1889.
            if (isInsertKeyCode) {
                isHandled = false;
                if (mode != InsertMode.INSERT_WECHAT_PIC_PATH
                        && mode != InsertMode.DELETE_SPACE) {
                    statsSent = true;
                    if (null != AppState.prefs) {
                        AppState.prefs.addByte(1889);
                    }
                }
            }
            // Inserting needs a live connection whose text can be extracted and a passing isMmEdit
            // check.
            if (isHandled
                    && null != AppState.imeService.inputController.inputConn
                    && (AppState.imeService
                            .inputController.inputConn.getExtractedText(new ExtractedTextRequest(), 0)) != null
                    && AppState.imeService.isMmEdit()) {
                if (requestId == AppState.imeService.fieldId
                        && null != AppState.imeService.inputController.inputConn) {
                    switch (mode) {
                    case DELETE_SPACE:
                        // A successful delete completes the request. isHandled stays true, but the
                        // toast switch does nothing for this mode.
                        if (deleteIdeographicSpace(isInsertKeyCode)) {
                            completeInsert();
                        }
                        break;

                    default:
                        // Success clears isHandled so no toast follows; on failure the request is
                        // not completed and stays pending for a later call.
                        if (insertItems(isInsertKeyCode, insertWithSpace)) {
                            isHandled = false;
                        }
                        break;
                    }
                }
            }
            if (isHandled) {
                switch (mode) {
                case INSERT_URL:
                case INSERT_PAINT_TEXT:
                    // URL and drawn-text modes toast only when entry 1889 is above zero;
                    // picture-path mode toasts every time and then falls into default.
                    if (AppState.prefs
                            .getData(1889) > 0) {
                        AppState.imeService.makeToast(toastMessage, 0);
                    }
                    break;
                case INSERT_WECHAT_PIC_PATH:
                    AppState.imeService.makeToast(toastMessage, 0);
                default:
                    break;
                }
            }
        }
    }

    /**
     * 设置待插入的文本
     * 
     * @param items 待插入的字符串列表
     * @param insertWithSpace 插入前是否先删除光标处的全角空格
     * @param mode 插入模式
     */
    public void setContent(List items, Intent intent,
            boolean insertWithSpace, InsertMode mode) {
        // The default toast is the insert_inputhere string resource.
        String toast = AppState.imeService.getString(R.string.insert_inputhere);
        setContentWithToast(items, intent, insertWithSpace, mode, toast);
    }

    public void setContentWithToast(List items, Intent intent,
            boolean insertWithSpace, InsertMode mode, String toast) {
        this.items = items;
        this.intent = intent;
        // Once idle is false, hasPendingInsert reports true as long as at least one item is
        // queued.
        this.idle = false;
        this.insertWithSpace = insertWithSpace;
        this.mode = mode;
        this.toastMessage = toast;
        createInserter(mode);
    }

    public void insertPaintText(String paintText) {
        // clearState empties the existing list, which is reused for the single drawn string;
        // requestId and toastMessage keep their earlier values.
        clearState();
        if (items == null) {
            items = new ArrayList();
        } else {
            items.clear();
        }
        items.add(paintText);
        this.idle = false;
        this.insertWithSpace = false;
        this.mode = InsertMode.INSERT_PAINT_TEXT;
        createInserter(mode);
    }

    /**
     * 从Intent中提取url
     */
    public List extractUrl(Intent intent) {
        // Returns null when the extras hold no url. Otherwise it moves url, title and the optional
        // verify code out of the extras into a one-item list, with the code appended to the url.
        // It then writes res_str, title and content back into the intent.
        List co = null;
        if (intent.getExtras().getString("url") != null) {
            String url = intent.getStringExtra("url");
            intent.removeExtra("url");
            String ttl = intent
                    .getStringExtra("ttl_notie");
            intent.removeExtra("ttl_notie");
            String verifyCode = intent.getStringExtra("verify_code");
            co = new ArrayList();
            if (verifyCode != null) {
                co.add(url + verifyCode);
                intent.removeExtra("verify_code");
            } else {
                co.add(url);
            }
            intent.putExtra("res_str", url);
            intent.putExtra("title", ttl);
            intent.putExtra("content", url);
        }
        return co;
    }

    /**
     * 插入已经准备好的文本；如果需要先删除全角空格，那么只有删除成功后才插入
     */
    public boolean insertItems(boolean fromKeyboard, boolean insertWithSpace) {
        boolean result = false;

        // When a full-width space must be removed first, a failed delete returns false before
        // anything is committed.
        if (insertWithSpace) {
            if (!deleteIdeographicSpace(false)) {
                return result;
            }
        }

        if (items != null && items.size() > 0) {
            for (int j = 0; j < items.size(); j++) {
                String s = (String) items.get(j);
                // Config flag 46 trims each string before it is committed.
                if (AppState.configFlags[46]) {
                    s = s.trim();
                }
                AppState.imeService.inputController
                        .commitString(s);
                
            }
            // Success is judged by finding the first item in the field's text afterwards.
            // Picture-path mode never reports success here, so its request is not completed.
            ExtractedText exText = AppState.imeService.inputController.inputConn
                    .getExtractedText(new ExtractedTextRequest(), 0);
            if (mode != InsertMode.INSERT_WECHAT_PIC_PATH) {
                String s = (String) items.get(0);
                if (exText != null && exText.text != null
                        && exText.text.toString().indexOf(s) >= 0) {
                    completeInsert();
                    result = true;
                }
            }
        }
        return result;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * 从Intent中提取图片路径和位置信息
     */
    public List extractPicPath(Intent intent) {
        // Returns null without pic_path. Otherwise it returns the path, followed by the location
        // string when one is present; the location is removed from the extras and pic_path is left
        // in place.
        List co = null;
        String picPath = intent
                .getStringExtra("pic_path");
        if (picPath != null) {
            String loc = intent
                    .getStringExtra("location_str");
            co = new ArrayList();
            co.add(picPath);
            if (loc != null) {
                co.add(loc);
                intent.removeExtra("location_str");
            }
        }
        return co;
    }

    /**
     * 开始删除空格
     */
    public void startDeleteSpace() {
        // This mode needs no items; hasPendingInsert counts it as pending as soon as idle is
        // false.
        clearState();
        idle = false;
        mode = InsertMode.DELETE_SPACE;
    }

    /**
     * 返回是否有待处理的插入（删除空格模式下不需要字符串）
     * 
     * @return 是否有待处理的插入
     */
    public boolean hasPendingInsert() {
        // Pending means not idle and, outside delete-space mode, at least one queued item.
        return !idle
                && (mode != InsertMode.DELETE_SPACE && items != null && items
                        .size() > 0 || mode == InsertMode.DELETE_SPACE);
    }

    /**
     * 已经结束插入，将相关数据置为初始值
     */
    public void completeInsert() {
        clearState();
        // Resetting requestId and the send mode stops further sessions from matching this request.
        requestId = 0;
        AppState.sendMode = 0;
    }

    public void clearState() {
        // Keeps the list object, requestId, mode and toast text; only the list contents and the
        // flags are reset.
        if (items != null) {
            items.clear();
        }
        idle = true;
        intent = null;
        inserter = null;
        statsSent = false;
    }

    public List getItems() {
        return items;
    }

    public TextSource getInserter() {
        return inserter;
    }

    public boolean isStatsSent() {
        return statsSent;
    }
}
