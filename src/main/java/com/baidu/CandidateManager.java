/*
 * Keeps the state of one composition: the typed keys as KeyResult items, the text already
 * committed from them, and the segment and edit records that let backspace take commits back in
 * order. Keys enter through addItem, buildQueryBuffer turns the uncommitted keys into queryCodes
 * and encase flags, and refreshResult asks the shared engine in AppState.core for results, display
 * widths, composed text and choice lists. fillCandidates then fills a page of candidate slots from
 * the engine or from another source picked by a source code, with buildOptions and removeItem
 * shaping how list positions map to engine indexes. commitText moves keys from the composing part
 * into committed text, while backspace, undoLastEdit and undoEditsAfter walk those records back,
 * and reset drops all per-composition state. Many engine calls are wrapped in synchronized blocks
 * on AppState.core.
 */
package com.baidu;

import android.content.Context;
import android.widget.Toast;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;
import com.baidu.voicerecognition.android.Candidate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CandidateManager {
    /**
     * Set to true by addItem, commitText, backspace and the undo paths whenever keys or committed
     * text change; within this class only reset sets it back to false.
     */
    public boolean changed;
    /**
     * In inline mode, the caret position in the displayed text, where each committed character
     * counts as one position; toItemIndex turns it into an index in items.
     */
    public int cursor;
    /**
     * Where the first run of plain engine indexes in optionMap ends when more than one candidate
     * row is shown; buildOptions reads it as the run's limit and writes back the new end.
     */
    public int optionEnd;
    /**
     * Characters that isSeparator accepts besides the ideographic and ASCII spaces; filled once by
     * loadSeparators.
     */
    public char[] separators;
    /**
     * Chosen by loadChoices as 0, 1 or 2; prepareQuery uses it to pick the engine command for a
     * selected choice, and only mode 1 records a spelling edit.
     */
    public byte queryMode;
    public String lastQuery;
    public int queryIndex;
    /**
     * Decides the path taken by prepareQuery, refreshResult, loadChoices, addItem and
     * countSelectable; values 1, 2, 3 and 6 each get their own handling here.
     */
    public byte inputType;
    /**
     * addItem refuses a key once the list holds this many.
     */
    public byte maxItems;
    public int choiceCount;
    /**
     * Set by updateInlineMode; when true, keys are inserted at cursor instead of appended, and
     * backspace, commitText and getFullText take their inline paths.
     */
    public boolean inlineMode;
    public boolean suggestionShown = false;
    public String composedText;
    /**
     * The last candidate or sentence keyword flagged as multimedia, copied in fillCandidates and
     * lookupKeyword; launchMultimedia clears it.
     */
    public CoreString multimediaItem;
    public boolean selectionActive = false;
    /**
     * Codes loaded by loadCodeTable; toChineseCode turns a code into a value derived from its
     * position here.
     */
    public int[] codeTable;
    private ImeService_EPD ime;
    /**
     * Text committed so far in this composition, one segment per commitText call; null while
     * nothing is committed, and undo paths set it back to null once it empties or composeStart
     * reaches 0.
     */
    private StringBuilder committed;
    /**
     * Built by buildQueryBuffer from the uncommitted keys, with letters whose encase flag is
     * exactly 1 upper-cased; fillCommitText may commit it as the literal text.
     */
    private StringBuilder pinyinBuffer;
    /**
     * Every key of the composition in typing order; indexes below composeStart belong to committed
     * segments.
     */
    private List<KeyResult> items;
    /**
     * Undo records read newest first: commitText adds mode 0 entries for committed segments and
     * prepareQuery adds mode 1 entries for spellings chosen from the choice list.
     */
    private List<PositionInfo> edits;
    /**
     * Queue of Byte operations, 1 after a key is added and 2 after one is removed, filled only in
     * predict mode and drained one entry per lookupWithEdits call; access is synchronized on the
     * list itself.
     */
    private List pendingOps;
    /**
     * Index in items of the first key not yet committed; commitText advances it by the segment's
     * key count and the undo paths move it back.
     */
    private int composeStart;
    /**
     * Index in items up to which keys are covered by commits and chosen spellings; commitText
     * raises it to at least composeStart, and prepareQuery advances it by the keys a chosen
     * spelling covers.
     */
    private int cursorMark;
    /**
     * Number of committed segments recorded in inputLens and textLens.
     */
    private int segCount;
    /**
     * Number of filled entries at the front of optionMap.
     */
    private byte optionCount;
    /**
     * Engine index for the first list position past optionCount; later positions count up from it.
     */
    private byte nextOptionIndex;
    /**
     * Per committed segment, the number of keys it consumed; 64 entries, allocated by addItem.
     */
    private byte[] inputLens;
    /**
     * Per committed segment, the length of the text commitText appended for it.
     */
    private byte[] textLens;
    /**
     * Width in composedText of each uncommitted key as reported by PlGetShow, indexed from
     * composeStart; 64 entries.
     */
    private byte[] showWidths;
    /**
     * Number of tips found by countTips, with a swap pair counted once.
     */
    private int iecTipCount;
    /**
     * Tip data per uncommitted key position; applyTipChanges treats flag 1 as replace, 2 and 18 as
     * insert, 4 as remove and 8 as swap, using the matching tipChars entry as the new character.
     */
    private byte[] tipChars;
    private byte[] tipFlags;
    /**
     * When true, a non-inline backspace undoes the newest edit instead of deleting a key; set
     * after a spelling is chosen or word lengths are added, and cleared by addItem.
     */
    private boolean pendingClear;
    /**
     * Number of committed words recorded; indexes the next free or last used slot in wordLengths.
     */
    private int hintCount;
    /**
     * Key count of each committed word, 63 slots; the inline backspace path removes that many keys
     * when it deletes the last committed word.
     */
    private int[] wordLengths;
    /**
     * Maps the first 16 candidate list positions to engine indexes, or to negative markers for
     * entries that do not come from the engine.
     */
    private byte[] optionMap;
    /**
     * Loaded from resources the first time source 10 or 11 is shown and kept afterwards.
     */
    private String[] candidateUrls;
    /**
     * Holds a word set by setEnWord when it did not come from text; flushPending passes its first
     * pendingCount characters to the engine.
     */
    private char[] enWordBuf = new char[63];
    private boolean enWordPending;
    private boolean enWordFromText;
    /**
     * Per query position flags: bit 1 marks an upper-case key and bit 4 is added in modes 33 and
     * 17 for keys not in mode 2 and not pending; positions past the query are filled from config
     * flags before PlSetEncase receives the array.
     */
    public byte[] encase = new byte[64];
    /**
     * Zero-terminated key codes of the uncommitted keys, as sent to engine lookups.
     */
    public byte[] queryCodes = new byte[64];
    public byte queryLength = 0;
    /**
     * Running count of characters passed to learning; flushIfNeeded flushes and cleans the engine
     * once it reaches 512.
     */
    private short pendingLearn = 0;
    /**
     * Length of the pending word; setPendingLength accepts 1 to 15 and stores 0 otherwise, and
     * decayPending lowers it by one per call.
     */
    private int pendingCount = 0;
    public String[] choices;
    /**
     * Number of candidates for the current source; lookups, fillCandidates, buildOptions and
     * removeItem all overwrite or adjust it.
     */
    public int resultCount = 0;
    /** Position, in the list fillCandidates reads, of the candidate removeItem() drops. */
    public int removeIndex;

    public CandidateManager(ImeService_EPD ime) {
        this.ime = ime;
        // The word history lives in AppState and is created only once, so later instances reuse
        // the first one.
        if(AppState.wordHistory == null) {
            AppState.wordHistory = new WordHistory();
            AppState.wordHistory.init(ime);
        }

    }

    private final int showWidthAt(int index) {
        // Out-of-range indexes give width 0, so callers can sum widths past the last key without
        // checks.
        return index >= 0 && index < this.showWidths.length?this.showWidths[index]:0;
    }

    private final int toItemIndex(int position) {
        // Committed text occupies sumTextLens positions but stood for sumInputLens keys, and each
        // uncommitted key counts as one position. Example: segments of 6 and 4 keys that produced
        // 2 and 1 characters, cursor 5: 10 + 5 - 3 = 12, two keys into the composing part that
        // starts at key 10.
        return this.sumInputLens() + position - this.sumTextLens();
    }

    private String spellingOf(int key) {
        // Builds a '|'-separated list from the engine's PlGetSPMapSheng entries for the key, then
        // its PlGetSPMapYun entries; each comma-separated entry is packed into an int and passed
        // through toChineseCode before being appended.
        StringBuilder builder = new StringBuilder();
        byte[] buffer = new byte[128];
        // The engine fills the 128-byte buffer and returns how many bytes are valid.
        int length = AppState.core.PlGetSPMapSheng((byte)key, buffer);
        int code = 0;

        for(int i = 0; i < length; ++i) {
            if(',' == buffer[i]) {
                builder.append(this.toChineseCode(code));
                builder.append('|');
                code = 0;
            } else {
                // Packs entry bytes big-endian; the & 255 mask stops a negative byte from
                // sign-extending over the upper bits. Example: bytes 0xB0 then 0xA1 give 0xB0A1.
                code = code << 8 | buffer[i] & 255;
            }
        }

        // The last entry has no trailing comma, so it is flushed here; the '|' keeps it apart from
        // the first entry of the second list.
        if(code != 0) {
            builder.append(this.toChineseCode(code));
            builder.append('|');
            code = 0;
        }

        // The buffer is reused for the second list; code is 0 here because every entry of the
        // first list was flushed.
        int finalLength = AppState.core.PlGetSPMapYun((byte)key, buffer);

        for(int i = 0; i < finalLength; ++i) {
            if(',' == buffer[i]) {
                builder.append(this.toChineseCode(code));
                builder.append('|');
                code = 0;
            } else {
                code = code << 8 | buffer[i] & 255;
            }
        }

        // The final entry of the second list gets no trailing '|', so the result never ends in a
        // separator from this list.
        if(code != 0) {
            builder.append(this.toChineseCode(code));
        }

        return builder.toString();
    }

    private int toChineseCode(int code) {
        // Linear search by position; a code not in the table, or an unloaded table, gives -1.
        if(this.codeTable != null) {
            for(int i = 0; i < this.codeTable.length; ++i) {
                if(this.codeTable[i] == code) {
                    // Positions below 24 map to position + 129 and the rest to position + 153:
                    // position 0 gives 129, position 23 gives 152, position 24 gives 177.
                    return i < 24?i + 129:i + 153;
                }
            }
        }

        return -1;
    }

    private final int lookupWithEdits(int key) {
        // In predict mode each call takes one queued operation, oldest first, and updates the
        // engine incrementally; several keys added between refreshes leave later operations for
        // later calls.
        if(this.isPredictMode() && this.pendingOps != null) {
            synchronized(this.pendingOps) {
                byte op;
                if(this.pendingOps.size() > 0) {
                    op = ((Byte)this.pendingOps.remove(0)).byteValue();
                } else {
                    op = 0;
                }

                // With configFlags[45] set the engine runs a full lookup in mode 12, but the
                // queued operation was still removed.
                if(AppState.configFlags[45]) {
                    this.resultCount = AppState.core.PlFind(this.queryCodes, key, 12);
                } else {
                    switch(op) {
                        case 1:
                            int position;
                            int itemIndex;
                            // The appended point sits just before the caret in inline mode;
                            // otherwise it is the last key, counted from composeStart.
                            if(this.inlineMode) {
                                position = this.cursor - 1;
                                if(this.committed != null) {
                                    position -= this.committed.length();
                                }

                                itemIndex = this.toItemIndex(this.cursor) - 1;
                            } else {
                                position = this.items.size() - this.composeStart - 1;
                                itemIndex = this.items.size() - 1;
                            }

                            KeyResult item = this.items.get(itemIndex);
                            // Point flags mirror buildQueryBuffer's encase: bit 1 for an
                            // upper-case key, bit 4 for a key not in mode 2 and not pending.
                            int pointFlags = (item.state & 1) != 0?1:0;
                            if(item.mode != 2 && !item.pending) {
                                pointFlags |= 4;
                            }

                            this.resultCount = AppState.core.PlKpAppendPoint(this.inputType, position, (short)item.start, (short)item.end, pointFlags, (byte)this.items.get(itemIndex).keyState);
                            break;
                        case 2:
                            int deletePosition;
                            if(this.inlineMode) {
                                // The deleted point is the one at the caret after the key before
                                // it was removed, or the former last key in non-inline mode.
                                deletePosition = this.cursor;
                                if(this.committed != null) {
                                    deletePosition -= this.committed.length();
                                }
                            } else {
                                deletePosition = this.items.size() - this.composeStart;
                            }

                            this.resultCount = AppState.core.PlKpDeletePoint(this.inputType, deletePosition, 1);
                            break;
                        default:
                            // An empty queue still calls PlKpDeletePoint with count 0; the key is
                            // passed through only when it is 64.
                            this.resultCount = AppState.core.PlKpDeletePoint(this.inputType, key == 64?64:0, 0);
                    }
                }
            }
        } else {
            // Outside predict mode a plain lookup is made, in mode 12 when configFlags[45] is set
            // and mode 1 otherwise.
            this.resultCount = AppState.core.PlFind(this.queryCodes, key, AppState.configFlags[45]?12:1);
        }

        return this.resultCount;
    }

    void dispatchMenuAction(byte type, String keyword, String pluginId) {
        // A missing plugin gets a detail popup; an installed one that cannot start gets a toast;
        // otherwise it is launched with the keyword from the soft view.
        if(!this.showPopupIfMissing(pluginId)) {
            if(!PluginManager.canStartPlugin(pluginId)) {
                Toast.makeText(AppState.imeService, AppState.imeService.getString(R.string.plugin_multimedia_menu_click), 0).show();
            } else {
                PluginManager.getInstance().getPluginMenu().launchWithGuide(pluginId, keyword, LaunchCallback.START_FROM_SOFTVIEW, true);
            }
        }

    }

    private boolean showPopupIfMissing(String pluginId) {
        // Returns true only when the popup was shown, so a null id or an absent plugin manager
        // falls through to the launch path.
        if(pluginId != null && com.baidu.input.plugin.PluginManager.getInstance() != null && !com.baidu.input.plugin.PluginManager.getInstance().hasPlugin(pluginId)) {
            AppState.editor.setPopupHandler(new PluginDetailHint(AppState.editor, pluginId));
            // The popup is anchored to the candidate view when netMode is 2 and to the keyboard
            // view otherwise.
            AppState.editor.show(AppState.netMode == 2?AppState.imeService.candView:AppState.imeService.keyboardView);
            return true;
        } else {
            return false;
        }
    }

    // Parses entries of the form "text(hint<end><start>)" separated by ')'
    private final ComposingState[] parseChcor(String corrections) {
        // Input without ')' gives null; split drops trailing empty pieces, so "ab(x1)" yields one
        // entry.
        if(corrections != null && corrections.length() > 0 && corrections.contains(")")) {
            String[] parts = corrections.split("\\)");
            if(parts != null && parts.length > 0) {
                ComposingState[] states = new ComposingState[parts.length];

                for(int i = 0; i < parts.length; ++i) {
                    states[i] = new ComposingState(this);
                    String part = parts[i];
                    int open = part.indexOf("(");
                    if(open >= 0 && open < part.length()) {
                        states[i].text = part.substring(0, open);
                        // Only the first entry (i < 1) gets a hint and positions; later entries
                        // keep just their text.
                        if(open != part.length() - 1 && i < 1) {
                            String detail = part.substring(open + 1);
                            int suffixLength;
                            // The last character of the detail is a start position from '0' to
                            // '6'; any other character gives -1 but is still cut from the hint.
                            if(detail.length() > 1) {
                                char startChar = detail.charAt(detail.length() - 1);
                                if(startChar >= '0' && startChar <= '6') {
                                    try {
                                        states[i].startPos = Integer.parseInt(String.valueOf(startChar));
                                    } catch (NumberFormatException e) {
                                        states[i].startPos = -1;
                                    }
                                } else {
                                    states[i].startPos = -1;
                                }

                                suffixLength = 1;
                            } else {
                                states[i].startPos = -1;
                                suffixLength = 0;
                            }

                            // The second-to-last character is an end position from '1' to '4'; an
                            // invalid one also clears the start position. Example: "abc(xy23"
                            // gives text "abc", startPos 3, endPos 2 and hint "xy".
                            if(detail.length() > 2) {
                                char endChar = detail.charAt(detail.length() - 2);
                                if(endChar >= '1' && endChar <= '4') {
                                    try {
                                        states[i].endPos = Integer.parseInt(String.valueOf(endChar));
                                    } catch (NumberFormatException e) {
                                        states[i].endPos = -1;
                                    }
                                } else {
                                    states[i].endPos = -1;
                                    states[i].startPos = -1;
                                }

                                ++suffixLength;
                            } else {
                                states[i].endPos = -1;
                            }

                            // A detail made only of suffix characters leaves hint null; a
                            // one-character detail becomes the whole hint with both positions at
                            // -1.
                            if(detail.length() > suffixLength) {
                                states[i].hint = detail.substring(0, detail.length() - suffixLength);
                            } else {
                                states[i].hint = null;
                            }
                        } else {
                            states[i].hint = null;
                            states[i].startPos = -1;
                            states[i].endPos = -1;
                        }
                    } else {
                        // A part with no '(' becomes text only.
                        states[i].text = part;
                        states[i].hint = null;
                        states[i].startPos = -1;
                        states[i].endPos = -1;
                    }
                }

                return states;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private boolean isSeparator(char c) {
        // Ideographic and ASCII spaces count as separators even before separators is loaded.
        if(c != '\u3000' && c != ' ') {
            if(this.separators != null && this.separators.length != 0) {
                for(int i = 0; i < this.separators.length; ++i) {
                    if(c == this.separators[i]) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    private final String composeVisibleText() {
        // Needs widths, keys and composed text; any of them missing gives null, which makes
        // fillCommitText fall back to pinyinBuffer.
        if(this.showWidths != null && this.items != null && !this.items.isEmpty() && this.composedText != null) {
            int size = this.items.size();
            StringBuffer buffer = new StringBuffer();

            try {
                int offset = 0;

                // Cuts composedText into one slice per uncommitted key using showWidths. A slice
                // longer than one character loses a leading apostrophe, so "'h" becomes "h", while
                // a lone "'" is kept.
                for(int i = this.composeStart; i < size; ++i) {
                    byte width = this.showWidths[i - this.composeStart];
                    String part = this.composedText.substring(offset, offset + width);
                    if(part.length() > 1 && part.charAt(0) == '\'') {
                        part = part.substring(1);
                    }

                    buffer.append(part);
                    offset += width;
                }

                return buffer.toString();
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    private final int sumInputLens() {
        // Total keys consumed by all committed segments; 0 before any commit.
        if(this.segCount > 0) {
            int sum = 0;

            for(int i = 0; i < this.segCount; ++i) {
                sum += this.inputLens[i];
            }

            return sum;
        } else {
            return 0;
        }
    }

    private final int sumTextLens() {
        // Total length of text produced by all committed segments.
        if(this.segCount > 0) {
            int sum = 0;

            for(int i = 0; i < this.segCount; ++i) {
                sum += this.textLens[i];
            }

            return sum;
        } else {
            return 0;
        }
    }

    private final void resetTips() {
        // Old tips are cleared first so a lookup that finds none leaves no stale markers for
        // buildTipRanges or applyTipChanges.
        this.iecTipCount = 0;
        if(this.tipChars != null && this.tipFlags != null) {
            Arrays.fill(this.tipChars, (byte)0);
            Arrays.fill(this.tipFlags, (byte)0);
            // The engine is asked for tips only with configFlags[36], PrefConfig.corrected and
            // input type 1; initStage[17] is set to 7 and 8 around the call.
            if(AppState.configFlags[36] && PrefConfig.corrected && this.inputType == 1) {
                AppState.initStage[17] = 7;
                AppState.core.PlKpQueryIecTip(0, this.tipChars, this.tipFlags);
                AppState.initStage[17] = 8;
                this.iecTipCount = this.countTips();
            }

        }
    }

    // Counts tips; a swap (flag 8) counts once for a pair and is dropped when unpaired
    private final int countTips() {
        // Also rewrites the arrays in place: a swap pair keeps flag 8 only on its first slot and
        // an unpaired 8 is cleared. Example: flags [8, 8, 1, 0] count 2 and become [8, 0, 1, 0].
        if(this.tipFlags == null) {
            return 0;
        } else {
            int count = 0;

            for(int i = 0; i < this.tipFlags.length; ++i) {
                if(this.tipFlags[i] == 8) {
                    if(i + 1 < this.tipFlags.length && this.tipFlags[i + 1] == 8) {
                        this.tipFlags[i + 1] = 0;
                        this.tipChars[i + 1] = 0;
                        ++count;
                        ++i;
                    } else {
                        this.tipFlags[i] = 0;
                        this.tipChars[i] = 0;
                    }
                } else if(this.tipFlags[i] != 0) {
                    ++count;
                }
            }

            return count;
        }
    }

    private final boolean isDigitsOnly() {
        // A selected choice means the result is not treated as digits only.
        if(AppState.selectedChoice <= 0) {
            this.resultCount = AppState.core.PlCount(0);
            switch(this.resultCount) {
                case 0:
                    // No results counts as digits only, which makes loadChoices skip the choice
                    // list.
                    return true;
                case 1:
                    CoreString string = new CoreString();
                    AppState.core.PlGetStr(string, 0, 0);
                    boolean digitsOnly = true;
                    // A single result with a null or empty value also counts as digits only.
                    if(string.value != null && string.value.length() > 0) {
                        for(int i = 0; i < string.value.length(); ++i) {
                            char c = string.value.charAt(i);
                            if(c < '0' || c > '9') {
                                digitsOnly = false;
                            }
                        }
                    }

                    return digitsOnly;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    private final int prepareQuery() {
        // Returns the key for the engine lookup and, when a choice was selected, hands that choice
        // to the engine first; the selection is consumed here so the next refresh does not apply
        // it again.
        int key;
        switch(this.inputType) {
            case 1:
                key = AppState.selectedChoice;
                // Command 34 is sent for every input-type 1 refresh; the returned value is
                // discarded.
                AppState.core.PlQueryCmd(0, 34);
                if(AppState.selectedChoice > 0) {
                    // The command depends on queryMode: 31 in mode 1 and 33 otherwise, with the
                    // choice index counted from 0.
                    key = AppState.core.PlQueryCmd(AppState.selectedChoice - 1, this.queryMode == 1?31:33);
                    // In queryMode 1 a reply from 1 to 63 is the number of keys the chosen
                    // spelling covers: a mode 1 edit is recorded and cursorMark moves past those
                    // keys, so cursorMark 2 with a reply of 3 becomes 5.
                    if(this.queryMode == 1 && key > 0 && key < 64) {
                        this.edits.add(new PositionInfo(this, (byte)1, AppState.selectedChoice - 1, this.cursorMark, key));
                        this.cursorMark += key;
                        // Once an editor is attached, choosing a spelling turns on
                        // configFlags[45], which switches getFullText and lookupWithEdits to their
                        // full paths.
                        if(this.ime.composingView.editor != null && !AppState.configFlags[45]) {
                            AppState.logByte((byte)18, (byte)9, (byte)3);
                            AppState.configFlags[45] = true;
                        }

                        if(this.inlineMode) {
                            // The caret is placed after the whole displayed text, spaces excluded,
                            // then mapped back through textLengthFor.
                            String text = this.getFullText(true);
                            this.cursor = this.countNonSpace(text, text.length());
                            this.cursor = this.textLengthFor(this.cursor);
                        }

                        AppState.selectedChoice = 0;
                        // The next non-inline backspace now undoes this spelling instead of
                        // deleting a key.
                        this.pendingClear = true;
                    }
                }
                break;
            case 2:
                if(AppState.selectedChoice > 0) {
                    if(AppState.core != null) {
                        // Input type 2 hands the choice to the engine with command 61 and then
                        // looks up with key 0.
                        AppState.core.PlQueryCmd(AppState.selectedChoice - 1, 61);
                    }

                    AppState.selectedChoice = 0;
                }

                key = 0;
                break;
            default:
                key = AppState.selectedChoice;
        }

        return key;
    }

    private final boolean hasHardBreak() {
        // With no keys past cursorMark, or no key list at all, the result is true.
        if(this.items != null && this.items.size() > this.cursorMark) {
            for(int i = this.cursorMark; i >= 0 && i < this.items.size(); ++i) {
                // A pending key or an apostrophe (39) from cursorMark onward counts as a break.
                if(this.items.get(i).pending || this.items.get(i).keyState == 39) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final void setPendingLength(int length) {
        // Any earlier pending word is flushed before the new length replaces it.
        this.flushPending();
        this.pendingCount = length;
        // Lengths from 1 to 15 are kept and mark the pending word as coming from text; anything
        // else, zero included, is stored as 0.
        if(this.pendingCount > 0 && this.pendingCount <= 15) {
            this.enWordPending = false;
            this.enWordFromText = true;
        } else {
            this.pendingCount = 0;
        }

    }

    public final boolean isAtEnd(int offset) {
        // True when composeStart + offset reaches the end of the key list, or when there is no
        // list.
        return this.items == null || this.composeStart + offset >= this.items.size();
    }

    public final int textLengthFor(int position) {
        if(this.items != null && !this.items.isEmpty()) {
            // Positions inside committed text map to themselves.
            if(this.committed != null && position <= this.committed.length()) {
                return position;
            } else {
                int width;
                if(this.committed == null) {
                    width = 0;
                } else {
                    width = this.committed.length();
                }

                int length = width;
                // Past committed text, each uncommitted key adds one to the result while its width
                // is added until the width total reaches the position. Example: committed "AB",
                // widths [1, 2, 1], position 4: widths go 2, 3, 5 and the result is 4.
                for(int i = 0; this.composeStart + i < this.items.size() && width < position; ++i) {
                    width += this.showWidthAt(i);
                    ++length;
                }

                return length;
            }
        } else {
            return 0;
        }
    }

    public final String prefixText(int count) {
        if(count <= 0) {
            return "";
        } else {
            String text = this.getFullText(true);
            // When count reaches exactly the end of the keys the whole text is returned without
            // walking it.
            if(this.toItemIndex(count) != this.items.size()) {
                int index = 0;
                int end = 0;

                while(count > 0 && end < text.length()) {
                    char c = text.charAt(end);
                    // Inside committed text each character is one position; outside it each key
                    // spans its showWidths entry.
                    if(c != ' ' && (this.committed == null || this.committed.length() <= index)) {
                        end = this.showWidthAt(index - (this.committed == null?0:this.committed.length())) + end;
                    } else {
                        ++end;
                        // A space is stepped over without using up a position, and a space just
                        // after a committed character is swallowed with it. Example: text "X ab",
                        // committed "X", widths [1, 1], count 2 gives "X a".
                        if(c == ' ') {
                            continue;
                        }

                        if(end < text.length() && text.charAt(end) == ' ') {
                            ++end;
                        }
                    }

                    --count;
                    ++index;
                }

                text = text.substring(0, end);
            }

            return text;
        }
    }

    public final boolean isHeartAt(int index) {
        if(index >= 0 && AppState.sublistItems != null && AppState.sublistItems.length > index && AppState.sublistItems[index] != null && AppState.sublistItems[index].value != null) {
            // Only theme modes 2 and 3 treat a single U+2665 entry as a heart; in other modes
            // nothing is skipped.
            switch(BoardSkin.themeMode) {
                case 2:
                case 3:
                    return AppState.sublistItems[index].value.length() == 1 && AppState.sublistItems[index].value.charAt(0) == '\u2665';
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    public final byte keyCodeFor(byte type, boolean pressed) {
        // Maps a type to a pair of symbol bitmap ids, one for pressed and one not: type 2 gives 11
        // and 12. Type 4 and unknown types give -1, meaning no bitmap.
        switch(type) {
            case 1:
                return pressed?(byte)9:(byte)10;
            case 2:
                return pressed?(byte)11:(byte)12;
            case 3:
                return pressed?(byte)13:(byte)14;
            case 4:
            default:
                return -1;
            case 5:
                return pressed?(byte)15:(byte)16;
            case 6:
                return pressed?(byte)17:(byte)18;
        }
    }

    public final int measureWidth(boolean withPressed, byte type) {
        // Adds the unpressed bitmap's width, then, when withPressed, the pressed bitmap plus a gap
        // of 4 scaled by sysScale, so a sysScale of 1.5 adds 6. Types without bitmaps measure 0.
        int width = 0;
        if(this.keyCodeFor(type, false) != -1) {
            width = 0 + BoardSkin.getSymbolBitmap(this.keyCodeFor(type, false)).getWidth();
        }

        if(withPressed && this.keyCodeFor(type, true) != -1) {
            width += BoardSkin.getSymbolBitmap(this.keyCodeFor(type, true)).getWidth() + (int)(4.0F * AppState.sysScale);
        }

        return width;
    }

    public String buildCodes(boolean fromEntry, ElementData entry, int key) {
        StringBuilder builder = new StringBuilder();
        // Reads the entry's five values: in nine-key mode digits '0'-'9' are spelled and appended
        // with no separator; otherwise letters a-z and the apostrophe are spelled and joined with
        // '|'.
        if(fromEntry && entry != null) {
            for(int i = 0; i < 5; ++i) {
                int value = entry.getValue((byte)i);
                if(AppState.nineKeyMode) {
                    if(value >= 48 && value <= 57) {
                        builder.append(this.spellingOf(value));
                    }
                } else if(value >= 97 && value <= 122 || value == 39) {
                    if(builder.length() > 0) {
                        builder.append('|');
                    }

                    builder.append(this.spellingOf(value));
                }
            }
        } else {
            // Without an entry, the given key is spelled directly.
            builder.append(this.spellingOf(key));
        }

        return builder.toString();
    }

    public final String buildSpelling(ElementData[] entries, boolean usePreedit) {
        // Returns null when entries is null or nothing was built.
        String result = null;
        if(entries != null) {
            StringBuilder builder = new StringBuilder();
            int remaining = this.items.size() - this.cursorMark;
            // The engine's encoded prefix comes first, one character per piece with commas
            // between.
            if(this.queryEncodedLength() > 0) {
                String encoded = this.getEncodedText();
                int length;
                if(encoded != null) {
                    length = encoded.length();
                } else {
                    length = 0;
                }

                for(int i = 0; i < length; ++i) {
                    builder.append(encoded.charAt(i));
                    if(i < length - 1) {
                        builder.append(',');
                    } else if(i == length - 1 && encoded.charAt(i) != '\'' && remaining > 0) {
                        builder.append(',');
                        builder.append('\'');
                    }
                }
            }

            if(remaining > 0) {
                int index = this.cursorMark;

                for(int i = 0; i < remaining; ++i) {
                    KeyResult item = this.items.get(index);
                    ++index;
                    short keyCode = item.keyCode;
                    // Keys whose code indexes entries are added as their preedit, the letters of
                    // their entry when pending, or their own character otherwise.
                    if(keyCode > 0 && keyCode < entries.length) {
                        if(builder.length() > 0) {
                            builder.append(',');
                        }

                        if(usePreedit) {
                            builder.append(item.preedit);
                        } else if(item.pending) {
                            for(int j = 0; j < 5; ++j) {
                                int value = entries[keyCode].getValue((byte)j);
                                if(value >= 97 && value <= 122) {
                                    builder.append((char)value);
                                }
                            }
                        } else {
                            builder.append((char)item.keyState);
                        }
                    } else if(usePreedit) {
                        if(builder.length() > 0) {
                            builder.append(',');
                        }

                        builder.append(item.preedit);
                    }
                }
            }

            if(builder.length() > 0) {
                result = builder.toString();
            }
        }

        return result;
    }

    public final void launchMultimedia(byte type, String keyword) {
        // The pending suggestion and multimedia item are cleared before anything else, so a failed
        // check below still drops them.
        this.suggestionShown = false;
        this.multimediaItem = null;
        // Type 4 skips the storage and network checks; type 1 also needs the device to be online.
        if(type != 4) {
            DeviceInfo.initStorageDirs(this.ime);
            int message = 0;
            if(!AppState.hasSDcard) {
                message = R.string.mm_nosd;
            }

            if(message == 0 && type == 1) {
                DeviceInfo.isOnline(this.ime);
                if(AppState.netStat == 0) {
                    message = R.string.mm_nonet;
                }
            }

            // The first failed check shows its message and stops the launch.
            if(message > 0) {
                Toast.makeText(this.ime, message, 0).show();
                return;
            }
        }

        String pluginId = PluginManager.getInstance().getPluginMenu().getPackageForType(type);
        // With auto-update disabled, an activity is opened and a callback is left in a static
        // field to continue the launch later; otherwise the menu action runs now.
        if(AppState.isAutoUpDisabled()) {
            ImeIntentFactory.launchAction(this.ime, (byte)37, "2");
            ImeUserExperienceActivity.keyHandHost = new ActionCallback(this, type, keyword, pluginId);
        } else {
            this.dispatchMenuAction(type, keyword, pluginId);
        }

    }

    public final void undoEditsAfter(int index, boolean strict) {
        // Nothing happens unless index lies before cursorMark, inside the keys covered by chosen
        // spellings.
        if(index < this.cursorMark) {
            // Walks edits newest first and drops each mode 1 edit in the composing part that
            // starts after index or covers it; each drop moves cursorMark back to that edit's end
            // and sends command 32 to the engine.
            for(int i = this.edits.size() - 1; i >= 0; --i) {
                PositionInfo edit = this.edits.get(i);
                // With non-strict checking the position just past an edit also counts. Example:
                // end 2 and count 3 cover 2 to 4; index 4 drops it either way, index 5 only when
                // strict is false.
                if(edit.mode == 1 && edit.end >= this.composeStart && edit.count > 0 && (edit.end > index || edit.end <= index && edit.end + edit.count > index || !strict && edit.end <= index && edit.end + edit.count >= index)) {
                    this.cursorMark = edit.end;
                    this.edits.remove(i);
                    synchronized(AppState.core) {
                        AppState.core.PlQueryCmd(1, 32);
                    }
                }
            }
        }

    }

    public final void updateQuery(String text, int index, boolean reset) {
        // Reset sends command 42; otherwise the index is stored, lastQuery cleared and command 41
        // sent with the index. Both refresh resultCount.
        if(reset) {
            synchronized(AppState.core) {
                AppState.core.PlQueryCmd(0, 42);
                this.resultCount = AppState.core.PlCount(0);
            }
        } else {
            this.queryIndex = index;
            this.lastQuery = null;
            synchronized(AppState.core) {
                AppState.core.PlQueryCmd(index, 41);
                this.resultCount = AppState.core.PlCount(0);
            }
        }

    }

    public final void appendWordLengths(int[] lengths) {
        // lengths[0] holds the count, and the word lengths sit at indexes count + 2 to 2 * count +
        // 1. Example: {2, x, y, a, 3, 4} stores 3 and 4.
        int count = lengths[0];
        // The array is only created in mode group 32 with mode 33 and when the input has exactly 2
        // * count + 2 entries.
        if(this.ime.imeSettings.modeGroup == 32 && this.ime.imeSettings.currentMode == 33 && lengths.length == count * 2 + 2 && this.wordLengths == null) {
            this.wordLengths = new int[63];
        }

        for(int i = 0; i < count; ++i) {
            // hintCount stops growing at 63, the size of wordLengths.
            if(this.hintCount < 63) {
                if(this.ime.imeSettings.modeGroup == 32 && this.ime.imeSettings.currentMode == 33 && this.wordLengths != null) {
                    this.wordLengths[this.hintCount] = lengths[i + 2 + count];
                }

                ++this.hintCount;
            }
        }

        // The next non-inline backspace undoes an edit rather than deleting a key.
        this.pendingClear = true;
    }

    /**
     * Drops the candidate at removeIndex from the list fillCandidates reads; later positions move
     * up by one. Positions past the option map are first mapped one to one, so that the dropped
     * engine index is skipped. A position past the map's 16 entries stays.
     */
    public final void removeItem() {
        int position = this.removeIndex;
        if(this.optionMap == null || position < 0 || position >= this.resultCount || position >= this.optionMap.length) {
            return;
        }
        // Later positions read nextOptionIndex plus an offset, so the map is extended first.
        // Example: optionCount 2, nextOptionIndex 0, removeIndex 3: entries 2 and 3 become 0 and
        // 1, next becomes 2, entry 3 is dropped, and position 3 now reads engine index 2.
        while(this.optionCount <= position) {
            this.optionMap[this.optionCount++] = this.nextOptionIndex++;
        }
        System.arraycopy(this.optionMap, position + 1, this.optionMap, position, this.optionCount - position - 1);
        --this.optionCount;
        --this.resultCount;
    }

    public final void fillCandidates(CoreString[] strings, byte source, int position) {
        // Fills every slot of strings starting at list position; a null slot ends the shown list.
        // Slot 0 is then copied into AppState.stringTable.
        int length = strings.length;
        int hidden = 0;
        switch(source) {
            case 1: {
                CoreString string = new CoreString();

                for(byte slot = 0; slot < length; ++slot) {
                    if(position < this.resultCount) {
                        int index;
                        // Positions inside optionMap use its entry; later ones count up from
                        // nextOptionIndex, so with optionCount 2 and nextOptionIndex 3, position 4
                        // reads index 5.
                        if(position < this.optionCount) {
                            index = this.optionMap[position];
                        } else {
                            index = this.nextOptionIndex + (position - this.optionCount);
                        }

                        switch(index) {
                            // -20 shows the committed text itself, flagged when the engine's
                            // getCtCount for it is above 0.
                            case -20:
                                if(this.committed != null && this.committed.length() > 0) {
                                    string.value = this.committed.toString();
                                } else {
                                    string.value = "";
                                }

                                if(AppState.core.getCtCount(string) > 0) {
                                    string.setFlag((short)1);
                                }

                                string.index = -20;
                                strings[slot] = new CoreString();
                                strings[slot].copy(string);
                                break;
                            case -18:
                                strings[slot] = new CoreString();
                                strings[slot].copy(AppState.suggestText);
                                break;
                            case -10:
                                string.value = AppState.extraText;
                                string.index = -10;
                                strings[slot] = new CoreString();
                                strings[slot].copy(string);
                                break;
                            default:
                                synchronized(AppState.core) {
                                    AppState.core.PlGetStr(string, index, 0);
                                    // An unavailable engine string ends the list: resultCount is
                                    // cut to this position and the slot left null.
                                    if(string.isAvailable()) {
                                        string.index = index;
                                        if(string.isCsFastInput() && AppState.fastInputHelper != null) {
                                            AppState.fastInputHelper.applyFastInput(string);
                                        }

                                        if(!string.isCsEmoji() && !string.isCsEmojiLX()) {
                                            if(this.inputType != 6 && !string.isLX() && string.isAvailable() && string.isContact()) {
                                                string.setFlag((short)1);
                                            }
                                        } else {
                                            boolean shown = false;
                                            if(EmojiLoader.getInstance() != null) {
                                                shown = EmojiLoader.getInstance().fillString(string, false);
                                            }

                                            if(!shown && AppState.emojiManager != null) {
                                                if(AppState.emojiManager.resolveEmojiString(string) && AppState.emojiManager.isPackageReadable(string.value)) {
                                                    shown = true;
                                                } else {
                                                    shown = false;
                                                }
                                            }

                                            // Unavailable emoji are skipped and the slot is reused
                                            if(!shown) {
                                                --slot;
                                                ++position;
                                                ++hidden;
                                                continue;
                                            }
                                        }

                                        if(string.isMultimedia()) {
                                            this.multimediaItem = new CoreString();
                                            this.multimediaItem.copy(string);
                                        }

                                        // In restricted settings entries flagged isCsZhiDa are
                                        // hidden the same way.
                                        if(AppState.imeService != null && AppState.imeService.imeSettings.isRestricted() && string.isCsZhiDa()) {
                                            --slot;
                                            ++position;
                                            ++hidden;
                                            continue;
                                        }

                                        String correction = null;
                                        if(AppState.core != null) {
                                            synchronized(AppState.core) {
                                                correction = AppState.core.PlKpFindChCor(string.index);
                                            }
                                        }

                                        // A correction from the engine is parsed into chcor;
                                        // without one, in mode 34 the first candidate of one
                                        // character gets its pinyin from PlGetHWPinyin.
                                        if(correction != null) {
                                            string.chcor = this.parseChcor(correction);
                                        } else if(this.ime.imeSettings.currentMode == 34 && position == 0 && string.value != null && string.value.length() == 1) {
                                            char c = string.value.charAt(0);
                                            string.setPinyin(AppState.core.PlGetHWPinyin(c));
                                        }

                                        strings[slot] = new CoreString();
                                        strings[slot].copy(string);
                                    } else {
                                        this.resultCount = position;
                                        strings[slot] = null;
                                    }
                                    break;
                                }
                        }

                        ++position;
                    } else {
                        strings[slot] = null;
                    }
                }

                this.resultCount -= hidden;
                break;
            }
            case 3:
                // Source 3 lists custom phrases; each candidate's index is its place in that list.
                String[] phrases = AppState.customPhrases;
                this.resultCount = phrases.length;

                for(int i = 0; i < length; ++i) {
                    if(position < this.resultCount) {
                        strings[i] = new CoreString();
                        strings[i].value = phrases[position];
                        strings[i].index = position;
                        ++position;
                    } else {
                        strings[i] = null;
                    }
                }
                break;
            case 4:
                // Source 4 lists sublist items; hearts found by isHeartAt are skipped without
                // counting as hidden, since they still count toward resultCount.
                this.resultCount = AppState.sublistItems == null?0:AppState.sublistItems.length;

                for(byte slot = 0; slot < length; ++slot) {
                    while(this.isHeartAt(position)) {
                        ++position;
                    }

                    if(position < this.resultCount) {
                        // A null item ends the list by cutting resultCount to this position.
                        if(AppState.sublistItems[position] != null) {
                            strings[slot] = new CoreString();
                            strings[slot].copy(AppState.sublistItems[position]);
                            strings[slot].index = position;
                            if(strings[slot].isContact()) {
                                strings[slot].setFlag((short)1);
                            }

                            if(strings[slot].isCsFastInput() && AppState.fastInputHelper != null) {
                                AppState.fastInputHelper.applyFastInput(strings[slot]);
                            }

                            if(!strings[slot].isCsEmoji() && !strings[slot].isCsEmojiLX()) {
                                // Single characters that are not emoji still pass through the
                                // emoji loader, with true as the second argument.
                                if(strings[slot].value != null && strings[slot].value.length() == 1 && EmojiLoader.getInstance() != null) {
                                    EmojiLoader.getInstance().fillString(strings[slot], true);
                                }
                            } else {
                                boolean shown = false;
                                if(EmojiLoader.getInstance() != null) {
                                    shown = EmojiLoader.getInstance().fillString(strings[slot], false);
                                }

                                if(!shown && AppState.emojiManager != null) {
                                    if(AppState.emojiManager.resolveEmojiString(strings[slot]) && AppState.emojiManager.isPackageReadable(strings[slot].value)) {
                                        shown = true;
                                    } else {
                                        shown = false;
                                    }
                                }

                                if(!shown) {
                                    ++position;
                                    ++hidden;
                                    --slot;
                                    continue;
                                }
                            }

                            // The item at list position 0 gets pinyin when it is one character.
                            if(position == 0 && strings[slot].value != null && strings[slot].value.length() == 1) {
                                char c = strings[slot].value.charAt(0);
                                byte[] pinyin = AppState.core.PlGetHWPinyin(c);
                                strings[slot].setPinyin(pinyin);
                            }

                            ++position;
                        } else {
                            this.resultCount = position;
                            strings[slot] = null;
                        }
                    } else {
                        strings[slot] = null;
                    }
                }

                this.resultCount -= hidden;
                break;
            case 6:
                AppState.wordHistory.fillCandidates(strings, position);
                break;
            case 7:
                // Source 7 shows the typed query as one candidate; letters flagged 1 in encase are
                // upper-cased in queryCodes itself, so 'a' (97) becomes 'A' (65).
                for(int i = 0; i < this.queryLength; ++i) {
                    if(this.queryCodes[i] >= 97 && this.queryCodes[i] <= 122 && this.encase[i] == 1) {
                        this.queryCodes[i] -= 32;
                    }
                }

                strings[0] = new CoreString();
                strings[0].value = new String(this.queryCodes, 0, this.queryLength);
                strings[0].index = -15;
                strings[1] = null;
                break;
            case 8:
                if(EmojiLoader.getInstance() != null) {
                    EmojiLoader.getInstance().fillStrings(strings, position);
                }
                break;
            case 9:
                AppState.voiceActive = true;
                // Source 9 skips the first voice candidate, so resultCount is one less than the
                // list size and position p reads entry p + 1.
                this.resultCount = SelectionCorrector.candidates.size() - 1;

                for(byte slot = 0; slot < length; ++slot) {
                    if(position < this.resultCount) {
                        strings[slot] = new CoreString();
                        strings[slot].value = ((Candidate)SelectionCorrector.candidates.get(position + 1)).getWord();
                        strings[slot].index = -13;
                        ++position;
                    } else {
                        strings[slot] = null;
                    }
                }
                break;
            case 10:
            case 11:
                // Sources 10 and 11 show the same resource array, loaded once.
                if(this.candidateUrls == null) {
                    this.candidateUrls = this.ime.getResources().getStringArray(R.array.CANDURL);
                }

                this.resultCount = this.candidateUrls.length;

                for(int i = 0; i < length; ++i) {
                    if(position < this.resultCount) {
                        strings[i] = new CoreString();
                        strings[i].value = this.candidateUrls[position];
                        strings[i].index = -19;
                        ++position;
                    } else {
                        strings[i] = null;
                    }
                }
                break;
            case 12:
                // Sources 12, 13 and 15 read the emoji text table with types 2, 1 and 3; without a
                // table the count stays 0.
                this.resultCount = 0;
                if(AppState.emojiTextTable != null) {
                    this.resultCount = AppState.emojiTextTable.fillStrings((byte)2, strings, position);
                }
                break;
            case 13:
                this.resultCount = 0;
                if(AppState.emojiTextTable != null) {
                    this.resultCount = AppState.emojiTextTable.fillStrings((byte)1, strings, position);
                }
                break;
            case 14:
                this.resultCount = 0;
                if(AppState.emojiManager != null) {
                    this.resultCount = AppState.emojiManager.fillCoreStrings(strings, position, AppState.symbolCategory);
                }
                break;
            case 15:
                this.resultCount = 0;
                if(AppState.emojiTextTable != null) {
                    this.resultCount = AppState.emojiTextTable.fillStrings((byte)3, strings, position);
                }
                break;
            default:
                // Unknown sources clear every slot and report no results.
                this.resultCount = 0;

                for(int i = 0; i < length; ++i) {
                    strings[i] = null;
                }
        }

        AppState.stringTable.copy(strings[0]);
    }

    public final boolean addItem(KeyResult key) {
        // The first key allocates the lists and the 64-entry arrays; reset sets items back to null
        // so the next key allocates them again.
        if(this.items == null) {
            this.items = new ArrayList<>();
            this.edits = new ArrayList<>();
            this.pendingOps = new ArrayList();
            this.segCount = 0;
            this.inputLens = new byte[64];
            this.textLens = new byte[64];
            this.tipChars = new byte[64];
            this.tipFlags = new byte[64];
            this.iecTipCount = 0;
        }

        int size = this.items.size();
        if(size >= this.maxItems) {
            return false;
        } else {
            // Apostrophe keys go through a neighbour check, skipped for input type 3 and for input
            // type 1 with layoutVariant 1.
            if(key.keyState == 39 && size > 0) {
                // An apostrophe next to another apostrophe is rejected
                boolean checkNeighbours;
                switch(this.inputType) {
                    case 1:
                        checkNeighbours = this.ime == null || this.ime.imeSettings == null || this.ime.imeSettings.layoutVariant != 1;
                        break;
                    case 3:
                        checkNeighbours = false;
                        break;
                    default:
                        checkNeighbours = true;
                }

                if(checkNeighbours) {
                    int before = size - 1;
                    // Inline mode checks the keys on both sides of the caret instead of the last
                    // key. Example: keys "ni'" with the caret at the end reject a second
                    // apostrophe.
                    if(this.inlineMode && (this.inputType != 1 || PrefConfig.corrected)) {
                        before = this.toItemIndex(this.cursor) - 1;
                    }

                    int after = before + 1;
                    if(before >= 0 && before < size && this.items.get(before).keyState == 39 || after >= 0 && after < size && this.items.get(after).keyState == 39) {
                        return false;
                    }
                }
            }

            // The list holds a new KeyResult filled by copyFrom, not the caller's object.
            KeyResult copy = new KeyResult();
            copy.copyFrom(key);
            if(this.inlineMode) {
                int index = this.toItemIndex(this.cursor);
                // An inline insert first drops chosen spellings that cover the insert point,
                // including one ending right there, so no spelling spans the new key.
                this.undoEditsAfter(index, false);
                this.items.add(index, copy);
                ++this.cursor;
            } else {
                this.items.add(copy);
            }

            // Queues an append so lookupWithEdits can add this point to the engine incrementally.
            if(this.isPredictMode() && this.pendingOps != null) {
                synchronized(this.pendingOps) {
                    this.pendingOps.add(Byte.valueOf((byte)1));
                }
            }

            // Clearing composedText and pendingClear makes the shown text wait for the next
            // refresh and makes backspace delete keys again.
            this.composedText = null;
            this.changed = true;
            this.pendingClear = false;
            return true;
        }
    }

    public final void buildQueryBuffer(byte mode) {
        // Builds from the uncommitted keys only; with no keys past composeStart the buffer stays
        // empty and PlSetEncase is not called.
        this.clearQueryBuffer();
        if(this.items != null) {
            int count = this.items.size() - this.composeStart;
            if(count > 0) {
                // Raw key codes are used when a fuzzy code is missing or a separator leads or repeats
                boolean useRawKeys = false;
                // Mode 34 with netMode 2 normally sends each key's count value; a zero count, a
                // leading apostrophe or two apostrophes in a row switches every key back to its
                // raw keyState.
                if(mode == 34 && AppState.netMode == 2) {
                    int previous = 0;

                    for(int pos = 0; pos < count; ++pos) {
                        int code = this.items.get(this.composeStart + pos).count;
                        if(code == 0) {
                            useRawKeys = true;
                            break;
                        }

                        if(code == 39 && (pos == 0 || previous == 39)) {
                            useRawKeys = true;
                            break;
                        }

                        previous = code;
                    }
                }

                this.pinyinBuffer = new StringBuilder();

                int i;
                for(i = 0; i < count; ++i) {
                    KeyResult item = this.items.get(this.composeStart + i);
                    int key;
                    // Pending keys send their keyState in every mode.
                    if(item.pending) {
                        key = item.keyState;
                    } else if(mode == 34) {
                        if(useRawKeys) {
                            key = item.keyState;
                        } else {
                            key = item.count;
                        }
                    } else {
                        key = item.keyState;
                    }

                    if((item.state & 1) != 0) {
                        this.encase[i] = 1;
                    } else {
                        this.encase[i] = 0;
                    }

                    if((mode == 33 || mode == 17) && item.mode != 2 && !item.pending) {
                        this.encase[i] = (byte)(this.encase[i] | 4);
                    }

                    // Only a flag of exactly 1 upper-cases the buffer character, so a key flagged
                    // 5 in mode 33 stays lower case. Example: mode 0 keys 'a' upper and 'b' give
                    // flags [1, 0] and "Ab".
                    this.pinyinBuffer.append((char)(this.encase[i] == 1?key - 32:key));
                    this.queryCodes[i] = (byte)key;
                    ++this.queryLength;
                }

                // The zero after the last code terminates the query.
                this.queryCodes[i] = 0;
                if(i >= 0 && i < this.encase.length) {
                    // configFlags[1] marks the first position after the query upper-case, and
                    // configFlags[2] decides the flag for all later positions.
                    if(AppState.configFlags[1] && i < this.encase.length) {
                        this.encase[i] = 1;
                        ++i;
                    }

                    for(; i < this.encase.length; ++i) {
                        if(AppState.configFlags[2]) {
                            this.encase[i] = 1;
                        } else {
                            this.encase[i] = 0;
                        }
                    }
                }

                AppState.core.PlSetEncase(this.encase);
            }

        }
    }

    public final void setChoices(String[] choices) {
        // A null array clears the choices and sets choiceCount to 0.
        if(choices == null) {
            this.choices = null;
            this.choiceCount = 0;
        } else {
            this.choices = choices;
            this.choiceCount = this.choices.length;
        }

    }

    public final void commitMultimedia(CoreString string) {
        byte type = string.getMultimediaType();
        String value = string.value;
        // The action dialog is closed before the launch, which may show a toast or open another
        // activity.
        this.ime.candView.actionDialog.close();
        this.launchMultimedia(type, value);
    }

    public final String getTextFromItems() {
        if(this.items != null && this.items.size() > 0) {
            StringBuffer buffer = new StringBuffer();

            for(int i = 0; i < this.items.size(); ++i) {
                // Each key becomes one character; a key of 0 ends the text early.
                int key = this.items.get(i).keyState;
                if(key == 0) {
                    break;
                }

                buffer.append((char)key);
            }

            return buffer.toString();
        } else {
            return "";
        }
    }

    public final KeyResult currentItem() {
        // Returns the first uncommitted key, or null when every key is committed.
        return this.items != null && this.items.size() > this.composeStart?this.items.get(this.composeStart):null;
    }

    public final int getHintCount() {
        return this.hintCount;
    }

    public final boolean noEdits() {
        return this.edits == null || this.edits.size() == 0;
    }

    public final int cursorAfterSpaces() {
        // With committed text, counts the non-space characters among the first committed-length
        // characters of the full text and maps that through textLengthFor; with none, returns 0.
        int length = this.committedLength();
        return length > 0?this.textLengthFor(this.countNonSpace(this.getFullText(true), length)):length;
    }

    public final int sumLengthsBeforeEdit() {
        // Returns the committed text length plus, when spellings were chosen past composeStart,
        // the widths of keys up to the end of the newest mode 1 edit.
        int sum = 0;
        if(this.composeStart < this.cursorMark) {
            for(int i = 0; i < this.segCount; ++i) {
                sum += this.textLens[i];
            }

            // The newest mode 1 edit decides the span, since edits are appended in order.
            for(int i = this.edits.size() - 1; i >= 0; --i) {
                PositionInfo edit = this.edits.get(i);
                if(edit.mode == 1) {
                    for(int j = this.composeStart; j < edit.end + edit.count; ++j) {
                        sum += this.showWidths[j - this.composeStart];
                    }

                    return sum;
                }
            }

            return sum;
        } else {
            for(int i = 0; i < this.segCount; ++i) {
                sum += this.textLens[i];
            }

            return sum;
        }
    }

    public final int lengthBeforeLastEdit() {
        // Gives where the newest edit starts in the displayed text; lastEditLength gives how long
        // it is.
        if(this.edits != null && this.edits.size() > 0) {
            PositionInfo edit = this.edits.get(this.edits.size() - 1);
            int sum = 0;
            // A chosen spelling starts after all committed text plus the widths of the keys before
            // it.
            if(edit.mode == 1) {
                for(int i = 0; i < this.segCount; ++i) {
                    sum += this.textLens[i];
                }

                for(int i = this.composeStart; i < edit.end; ++i) {
                    sum += this.showWidths[i - this.composeStart];
                }
            } else {
                // A committed segment starts after the text of every earlier segment.
                for(int i = 0; i < this.segCount - 1; ++i) {
                    sum += this.textLens[i];
                }
            }

            return sum;
        } else {
            return 0;
        }
    }

    public final int lastEditLength() {
        // A chosen spelling's length is the width of its keys; a committed segment's is the length
        // of the text it produced.
        if(this.edits != null && this.edits.size() > 0) {
            PositionInfo edit = this.edits.get(this.edits.size() - 1);
            int length = 0;
            if(edit.mode == 1) {
                for(int i = edit.end; i < edit.end + edit.count; ++i) {
                    length += this.showWidths[i - this.composeStart];
                }
            } else {
                length = this.textLens[this.segCount - 1];
            }

            return length;
        } else {
            return 0;
        }
    }

    public final boolean undoLastEdit() {
        // Pops the newest edit; returns false when there is none or when a mode 0 edit has no
        // segment to unwind.
        if(this.edits != null && this.edits.size() > 0) {
            PositionInfo edit = this.edits.remove(this.edits.size() - 1);
            // Once no edits remain, backspace goes back to deleting keys.
            if(this.edits.isEmpty()) {
                this.pendingClear = false;
            }

            // Undoing a chosen spelling moves cursorMark back to its end value and tells the
            // engine with command 32.
            if(edit.mode != 0) {
                this.cursorMark = edit.end;
                synchronized(AppState.core) {
                    AppState.core.PlQueryCmd(1, 32);
                }

                this.changed = true;
                return true;
            } else if(this.segCount > 0) {
                int last = this.segCount - 1;
                byte inputLength = this.inputLens[last];
                // Undoing a commit gives its keys back to the composing part: composeStart moves
                // back by the keys and, inline, the caret moves by keys minus text. Example: 4
                // keys that produced 2 characters, caret 5 becomes 7.
                this.composeStart -= inputLength;
                byte textLength = this.textLens[last];
                --this.segCount;
                if(this.inlineMode) {
                    this.cursor = this.cursor - textLength + inputLength;
                }

                // When composeStart reaches 0 the committed text and word count are cleared
                // outright.
                if(this.composeStart <= 0) {
                    this.committed = null;
                    this.hintCount = 0;
                } else {
                    // Trims the segment's text from the end and lowers hintCount once per
                    // character, so committed "ABC" with a 2-character segment becomes "A".
                    int index = this.committed.length() - 1;

                    for(int i = 0; i < textLength; ++i) {
                        --this.hintCount;
                        this.committed.deleteCharAt(index);
                        --index;
                    }
                }

                synchronized(AppState.core) {
                    AppState.core.PlQueryCmd(1, 2);
                }

                // cursorMark falls back to composeStart, or to the end of the newest chosen
                // spelling still inside the composing part.
                this.cursorMark = this.composeStart;

                for(int i = this.edits.size() - 1; i >= 0; --i) {
                    PositionInfo previous = this.edits.get(i);
                    if(previous.mode == 1) {
                        if(previous.end >= this.composeStart) {
                            this.cursorMark = previous.end + previous.count;
                        }
                        break;
                    }
                }

                this.changed = true;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public final boolean backspace() {
        // initStage[12] records how far the call got; each return path sets it back to 0.
        AppState.initStage[12] = 0;
        // Returns false when there are no keys or the composition was reset; true means keys
        // remain.
        if(this.items != null && this.items.size() != 0) {
            AppState.initStage[12] = 1;
            if(!this.inlineMode) {
                AppState.initStage[12] = 2;
                // After a chosen spelling or added word lengths, a non-inline backspace undoes
                // that step instead of deleting a key.
                if(this.pendingClear) {
                    AppState.initStage[12] = 0;
                    return this.undoLastEdit();
                } else {
                    AppState.initStage[12] = 21;
                    int size = this.items.size();
                    if(size > 1) {
                        AppState.initStage[12] = 22;
                        // When every key is committed, the committed character at the new
                        // composeStart index is deleted while the keys stay in the list.
                        if(this.composeStart >= size) {
                            --this.composeStart;
                            --this.cursorMark;
                            this.committed.deleteCharAt(this.composeStart);
                            AppState.initStage[12] = 23;
                        } else {
                            this.items.remove(size - 1);
                            // Removing a key inside the keys covered by chosen spellings also
                            // undoes the newest edit, by calling backspace again with pendingClear
                            // forced on.
                            if(size - 1 < this.cursorMark) {
                                this.pendingClear = true;
                                this.backspace();
                                this.pendingClear = false;
                            }

                            // Queues a delete so lookupWithEdits removes the point from the
                            // engine.
                            if(this.isPredictMode() && this.pendingOps != null) {
                                synchronized(this.pendingOps) {
                                    this.pendingOps.add(Byte.valueOf((byte)2));
                                }
                            }

                            AppState.initStage[12] = 24;
                        }

                        this.changed = true;
                        AppState.initStage[12] = 0;
                    } else {
                        AppState.initStage[12] = 25;
                        this.reset();
                        AppState.initStage[12] = 0;
                        return false;
                    }
                }
            } else {
                AppState.initStage[12] = 3;
                // Inline with the caret at or before the composing part: the deletion hits
                // committed text.
                if(this.segCount > 0 && this.toItemIndex(this.cursor) <= this.composeStart) {
                    AppState.initStage[12] = 31;
                    // At the very start of the text nothing is deleted and keys remain.
                    if(this.cursor == 0 && this.items != null && !this.items.isEmpty()) {
                        AppState.initStage[12] = 0;
                        return true;
                    } else {
                        AppState.initStage[12] = 32;
                        PositionInfo segment = null;

                        for(int i = this.edits.size() - 1; i >= 0; --i) {
                            PositionInfo edit = this.edits.get(i);
                            if(edit.mode == 0) {
                                segment = edit;
                                break;
                            }
                        }

                        // With word lengths known, only the last committed word and its keys are
                        // removed; otherwise the whole last segment is undone.
                        if(segment != null && this.wordLengths != null) {
                            // Removes the last committed word and the keys it was typed with
                            AppState.initStage[12] = 33;
                            int lastSegment = this.segCount - 1;
                            int wordLength = this.wordLengths[this.hintCount - 1];
                            int segmentStart = 0;

                            for(int i = 0; i < lastSegment; ++i) {
                                segmentStart += this.inputLens[i];
                            }

                            // Removes the word's keys from the end of the last segment, highest
                            // index first so lower indexes stay valid. Example: inputLens [3, 5]
                            // and a word of 2 keys remove items 7 and 6.
                            for(int i = this.inputLens[lastSegment] - 1; i >= this.inputLens[lastSegment] - wordLength; --i) {
                                this.items.remove(segmentStart + i);
                            }

                            AppState.initStage[12] = 34;
                            int removedAt;
                            // A segment producing more than one character shrinks by one character
                            // and the word's keys; a single-character segment is dropped entirely.
                            if(this.textLens[lastSegment] > 1) {
                                --this.textLens[lastSegment];
                                this.inputLens[lastSegment] -= wordLength;
                                segment.count -= wordLength;
                                removedAt = segment.end + segment.count;
                            } else {
                                removedAt = segment.end;
                                this.edits.remove(segment);
                                --this.segCount;
                            }

                            AppState.initStage[12] = 35;

                            // Chosen spellings inside the removed keys are dropped and those after
                            // them are shifted back by the word's key count.
                            for(int i = this.edits.size() - 1; i >= 0; --i) {
                                PositionInfo edit = this.edits.get(i);
                                if(edit.mode == 1 && edit.end >= removedAt && edit.count > 0) {
                                    if(edit.end + edit.count <= removedAt + wordLength) {
                                        this.edits.remove(i);
                                    } else if(edit.end >= removedAt + wordLength) {
                                        edit.end -= wordLength;
                                    }
                                }
                            }

                            AppState.initStage[12] = 36;
                            // The character before the caret is deleted from committed text, which
                            // goes back to null when it empties.
                            --this.cursor;
                            this.committed.deleteCharAt(this.cursor);
                            if(this.committed.length() == 0) {
                                this.committed = null;
                            }

                            this.composeStart -= wordLength;
                            this.cursorMark -= wordLength;
                            --this.hintCount;
                            AppState.initStage[12] = 37;
                            synchronized(AppState.core) {
                                AppState.core.PlQueryCmd(1, 5);
                            }

                            this.changed = true;
                            AppState.initStage[12] = 0;
                            return this.items != null && !this.items.isEmpty();
                        } else {
                            AppState.initStage[12] = 0;
                            return this.undoLastEdit();
                        }
                    }
                } else {
                    AppState.initStage[12] = 51;
                    // A caret at 0 with keys left changes nothing; otherwise the composition is
                    // reset.
                    if(this.cursor < 1) {
                        if(this.cursor != 0 || this.items == null || this.items.isEmpty()) {
                            AppState.initStage[12] = 56;
                            this.reset();
                            AppState.initStage[12] = 0;
                            return false;
                        }

                        AppState.initStage[12] = 0;
                    } else {
                        AppState.initStage[12] = 52;
                        // The key before the caret is removed, after dropping any chosen spelling
                        // that covers it with strict checking.
                        int index = this.toItemIndex(this.cursor) - 1;
                        if(index < this.cursorMark) {
                            this.undoEditsAfter(index, true);
                        }

                        AppState.initStage[12] = 53;
                        this.items.remove(index);
                        --this.cursor;
                        if(this.isPredictMode() && this.pendingOps != null) {
                            synchronized(this.pendingOps) {
                                this.pendingOps.add(Byte.valueOf((byte)2));
                            }
                        }

                        this.changed = true;
                        // Deleting the last key resets the composition and returns false.
                        if(this.items == null || this.items.isEmpty()) {
                            AppState.initStage[12] = 55;
                            this.reset();
                            AppState.initStage[12] = 0;
                            return false;
                        }

                        AppState.initStage[12] = 54;
                    }

                    return true;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public final int committedLength() {
        return this.committed != null?this.committed.length():0;
    }

    public final String committedText() {
        return this.committed == null?null:this.committed.toString();
    }

    public final boolean isPredictMode() {
        // Predict mode is input-enabled mode with layoutVariant 2; it turns on the pendingOps
        // queue.
        return this.isInputEnabled() && this.ime.imeSettings.layoutVariant == 2;
    }

    public final boolean isInputEnabled() {
        // Requires correctionMode 1, current mode 33 and configFlags[36].
        return this.ime.imeSettings.correctionMode == 1 && this.ime.imeSettings.currentMode == 33 && AppState.configFlags[36];
    }

    public final void applyTipChanges() {
        // Runs only with keys, enabled input and at least one tip counted.
        if(this.ime != null && this.ime.composingView != null && this.items != null && !this.items.isEmpty() && this.isInputEnabled() && this.iecTipCount > 0 && this.tipFlags != null && this.tipChars != null) {
            // Applies tips from the last position back so inserts and removals do not shift
            // positions still to be handled.
            for(int i = this.tipFlags.length - 1; i >= 0; --i) {
                byte flag = this.tipFlags[i];
                byte tipChar = this.tipChars[i];
                int index = this.composeStart + i;
                if(index >= 0 && index < this.items.size()) {
                    KeyResult item;
                    switch(flag) {
                        case 1:
                            item = this.items.get(index);
                            if(item != null) {
                                item.keyState = tipChar;
                            }
                            break;
                        // An insert copies key 0 and sets the tip character on the copy.
                        case 2:
                        case 18:
                            item = new KeyResult();
                            item.copyFrom(this.items.get(0));
                            item.keyState = tipChar;
                            this.items.add(index, item);
                            break;
                        case 4:
                            this.items.remove(index);
                            break;
                        // A swap takes the key out and puts it back one place later, exchanging it
                        // with its neighbour.
                        case 8:
                            item = this.items.remove(index);
                            if(item != null && index < this.items.size()) {
                                this.items.add(index + 1, item);
                            }
                    }
                }
            }

            this.ime.composingView.setSelection(null);
            this.ime.composingView.update();
        }
    }

    public final FuzzyItem[] buildTipRanges() {
        FuzzyItem[] ranges = null;
        // Returns null when tips are hidden or none were counted; otherwise one FuzzyItem per tip,
        // in position order.
        if(PrefConfig.kpTipShow && this.tipChars != null && this.tipFlags != null && this.iecTipCount > 0) {
            ranges = new FuzzyItem[this.iecTipCount];
            int count = 0;

            for(int i = 0; i < this.tipChars.length && count < this.iecTipCount; ++i) {
                if(this.tipFlags[i] != 0) {
                    // A tip's offset is the committed text length plus the widths of the keys
                    // before it; an insert counts from one key earlier.
                    int offset = this.committed != null?this.committed.length():0;
                    int last = this.tipFlags[i] != 2 && this.tipFlags[i] != 18?i - 1:i - 2;

                    for(int j = 0; j <= last; ++j) {
                        offset += this.showWidthAt(j);
                    }

                    int width;
                    // Replace and remove span their own key, insert spans the key before and its
                    // own, swap spans its key and the next. Example: committed length 2, widths
                    // [1, 1, 1], replace at 2: offset 4, width 1.
                    switch(this.tipFlags[i]) {
                        case 1:
                        case 4:
                            width = this.showWidthAt(i);
                            break;
                        case 2:
                        case 18:
                            width = this.showWidthAt(i - 1) + this.showWidthAt(i);
                            break;
                        case 8:
                            width = this.showWidthAt(i) + this.showWidthAt(i + 1);
                            break;
                        default:
                            width = 0;
                    }

                    ranges[count++] = new FuzzyItem(this, offset, width, (char)this.tipChars[i], this.tipFlags[i]);
                    // A swap covers two positions
                    if(this.tipFlags[i] == 8 && i + 1 < this.tipFlags.length && this.tipFlags[i + 1] == 8) {
                        ++i;
                    }
                }
            }
        }

        return ranges;
    }

    public final void clearQueryBuffer() {
        // Only the terminator and length are reset; the old codes stay in the array until
        // overwritten.
        this.queryCodes[0] = 0;
        this.queryLength = 0;
    }

    public final boolean hasChoices() {
        return this.choices != null && this.choiceCount > 0;
    }

    public final void decayPending() {
        // pendingCount drops by one per call and stays at 0 below that.
        if(this.pendingCount > 0) {
            --this.pendingCount;
        } else {
            this.pendingCount = 0;
        }

        // With no keys, configFlags[9] off and a pending word from text, the engine gets command
        // 5.
        if(this.itemCount() == 0 && !AppState.configFlags[9] && this.enWordFromText) {
            synchronized(AppState.core) {
                AppState.core.PlQueryCmd(1, 5);
            }
        }

    }

    public final void flushPending() {
        // Does nothing while pendingCount is 0; otherwise adds the count to pendingLearn for
        // flushIfNeeded.
        if(this.pendingCount > 0) {
            synchronized(AppState.core) {
                this.pendingLearn = (short)(this.pendingLearn + this.pendingCount);
                if(!this.enWordFromText) {
                    // A word set by setEnWord not from text is handed to PlAdjustEnWord from the
                    // buffer.
                    if(this.enWordPending) {
                        AppState.core.PlAdjustEnWord(new String(this.enWordBuf, 0, this.pendingCount), 0);
                    }
                } else if(this.countPendingInput() > 0) {
                    AppState.core.PlQueryCmd(0, 3);
                    if(AppState.configFlags[9]) {
                        AppState.core.PlQueryCmd(0, 42);
                        this.resultCount = AppState.core.PlCount(0);
                        // The extra text entry is counted in too, matching the -10 entry
                        // buildOptions adds.
                        if(AppState.showExtraText) {
                            ++this.resultCount;
                        }
                    }
                }
            }

            this.resetPending();
        }
    }

    public final void flushAll() {
        // Flushes, sends the reset command again even if nothing was pending, then clears
        // learning.
        this.flushPending();
        this.resetPending();
        this.clearLearn();
    }

    public final void resetPending() {
        this.pendingCount = 0;
        synchronized(AppState.core) {
            AppState.core.PlQueryCmd(0, 2);
        }
    }

    public final int countPendingInput() {
        int total = 0;
        synchronized(AppState.core) {
            // Command 8 gives the number of pending entries and command 9 each entry's length;
            // only positive lengths are summed.
            int count = AppState.core.PlQueryCmd(0, 8);
            if(count > 0) {
                for(int i = 0; i < count; ++i) {
                    int length = AppState.core.PlQueryCmd(i, 9);
                    if(length > 0) {
                        total += length;
                    }
                }
            }

            return total;
        }
    }

    public final void clearLearn() {
        synchronized(AppState.core) {
            AppState.core.PlQueryCmd(0, 6);
        }

        // refreshLearn runs after the engine lock is released.
        AppState.refreshLearn();
    }

    public final void clearKeywords() {
        synchronized(AppState.core) {
            AppState.core.PlQueryCmd(0, 50);
        }
    }

    // Maps candidate slots to engine indexes; negative values mark special entries
    public final void buildOptions() {
        if(this.optionMap == null) {
            this.optionMap = new byte[16];
        }

        this.optionCount = 0;
        // When every key is committed, the first position shows the committed text (-20) and
        // resultCount starts at 1.
        if(this.items != null && this.items.size() > 0 && this.items.size() <= this.composeStart && this.committed != null && this.committed.length() > 0) {
            this.optionMap[this.optionCount] = -20;
            ++this.optionCount;
            this.resultCount = 1;
        }

        if(AppState.showExtraText) {
            this.optionMap[this.optionCount] = -10;
            ++this.optionCount;
        }

        // The plain run is one entry long unless several candidate rows are shown and optionEnd is
        // set.
        int end = this.optionCount + 1;
        if(AppState.candidateRows > 1 && this.optionEnd > 0) {
            end = this.optionEnd;
        }

        this.nextOptionIndex = 0;

        while(this.optionCount < end) {
            this.optionMap[this.optionCount] = this.nextOptionIndex;
            ++this.nextOptionIndex;
            ++this.optionCount;
        }

        this.optionEnd = this.optionCount;
        // With several rows, the entry after the run is added to it when it is flagged isCsZhiDa,
        // and then the suggestion marker -18 follows. Example: extra text shown and optionEnd 3
        // give [-10, 0, 1, -18, 2] with nextOptionIndex 3.
        if(AppState.candidateRows > 1) {
            if(this.nextOptionIndex > 0) {
                CoreString string = new CoreString();
                synchronized(AppState.core) {
                    AppState.core.PlGetStr(string, this.nextOptionIndex, 0);
                }

                if(string.isCsZhiDa()) {
                    this.optionMap[this.optionCount] = this.nextOptionIndex;
                    ++this.nextOptionIndex;
                    ++this.optionCount;
                    ++this.optionEnd;
                }
            }

            this.optionMap[this.optionCount] = -18;
            ++this.optionCount;
        }

        // One more engine index closes the map; single-row use with no extras gives [0, 1].
        this.optionMap[this.optionCount] = this.nextOptionIndex;
        ++this.nextOptionIndex;
        ++this.optionCount;
    }

    public final void queryAssociation() {
        // Needs choices and a selected index inside them; otherwise nothing changes.
        if(this.choices != null && AppState.selectedChoice >= 0 && AppState.selectedChoice < this.choices.length) {
            switch(AppState.selectedChoice) {
                // Choice 0 shows word history, 3 emoji text and 4 the emoji table of type 3; each
                // sets AppState.lookupSource to its source code for fillCandidates.
                case 0:
                    this.resultCount = AppState.wordHistory.getVisibleCount();
                    AppState.lookupSource = 6;
                    break;
                case 3:
                    this.resultCount = 0;
                    if(EmojiLoader.getInstance() != null) {
                        this.resultCount = EmojiLoader.getInstance().getTextCount();
                    }

                    AppState.lookupSource = 8;
                    break;
                case 4:
                    AppState.lookupSource = 15;
                    this.resultCount = 0;
                    if(AppState.emojiTextTable != null) {
                        this.resultCount = AppState.emojiTextTable.getCount((byte)3);
                    }
                    break;
                default:
                    synchronized(AppState.core) {
                        int key;
                        switch(AppState.selectedChoice) {
                            case 1:
                                key = 1;
                                break;
                            case 2:
                                key = 2;
                                break;
                            default:
                                // Engine choices 1 and 2 keep their index as key and later ones
                                // subtract 2, so choice 5 looks up key 3.
                                key = AppState.selectedChoice - 2;
                        }

                        AppState.initStage[27] = 6;
                        this.resultCount = AppState.core.PlFind(this.queryCodes, key, 6);
                        this.resultCount = AppState.core.PlCount(0);
                        AppState.lookupSource = 1;
                    }
            }

            // Every handled choice rebuilds optionMap, so list positions restart from the new
            // results.
            this.buildOptions();
        }

    }

    public final void loadChoices() {
        int list;
        // Input type 1 picks list 5 with queryMode 1 or list 6 with queryMode 2: layoutVariant 2
        // follows PrefConfig.listPreference, digits-only results get no list, and a hard break
        // after cursorMark picks list 5.
        if(this.inputType == 1) {
            if(this.ime != null && this.ime.imeSettings != null && this.ime.imeSettings.layoutVariant == 2) {
                if(PrefConfig.listPreference == 1) {
                    this.queryMode = 2;
                    list = 6;
                } else {
                    this.queryMode = 1;
                    list = 5;
                }
            } else if(this.isDigitsOnly()) {
                this.queryMode = 0;
                list = -1;
            } else if(this.hasHardBreak()) {
                this.queryMode = 1;
                list = 5;
            } else {
                this.queryMode = 2;
                list = 6;
            }
        } else {
            // Other input types use list 1 with queryMode 0.
            this.queryMode = 0;
            list = 1;
        }

        int count = 0;
        if(list != -1) {
            synchronized(AppState.core) {
                count = AppState.core.PlCount(list);
            }
        }

        if(count > 0) {
            CoreString string = new CoreString();
            // Input type 6 reserves slots 0, 3 and 4 for fixed titles and fills the others from
            // the engine in order. Example: 2 engine entries give [title0, e0, e1, title1,
            // title2].
            if(this.inputType == 6) {
                // Slots 0, 3 and 4 hold fixed titles
                count += 3;
                this.choices = new String[count];
                AppState.choiceLocks = new boolean[count];
                this.choices[0] = AppStrings.listTitles[0];
                this.choices[3] = AppStrings.listTitles[1];
                this.choices[4] = AppStrings.listTitles[2];
                AppState.choiceLocks[0] = false;
                AppState.choiceLocks[3] = false;
                AppState.choiceLocks[4] = false;
                synchronized(AppState.core) {
                    int source = 0;

                    for(int i = 0; i < count; ++i) {
                        if(i != 0 && i != 3 && i != 4) {
                            AppState.core.PlGetStr(string, source, list);
                            this.choices[i] = string.value;
                            AppState.choiceLocks[i] = string.isListItemLock();
                            ++source;
                        }
                    }
                }
            } else {
                this.choices = new String[count];
                AppState.choiceLocks = new boolean[count];
                synchronized(AppState.core) {
                    for(int i = 0; i < count; ++i) {
                        AppState.core.PlGetStr(string, i, list);
                        this.choices[i] = string.value;
                        AppState.choiceLocks[i] = string.isListItemLock();
                    }
                }
            }

            this.choiceCount = count;
        } else {
            this.choices = null;
            AppState.choiceLocks = null;
        }

    }

    public final void loadSymbolChoices() {
        AppState.emojiManager.checkEmojiFiles();
        AppState.emojiManager.applyPendingLoad();
        // One choice per emoji key plus a final "+" entry.
        this.choiceCount = AppState.emojiManager.emojiKeys.size() + 1;
        this.choices = new String[this.choiceCount];

        for(int i = 0; i < this.choiceCount - 1; ++i) {
            String entry = (String)AppState.emojiManager.emojiKeys.get(i);
            if(entry.length() > 1) {
                this.choices[i] = entry;
            } else {
                this.choices[i] = String.valueOf(entry);
            }
        }

        this.choices[this.choiceCount - 1] = "+";
    }

    public final int queryEncodedLength() {
        // Returns the engine's reply to command 35, which getEncodedText and buildSpelling use as
        // a count of leading keys.
        synchronized(AppState.core) {
            return AppState.core.PlQueryCmd(0, 35);
        }
    }

    public final String getEncodedText() {
        String result = null;
        String display = null;
        // Takes the prefix of the composing view's display text spanning the widths of those
        // leading keys; null when there is no text, the count is 0 or the widths exceed the text.
        if(this.ime != null && this.ime.composingView != null) {
            display = this.ime.composingView.displayText;
        }

        if(display != null && display.length() > 0) {
            int count = this.queryEncodedLength();
            if(count > 0) {
                int width = 0;

                for(int i = 0; i < count; ++i) {
                    width += this.showWidths[i];
                }

                if(width > 0 && width <= display.length()) {
                    result = display.substring(0, width);
                }
            }
        }

        return result;
    }

    public final boolean isCompleteSearch() {
        // Only input type 2 can be complete: true when the engine's selectable count equals the
        // number of keys.
        return this.inputType != 2?false:this.items != null && this.items.size() > 0 && this.countSelectable() == this.items.size();
    }

    public final int countSelectable() {
        int count = 0;
        switch(this.inputType) {
            case 1:
                // Input type 1 counts chosen spellings only with segment select on, inline display
                // off for the current netMode, and at least one spelling chosen.
                if(PrefConfig.segmentSelect && (AppState.netMode == 1 && !PrefConfig.inlinePortrait || AppState.netMode == 2 && !PrefConfig.inlineLandscape) && this.composeStart < this.cursorMark && this.edits != null) {
                    count = 0;

                    for(PositionInfo edit : this.edits) {
                        if(edit != null && edit.mode == 1) {
                            ++count;
                        }
                    }
                    break;
                }
                // otherwise falls through to -1
            default:
                count = -1;
                break;
            case 2:
                if(AppState.core != null) {
                    synchronized(AppState.core) {
                        count = AppState.core.PlQueryCmd(0, 63);
                    }
                }
                break;
        }

        return count;
    }

    public final String refreshResult() {
        // The whole refresh holds the engine lock so the selection, lookup, counts and widths come
        // from one engine state; initStage[17] marks progress.
        AppState.initStage[17] = 1;
        String shown;
        synchronized(AppState.core) {
            // prepareQuery must run first, since it hands a selected choice to the engine and
            // picks the lookup key.
            int key = this.prepareQuery();
            AppState.initStage[17] = 3;
            AppState.initStage[27] = this.inputType;
            if(this.isInputEnabled()) {
                this.resultCount = this.lookupWithEdits(key);
            } else {
                this.resultCount = AppState.core.PlFind(this.queryCodes, key, this.inputType);
            }

            AppState.initStage[17] = 4;
            // Choices are loaded before the count is re-read, because loadChoices can itself
            // overwrite resultCount.
            this.loadChoices();
            AppState.initStage[17] = 5;
            AppState.lookupSource = 1;
            this.resultCount = AppState.core.PlCount(0);
            AppState.initStage[17] = 6;
            if(this.showWidths == null) {
                this.showWidths = new byte[64];
            } else {
                // Widths are zeroed so keys the engine no longer reports read 0 instead of old
                // values.
                Arrays.fill(this.showWidths, (byte)0);
            }

            shown = AppState.core.PlGetShow(0, this.showWidths);
            // What the engine shows for the keys is the composition that getFullText reads.
            this.composedText = shown;
            AppState.initStage[17] = 7;
            // Tips are re-queried last, after the lookup they refer to.
            this.resetTips();
        }

        AppState.initStage[17] = 0;
        return shown;
    }

    public final void updateInlineMode() {
        if(this.ime.imeSettings != null) {
            // Inline mode needs current mode 33, 34 or 35 together with netMode 1 and
            // PrefConfig.inlinePortrait, or netMode 2 and PrefConfig.inlineLandscape.
            this.inlineMode = (this.ime.imeSettings.currentMode == 33 || this.ime.imeSettings.currentMode == 34 || this.ime.imeSettings.currentMode == 35) && (AppState.netMode == 1 && PrefConfig.inlinePortrait || AppState.netMode == 2 && PrefConfig.inlineLandscape);
        } else {
            this.inlineMode = false;
        }

    }

    public final int itemCount() {
        return this.items != null?this.items.size():0;
    }

    public final String getFullText(boolean withSpace) {
        // Committed text comes first, then the composed text.
        StringBuilder builder = new StringBuilder();
        boolean hasCommitted = false;
        if(this.committed != null && this.committed.length() != 0) {
            builder.append(this.committed);
            hasCommitted = true;
        }

        // Inline with configFlags[45], the part covered by chosen spellings is placed first, then
        // a space when withSpace is set and something precedes, then the rest. Example: committed
        // "A", composed "nihao", two chosen keys of width 1: "Ani hao".
        if(this.inlineMode && AppState.configFlags[45]) {
            String rest = this.composedText;
            boolean needSpace;
            if(this.cursorMark > this.composeStart) {
                needSpace = true;
                int width = 0;

                for(int i = this.composeStart; i < this.cursorMark; ++i) {
                    width += this.showWidths[i - this.composeStart];
                }

                // A width of 0 or past the text leaves the whole composed text as the rest.
                if(width > 0 && width <= this.composedText.length()) {
                    builder.append(this.composedText.substring(0, width));
                    rest = this.composedText.substring(width);
                }
            } else {
                needSpace = hasCommitted;
            }

            if(rest != null && rest.length() > 0) {
                if(withSpace && needSpace) {
                    builder.append(' ');
                }

                builder.append(rest);
            }
        } else if(this.composedText != null && this.composedText.length() > 0) {
            builder.append(this.composedText);
        }

        return builder.toString();
    }

    // Entries end with '\r'; '\n' resets the code being accumulated
    public void loadCodeTable(byte[] data) {
        // The table has 62 slots; bytes are packed big-endian as in spellingOf, so bytes 0xB0 0xA1
        // then '\r' store 0xB0A1.
        this.codeTable = new int[62];
        int count = 0;
        int code = 0;

        for(int i = 0; i < data.length; ++i) {
            // '\r' stores the code without clearing it; the following '\n' starts the next code
            // from 0.
            if(data[i] == 13) {
                this.codeTable[count] = code;
                ++count;
            } else if(data[i] == 10) {
                code = 0;
            } else {
                code = code << 8 | data[i] & 255;
            }
        }

    }

    public final void setEnWord(String word, boolean fromText) {
        // The previous pending word is flushed before a new one is stored, even when the new word
        // is then ignored.
        this.flushPending();
        // Words shorter than two characters are ignored.
        if(word != null && word.length() > 1) {
            this.enWordPending = true;
            this.pendingCount = word.length();
            this.enWordFromText = fromText;
            // A word from text records only its length; other words are copied into the
            // 63-character buffer.
            if(!this.enWordFromText) {
                System.arraycopy(word.toCharArray(), 0, this.enWordBuf, 0, this.pendingCount);
            }

        }
    }

    public final boolean fillCommitText(boolean commit) {
        // Returns whether the composition can be committed now; when commit is set it also writes
        // the text to AppState.stringTable.value. No keys, or a composeStart past the end, give
        // false.
        if(this.items != null && !this.items.isEmpty()) {
            int size = this.items.size();
            if(size < this.composeStart) {
                return false;
            } else if(size == this.composeStart) {
                if(commit) {
                    if(this.committed != null && this.ime.imeSettings.modeGroup == 32 && this.countPendingInput() > 0) {
                        this.setPendingLength(this.committed.length());
                    }

                    AppState.stringTable.value = this.getFullText(false);
                }

                return true;
            } else if(commit && this.ime.imeSettings.currentMode != 34) {
                StringBuilder builder = new StringBuilder();
                if(this.committed != null) {
                    builder.append(this.committed);
                    if(this.ime.imeSettings.modeGroup == 32) {
                        if(this.countPendingInput() > 0) {
                            this.setPendingLength(this.committed.length());
                        }

                        this.flushAll();
                    }
                }

                // configFlags[11] commits the literal pinyinBuffer, unless a key covered by chosen
                // spellings is pending.
                boolean usePinyin = AppState.configFlags[11];
                if(usePinyin && this.cursorMark > this.composeStart) {
                    for(int i = this.composeStart; i < this.cursorMark; ++i) {
                        if(this.items.get(i).pending) {
                            usePinyin = false;
                            break;
                        }
                    }
                }

                if(usePinyin) {
                    if(this.pinyinBuffer != null) {
                        builder.append(this.pinyinBuffer);
                        AppState.core.PlAdjustEnWord(this.pinyinBuffer.toString(), 0);
                    }
                } else {
                    // Otherwise the keys' visible text is used, falling back to pinyinBuffer; the
                    // appended part is also given to PlAdjustEnWord.
                    String visible = this.composeVisibleText();
                    if(visible != null) {
                        builder.append(visible);
                        AppState.core.PlAdjustEnWord(visible, 0);
                    } else if(this.pinyinBuffer != null) {
                        builder.append(this.pinyinBuffer);
                        AppState.core.PlAdjustEnWord(this.pinyinBuffer.toString(), 0);
                    }
                }

                AppState.stringTable.value = builder.toString();
                return true;
            } else {
                // Without committing, or in mode 34, the composition is ready only when no key
                // from cursorMark onward is pending.
                for(int i = this.cursorMark; i < size; ++i) {
                    if(this.items.get(i).pending) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    public final void lookupKeyword(String text, boolean sentence) {
        boolean found = false;
        // A sentence clears learning and keywords, then asks the engine for a sentence keyword; a
        // multimedia keyword is kept for the suggestion.
        if(sentence) {
            this.clearLearn();
            this.clearKeywords();
            CoreString keyword;
            synchronized(AppState.core) {
                AppState.core.PlKeywordFindLian(text, text.length());
                keyword = new CoreString();
                AppState.core.PlKeywordGetSentenceKeyword(keyword);
            }

            if(keyword != null && keyword.isMultimedia()) {
                this.multimediaItem = new CoreString();
                this.multimediaItem.copy(keyword);
                found = true;
            }
        } else if(text != null && text.length() > 0 && text.length() <= 2 && this.isSeparator(text.charAt(text.length() - 1))) {
            found = true;
        }

        // Turning the suggestion on redraws the candidate view and marks its content dirty.
        if(found) {
            this.suggestionShown = true;
            this.ime.candView.invalidate();
            CandidateView.contentDirty = true;
        }

    }

    public final void flushIfNeeded(boolean force) {
        // Runs when forced or once 512 learned characters have built up; the engine is flushed and
        // cleaned only when something is pending, but the counter is reset either way.
        if(force || this.pendingLearn >= 512) {
            synchronized(AppState.core) {
                if(this.pendingLearn > 0) {
                    AppState.core.PlFlush();
                    AppState.core.PlClean();
                }
            }

            this.pendingLearn = 0;
        }

    }

    public final void commitText(String text, int keyCount) {
        int offset;
        // Inline, the caret base is taken from the displayed text before the new text is appended.
        if(this.inlineMode && this.items != null) {
            String fullText = this.getFullText(true);
            offset = this.textLengthFor(this.countNonSpace(fullText, fullText.length()));
        } else {
            offset = 0;
        }

        if(text != null) {
            if(this.committed == null) {
                this.committed = new StringBuilder();
            }

            AppState.logString((byte)18, text);
            this.committed.append(text);
        }

        if(this.items != null) {
            if(this.inlineMode) {
                // In mode group 32 with mode 34, records the key count of each
                // apostrophe-terminated word among the committed keys, starting at slot hintCount
                // without advancing it. Example: keys "ab'c'" give 3 and 2; keys after the last
                // apostrophe are not recorded.
                if(this.ime.imeSettings.modeGroup == 32 && this.ime.imeSettings.currentMode == 34) {
                    if(this.wordLengths == null) {
                        this.wordLengths = new int[63];
                    }

                    // Records the key count of each word ended by an apostrophe
                    int hint = this.hintCount;
                    int wordLength = 0;

                    for(int i = 0; i < keyCount; ++i) {
                        ++wordLength;
                        if(this.items.get(this.composeStart + i).keyState == 39) {
                            this.wordLengths[hint] = wordLength;
                            ++hint;
                            wordLength = 0;
                        }
                    }
                }

                if(this.ime.composingView.editor != null && !AppState.configFlags[45]) {
                    AppState.logByte((byte)18, (byte)9, (byte)3);
                    AppState.configFlags[45] = true;
                }

                // The caret moves to the base plus the text length minus the replaced keys: base
                // 5, a two-character text and 4 keys give 3.
                this.cursor = text.length() + offset - keyCount;
            }

            // Records the segment as a mode 0 edit and moves composeStart past its keys;
            // cursorMark is raised so it never lags behind composeStart.
            this.edits.add(new PositionInfo(this, (byte)0, keyCount, this.composeStart, keyCount));
            this.composeStart += keyCount;
            if(this.cursorMark < this.composeStart) {
                this.cursorMark = this.composeStart;
            }

            // Segment lengths are stored as bytes in 64-entry arrays indexed by segCount.
            this.inputLens[this.segCount] = (byte)keyCount;
            this.textLens[this.segCount] = (byte)text.length();
            ++this.segCount;
        }

        this.composedText = null;
        this.changed = true;
    }

    public final int countNonSpace(String text, int length) {
        int count = 0;

        // Counts characters among the first length that are not ASCII spaces; ideographic spaces
        // still count.
        for(int i = 0; i < length; ++i) {
            if(text.charAt(i) != ' ') {
                ++count;
            }
        }

        return count;
    }

    public final void reset() {
        // The engine's point and query state are cleared before the local state, so both start the
        // next composition empty.
        synchronized(AppState.core) {
            AppState.core.PlKpClean();
            AppState.core.PlQueryCmd(0, 10);
        }

        this.queryMode = 0;
        this.pinyinBuffer = null;
        this.committed = null;
        // Nulling items makes the next addItem allocate fresh lists and arrays.
        this.items = null;
        this.edits = null;
        this.composedText = null;
        this.composeStart = 0;
        this.cursorMark = 0;
        this.cursor = 0;
        this.hintCount = 0;
        this.wordLengths = null;
        this.segCount = 0;
        this.textLens = null;
        this.inputLens = null;
        this.changed = false;
        this.showWidths = null;
        this.pendingClear = false;
        if(this.ime.composingView != null) this.ime.composingView.clear();
    }

    // The first byte holds the count, followed by big-endian UTF-16 characters
    public final void loadSeparators(Context context) {
        byte[] data = SysFileManager.load(this.ime, "mmseg");
        // Loads once: an existing separator array is kept, and a missing or empty file leaves it
        // null.
        if(this.separators == null && data != null && 0 < data.length) {
            int offset = 1;
            byte count = data[0];
            this.separators = new char[count];

            // Reading stops when the data runs out, leaving later slots as '\0'. Example: bytes 02
            // 00 2C 30 01 give ',' and U+3001.
            for(int i = 0; i < count && offset + 1 < data.length; ++i) {
                char c = (char)((data[offset] & 255) << 8 | data[offset + 1] & 255);
                offset += 2;
                this.separators[i] = c;
            }

        }
    }
}
