/*
 * Turns the keys and list picks of the soft keyboard into engine lookups and editor commits.
 * update() takes the pending keyEvent; with no key in netMode 1 it previews the held candKey as a
 * hint instead. processKeyEvent() splits the key into a class in bits 16–23 and a code in the low
 * 16 bits, and the class decides whether the key composes (startCandidate, handleKeyClass),
 * commits (commitCandidate, commitString) or runs a command (dispatchAction). The composer and the
 * native core in AppState.core hold the composing query. refreshCandidates() pushes their state to
 * the views and the editor's composing text, and resetInput() tears it all down again. Most
 * branches read shared state: AppState.configFlags, inputMode's mode, group, softState and
 * pendingState, and AppState.netMode, which sends lists to the keyboard or popup view (1) or to
 * the candidate view (2).
 */
package com.baidu;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.android.common.util.CommonParam;
import com.baidu.input.ime.editor.CandidateActionDialog;
import com.baidu.input.ime.editor.GearAdjustmentView;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.inputtype.InputTypeManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.PrefStore;
import com.baidu.input_epd.ImeSearchActivity;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.ImeUpdateActivity;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;
import com.baidu.util.Base64Encoder;

import java.util.List;

public final class InputController
{
	public ImeService_EPD service;
	/**
	 * Session state shared with the service; its dirty flag and redrawFlags bit 0x10 tell update()
	 * to skip the light refresh and start the service runner.
	 */
	PlaybackState imeState;
	/**
	 * The service's mode settings. softState is set to 0 by resetInput(), to 1 by startCandidate()
	 * and to 3 by the 0xC0000 key class. pendingState is 1 or 2 while a list panel is open.
	 */
	public ModeState inputMode;
	/**
	 * Composing buffer taken from the static ImeService_EPD.inputCore, so every controller built
	 * on that service class works on the same one.
	 */
	private CandidateManager composer;
	/**
	 * Only used by closeAll(), which closes it.
	 */
	private CandidateActionDialog editor;
	/**
	 * Built lazily by actions 21 and 24; closeAll() closes it and sets it to null, so the next
	 * menu builds a fresh one.
	 */
	private MenuDialogController menuWindow;
	public CandidatePopupView partPopup;
	public CandidateBarView symbolView;
	public SuggestFetcher pinyinHint;
	/**
	 * setHint() stores the hint here and update() consumes it. hintPending marks work not yet
	 * shown; hintShown picks between showing choicePopup at (hintX, hintY) and posting choicePopup
	 * as a delayed runnable.
	 */
	private boolean hintPending;
	private boolean hintShown;
	private int hintX;
	private int hintY;
	/**
	 * Set when a delete clears a typed word with clearOnDelete on. The next processKeyEvent()
	 * drops its key and clears it; updateCandKey() clears it when the next update brings no key.
	 */
	private boolean pendingReset;
	/**
	 * Hint characters for class 0xB0000 keys, indexed by the low 4 bits of the key code, so only
	 * codes whose low bits are 0–6 fit the seven entries.
	 */
	private static final char[] punctChars = { '\0', '一', '丨', '丿', '丶', 'ㄥ', 42 };
	/**
	 * Characters of the multi-tap key in modeLocked, packed by updateCandKey() from the key's char
	 * set. cycleIdx walks it and cycleCount is its length.
	 */
	private int[] cycleChars;
	/**
	 * Query text from composer.getTextFromItems() as of the last startCandidate().
	 * refreshCandidates() copies it into composer.composedText, and resetInput() clears it.
	 */
	public String composingStr;
	/**
	 * List installed by setSublist(); most paths test it for null before use.
	 */
	public CandidateList sublist;
	/**
	 * Key waiting for processKeyEvent(); keyState 0 means none. It is reset after processing,
	 * after dispatchAction() and inside commitString().
	 */
	public KeyResult keyEvent;
	/**
	 * Key that updateCandKey() previews for the hint and the multi-tap cycle when no keyEvent is
	 * pending.
	 */
	public KeyResult candKey;
	public VoiceInputController candController;
	public KeyHintController eventSink;
	public SelectionCorrector completer;
	/**
	 * needsUpdate marks that the current key changes or commits the composition; processKeyEvent()
	 * uses it for refreshState and to hold back the association query requested through
	 * needsCandUpdate.
	 */
	private boolean needsUpdate;
	private boolean needsCandUpdate;
	/**
	 * Set by the 0x90000 class when the sublist is in mode 3. commitCandidate() then commits the
	 * composer's full word at once; resetInput() clears it.
	 */
	private boolean commitPending;
	/**
	 * Code length at which mode 35 may auto-commit. startCandidate() sets it to 4 for findMode 4
	 * and to the core's match length, capped at 63, for findMode 5.
	 */
	private byte matchLen;
	private byte cycleIdx;
	/**
	 * Text gathered by appendText() for the next commitText(); resetInput() drops it.
	 */
	private String pendingStr;
	/**
	 * One char code per letter a–z, used for the key hint in mode 39; the index is keyCode - 97.
	 */
	private static final int[] alphaCodes = { 26085, 26376, 37329, 26408, 27700, 28779, 22303, 31481, 25096, 21313, 22823, 20013, 19968, 24339, 20154, 24515, 25163, 21475, 23608, 24319, 23665, 22899, 30000, 38627, 21340, 37325 };
	/**
	 * Editor connection. commitString() and canAutoCap() fetch it again from the service before
	 * use; other methods use the last stored value.
	 */
	public InputConnection inputConn;
	public AlertDialog settingDialog;
	/**
	 * Drawable id last shown in the status bar, or 0, so updateStatusIcon() only calls the service
	 * when the icon changes.
	 */
	private int statusIconId;
	/**
	 * Index of the keyboard key whose multi-tap cycle is active; 0 means none.
	 */
	private short curWordIndex;
	/**
	 * Nonzero while a single provisional char sits as composing text outside the composer: 1 from
	 * setComposingChar(), 2 and 3 from the '.' paths in handleKey(). cancelComposing() finishes
	 * that char and sets this back to 0.
	 */
	public byte compState;
	private int cycleCount;
	/**
	 * Selection mode, toggled by action 61. While on, sendDpadKey() wraps arrows in shift down/up,
	 * and handleEditKey() 42/43 extend from the current selection. Most commits and edit actions
	 * turn it off.
	 */
	public boolean selecting;
	/**
	 * Cleared at the start of updateKeyboardMode() and set there for fields that take the ordinary
	 * default-mode path.
	 */
	public boolean skipReset;
	public CharPickerView choicePopup;
	public SearchPopupView tipPopup;
	/**
	 * Wall-clock time of the last action 72.
	 */
	public static long lastOnlineMillis = 0L;
	/** Finger x at the last cursor step of cursor-move mode; -1 until the first move. */
	private int cursorMoveX = -1;

	/**
	 * Binds to the service's shared state objects instead of copying them, so changes made here
	 * are seen by the service and the views.
	 */
	public InputController(ImeService_EPD service) {
		this.service = service;
		this.imeState = service.sessionState;
		this.inputMode = service.imeSettings;
		this.composer = ImeService_EPD.inputCore;
		this.editor = CandidateActionDialog.getInstance(service);
		this.candKey = new KeyResult();
		this.keyEvent = new KeyResult();
	}

	/**
	 * Gives delete (36), space (38), enter (39) and clear (40) a chance to act on the composition
	 * before dispatchAction() does its default. It returns true when the key was consumed here, or
	 * false so the caller sends the raw key or text. An open write pad with configFlags[39] gets
	 * first claim on the key.
	 */
	private final boolean handleSpecialKey(int action) {
		boolean retVal = true;
		// AppState.initStage slots 3 and 11 are set to step numbers as this method advances.
		AppState.initStage[3] = 1;
		if ((service.keyboardView.writePad == null) || (!AppState.configFlags[39])
				|| (!service.keyboardView.writePad.handleKeyDown(action))) {
			AppState.initStage[3] = 2;
			AppState.initStage[4] = (byte) action;
			switch (action) {
			case 36: {
				AppState.initStage[11] = 1;
				if (eventSink != null) {
					eventSink.onKeyEvent((byte) 0, 983040, 36);
				}
				AppState.initStage[11] = 2;

				// The delete is logged with the composer cursor while items exist. Otherwise it is
				// logged with the editor's absolute caret, startOffset + selectionEnd, cut to a
				// byte.
				if (composer.itemCount() > 0) {
					AppState.logByte((byte) 18, (byte) 1, (byte) -92);
					AppState.logByte((byte) 18, (byte) 6, (byte) composer.cursor);
					AppState.logCikuByte((byte) 18, (byte) 1, (byte) -92);
					AppState.logCikuByte((byte) 18, (byte) 6, (byte) composer.cursor);
				} else {
					AppState.logByte((byte) 19, (byte) 1, (byte) -92);
					AppState.logCikuByte((byte) 19, (byte) 1, (byte) -92);
					if (inputConn != null) {
						ExtractedText ic = inputConn.getExtractedText(
								new ExtractedTextRequest(), 0);
						if (ic != null) {
							AppState.logByte((byte) 19, (byte) 6,
									(byte) (ic.startOffset + ic.selectionEnd));
							AppState.logCikuByte((byte) 19, (byte) 6,
									(byte) (ic.startOffset + ic.selectionEnd));
						}
					}
				}
				AppState.initStage[11] = 3;

				// backspace() reports whether it removed a composed item; if so the lookup is
				// rerun for the group and the key is consumed.
				boolean isDeleted = composer.backspace();
				AppState.initStage[11] = 4;

				if (isDeleted) {
					AppState.initStage[11] = 11;
					// Group 16 reruns with findMode 2; group 32 goes back to list entry 0 and
					// reruns the per-mode lookup through handleKeyClass().
					if (inputMode.modeGroup == 16) {
						startCandidate(null, (byte) 2);
					} else if (inputMode.modeGroup == 32) {
						AppState.candIndex = 0;
						if (sublist != null) {
							sublist.reset();
						}
						handleKeyClass(null);
					}
					AppState.initStage[11] = 0;
					return retVal;
				}
				AppState.initStage[11] = 12;
				// With nothing left in the composer but a typed word still showing, the word loses
				// its last char, the composition is finished and reset, and true keeps the editor
				// from getting a DEL as well.
				if ((AppState.composing) && (!AppState.candidateShown)) {
					AppState.initStage[11] = 21;
					if (imeState.clearOnDelete) {
						service.keyboardView.cancelHold();
						this.pendingReset = true;
					}
					AppState.initStage[11] = 22;

					if (eventSink != null) {
						eventSink.onKeyEvent((byte) 0, -1, 1);
					}
					cancelComposingKeys();
					AppState.initStage[11] = 23;

					resetInput();
					AppState.initStage[11] = 24;

					// When the correction helper reports a selection, an empty commit goes through
					// commitString(), which also clears key and list state.
					if ((completer != null) && (completer.isReady())
							&& (completer.hasSelection())) {
						commitString("");
					}
					AppState.initStage[11] = 0;
					return retVal;
				}
				AppState.initStage[11] = 31;
				// With a pendingState 1 panel open, the delete only clears input.
				if (inputMode.pendingState == 1) {
					cancelComposingKeys();
					AppState.initStage[11] = 32;

					resetInput();
					AppState.initStage[11] = 0;
					return retVal;
				}
				AppState.initStage[11] = 0;
				// Nothing to delete inside the IME: falling out of the switch returns false, and
				// handleDelete() then sends a real DEL.
				break;
			}
			case 38:
				// Space on a softState 3 typed word always ends here with true. In extraState 1 or
				// more it commits the first result, or resets if there is none; otherwise it ends
				// the sublist. A pendingState 1 panel is then closed.
				if ((inputMode.softState == 3) && (AppState.typedWord)) {
					if (inputMode.extraState >= 1) {
						if (composer.resultCount > 0) {
							service.copyFirstWord();
							commitCandidate(AppState.stringTable);
							if (this.keyEvent.hasSelection) {
								dispatchAction(4);
							}
						} else {
							resetInput();
						}
					} else {
						endSublist(true);
					}
					if (inputMode.pendingState == 1) {
						dispatchAction(4);
					}
					return retVal;
				}
				// Outside a panel or candidate-only list, space commits. In netMode 2 or with
				// space2Lx it commits the first visible candidate, or a plain space when there is
				// none. Otherwise it commits only when configFlags[4] marks a live composition.
				// When none of these applies the composition is cancelled and false is returned,
				// so dispatchAction() still inserts a space.
				if ((inputMode.pendingState < 2) && (!AppState.candidateShown)) {
					if ((AppState.netMode != 2) && (!PrefConfig.space2Lx)) {
						if (AppState.configFlags[4]) {
							if (composer.resultCount > 0) {
								commitCandidate(AppState.stringTable);
								if (this.keyEvent.hasSelection) {
									dispatchAction(4);
								}
								return retVal;
							}
							commitPrimary();
							return retVal;
						}
						cancelComposing();
						resetInput();
					} else {
						if (composer.resultCount > 0) {
							if (AppState.netMode != 2) {
								CoreString spaceItem = service.candView.candidates
										.getFirstText();
								if (spaceItem != null)
									commitCandidate(spaceItem);
								else {
									commitString(String.valueOf(' '));
									resetInput();
								}
							} else {
								commitCandidate(AppState.stringTable);
							}
							if (this.keyEvent.hasSelection) {
								dispatchAction(4);
							}
							return retVal;
						}
						if (AppState.configFlags[4]) {
							commitPrimary();
							return retVal;
						}
						cancelComposing();
						resetInput();
					}
				}
				// Also reached with a panel open, so the space is committed as a plain character.
				return false;
			// Enter in softState 3 commits or ends the list and returns false, so the editor still
			// gets its enter. With a live composition (configFlags[4]) the raw text is committed
			// and true swallows the enter.
			case 39:
				if (inputMode.softState == 3) {
					if ((inputMode.extraState >= 1) && (!AppState.configFlags[9])) {
						if (composer.resultCount > 0) {
							service.copyFirstWord();
							commitCandidate(AppState.stringTable);
						}
					} else {
						endSublist(true);
					}
					resetInput();
					break;
				}
				if (AppState.configFlags[4]) {
					commitPrimary();
					return retVal;
				}
				if ((inputMode.pendingState < 2) && (!AppState.candidateShown)) {
					if (AppState.composing) {
						resetInput();
						break;
					}
					if (inputMode.pendingState == 1) {
						resetInput();
					}
				}
				break;
			// Clear commits an empty string, has the core reset (runQueryCmd in softState 3,
			// PlQueryCmd(0, 2) otherwise) and resets input. It returns true only when there was
			// something to clear.
			case 40:
				switch (inputMode.softState) {
				case 3:
					if ((!AppState.typedWord) && (!AppState.composing))
						break;
					commitString("");
					AppState.runQueryCmd();
					resetInput();
					return retVal;
				default:
					if ((!AppState.composing) && (!AppState.configFlags[4]))
						break;
					commitString("");
					synchronized (AppState.core) {
						AppState.core.PlQueryCmd(0, 2);
					}
					resetInput();
					return retVal;
				}
				break;
			default:
				break;
			}
			// Reached only when the key was not consumed.
			AppState.initStage[3] = 0;
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Commits a character that the mode does not compose, after settling any live composition. In
	 * softState 3 the first word is committed first unless configFlags[9] is set. Otherwise, with
	 * configFlags[4] set, the character is dropped unless the top candidate covers the whole
	 * query, in which case that candidate is committed ahead of it.
	 */
	private final void commitKeyChar(final int keyChar) {
		boolean flush;
		switch (inputMode.softState) {
		case 3:
			if ((!AppState.configFlags[9]) && (composer.resultCount > 0)) {
				service.copyFirstWord();
				commitCandidate(AppState.stringTable);
				composer.flushAll();
			}
			AppState.runQueryCmd();
			flush = true;
			break;
		default:
			if (AppState.configFlags[4]) {
				if (composer.resultCount > 0) {
					// count is how much of the query the top match covers: the composer's query
					// length in group 16, else the core's match info [1]. Mode 35 with variantMode
					// uses the full query length instead.
					int count;
					if (inputMode.modeGroup == 16)
						count = composer.queryLength;
					else {
						synchronized (AppState.core) {
							count = AppState.core.PlMatchInfo(0)[1];
						}
						if ((inputMode.currentMode == 35) && (AppState.variantMode)) {
							count = composer.queryLength;
						}
					}

					if (composer.isAtEnd(count)) {
						service.candView.commitCandidate(0);
						flush = true;
						break;
					}
				}
				return;
			}
			flush = (AppState.typedWord) || (AppState.composing)
					|| (composer.resultCount > 0);
			break;
		}
		if (flush)
			resetInput();
		// In netMode 2 with group 32 the char goes through AppStrings.translate and bracket
		// pairing; otherwise it is committed as is.
		String keyStr = String.valueOf((char) keyChar);
		if ((AppState.netMode == 2) && (inputMode.modeGroup == 32))
			commitWithPairing(AppStrings.translate(keyStr));
		else {
			commitString(keyStr);
		}
	}

	/**
	 * Sends one dpad key (KeyEvent codes 19 up, 20 down, 21 left, 22 right). Outside selection
	 * mode it first reads the editor text and drops moves past either end. For example, left or up
	 * with the selection starting at 0 is dropped, and so is right or down with selectionEnd at
	 * the text length.
	 */
	private final void sendDpadKey(int keyCode) {
		if (inputConn != null) {
			ExtractedText text;
			if (!selecting) {
				// Any failure while reading the text, such as a null ExtractedText, is swallowed
				// and the key is sent anyway.
				try {
					text = inputConn.getExtractedText(
							new ExtractedTextRequest(), 0);
					CharSequence str = text.text;
					if (text.selectionStart == 0) {
						if (((keyCode == 21) || (keyCode == 19))
								|| (str == null) || (str.length() == 0)) {
							return;
						}
					} else if ((str == null)
							|| ((text.selectionEnd >= str.length()) && ((keyCode == 22) || (keyCode == 20)))) {
						return;
					}
				} catch (Exception localException) {
				}
			}
			// In selection mode the key is sent between a shift-left (59) down and up, so the
			// editor extends the selection instead of moving the caret.
			if (selecting) {
				inputConn
						.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 59));
			}
			service.sendDownUpKeyEvents(keyCode);
			if (selecting)
				inputConn.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 59));
		}
	}

	/**
	 * Starts an association lookup from a just-committed word. prepareInput() applies the
	 * association policy; when neither autoCommit nor the resulting configFlags[9] asks for a
	 * lookup, input is simply reset. Otherwise the composer is cleared, and continueInput()
	 * queries again with word and keycode only when configFlags[9] is set.
	 */
	private final void startWordInput(String word, int keycode,
			boolean removeTail, int[] matchInfo) {
		boolean autoSave = prepareInput(word, removeTail);
		if ((!AppState.autoCommit) && (!autoSave)) {
			resetInput();
		} else {
			cancelPinyinHint(true);
			composingStr = null;
			composer.reset();
			// Modes 36 and 37 list from AppState.wordBuffer; other modes start with no choices.
			if ((inputMode.currentMode != 36) && (inputMode.currentMode != 37))
				composer.setChoices(null);
			else
				composer.setChoices(AppState.wordBuffer);
			composer.inputType = 1;
			continueInput(autoSave, word, keycode, matchInfo);
		}
	}

	/**
	 * Commits str. For a two-char pair whose second char is the first plus one, or whose first
	 * char is an opening bracket, it then moves the caret left once so it sits between them. For
	 * example, "()" qualifies because '(' + 1 == ')', and "[]" qualifies through '['.
	 */
	private final void commitWithPairing(String str) {
		commitString(str);
		// In netMode 1 with pref flag 1812 the text is also stored in phraseStore under the last
		// layout type.
		if ((AppState.netMode == 1) && (AppState.prefs.getFlag(1812))
				&& (AppState.phraseStore != null))
			AppState.phraseStore.addString(str, imeState.lastType);
		if (str.length() == 2) {
			char side1 = str.charAt(0);
			char side2 = str.charAt(1);
			if ((side1 + 1 == side2) || (side1 == '{') || (side1 == '<')
					|| (side1 == '[') || (side1 == '｛') || (side1 == '＜')
					|| (side1 == '［')) {
				// The caret moves only when the char before it is the closing one, which shows the
				// pair landed. This relies on inputConn, just fetched again by commitString(),
				// being non-null.
				CharSequence tempStr = inputConn.getTextBeforeCursor(1, 0);
				char temp = '\0';
				if ((tempStr != null) && (tempStr.length() > 0)) {
					temp = tempStr.charAt(0);
				}
				if (temp == side2) {
					inputConn.clearMetaKeyStates(2);
					service.sendDownUpKeyEvents(21);
				}
			}
		}
	}

	/**
	 * After an English word, commits a space when PrefConfig.addSpace is on and none of field
	 * flags 46, 28, 40, 43 or 21 is set. The caret must also be at the end of the text or before a
	 * line break. With no connection tempStr stays null, so the space path runs and commitString()
	 * deals with the missing connection.
	 */
	private final void maybeAppendSpace(String str) {
		if ((str == null) || (!PrefConfig.addSpace) || (AppState.configFlags[46])
				|| (AppState.configFlags[28]) || (AppState.configFlags[40])
				|| (AppState.configFlags[43]) || (AppState.configFlags[21])) {
			return;
		}
		CharSequence tempStr = null;
		if (inputConn != null) {
			tempStr = inputConn.getTextAfterCursor(1, 0);
		}
		if ((tempStr == null) || (tempStr.length() == 0)
				|| (tempStr.equals("\n")) || (tempStr.equals("\r\n")))
			commitString(" ");
	}

	/**
	 * Writes str as composing text, into the write pad when it is open (configFlags[39]) or else
	 * into the editor. A null or empty str clears the composing region and finishes composing.
	 * Pref flag 2494 is cleared here, as in commitString(), finishComposing() and paste.
	 */
	private final void setComposing(String str) {
		AppState.prefs.setFlag(2494, false);
		if ((service.keyboardView.writePad != null) && (AppState.configFlags[39]))
			service.keyboardView.writePad.insertText(str, true);
		else if (inputConn != null)
			if ((str == null) || (str.length() == 0)) {
				inputConn.setComposingText("", 1);
				finishComposing();
			} else {
				inputConn.setComposingText(str, 1);
			}
	}

	/**
	 * Shows one provisional char and sets compState 1, so cancelComposing() finishes it later. It
	 * then calls startRunner(1487); cancelComposing() calls startRunner(-1) when it finishes the
	 * char.
	 */
	private final void setComposingChar(char optionChar) {
		setComposing(String.valueOf(optionChar));
		compState = 1;
		service.startRunner(1487);
	}

	/**
	 * Decides per softState whether a key feeds the composition. It returns true when handled
	 * here, or false so processKeyEvent() commits it as a plain char. Codes compare as ASCII:
	 * 48–57 digits, 97–122 lowercase letters, 39 apostrophe, 42 '*'.
	 */
	private final boolean handleKey(KeyResult key) {
		boolean done = true;
		// The log sub-id is 1 for mode-2 keys and 2 otherwise, written to both the general and the
		// ciku logs.
		if (keyEvent.mode == 2) {
			AppState.logByte((byte) 8, (byte) 1, (byte) keyEvent.keyState);
		} else {
			AppState.logByte((byte) 8, (byte) 2, (byte) keyEvent.keyState);
		}
		if (keyEvent.mode == 2) {
			AppState.logCikuByte((byte) 8, (byte) 1, (byte) keyEvent.keyState);
		} else {
			AppState.logCikuByte((byte) 8, (byte) 2, (byte) keyEvent.keyState);
		}
		// In netMode 1 with shape or trace logging, the key is logged with bit 0x100 added for
		// shuangpin, plus the key's start and end values.
		if ((AppState.netMode == 1) && ((AppState.shapeFlag) || (PrefConfig.traceOpt))) {
			short[] shapeInfo = new short[3];
			if (PrefConfig.shuangpin)
				shapeInfo[0] = (short) (keyEvent.keyState & 0xFF | 0x100);
			else {
				shapeInfo[0] = (short) (keyEvent.keyState & 0xFF | 0);
			}
			shapeInfo[1] = (short) keyEvent.start;
			shapeInfo[2] = (short) keyEvent.end;
			AppState.logShorts((byte) 32, (byte) 15, shapeInfo);
		}
		int keyCode = key.keyState;
		// In netMode 2 a digit that candView.handleNumberKey() accepts selects a candidate and
		// returns true; any other key goes to the softState switch.
		if ((AppState.netMode != 2) || (key.pending) || (keyCode < 48)
				|| (keyCode > 57) || (!service.candView.handleNumberKey(keyCode))) {
			switch (inputMode.softState) {
			// softState 1 (composing from startCandidate): pending keys, letters, digits while
			// composing, and mode-2 keys 44–122 in mode 38 extend the query.
			case 1:
				if (key.pending) {
					handleKeyClass(key);
					return done;
				}
				if ((inputMode.currentMode == 38) && (key.mode == 2)
						&& (keyCode >= 44) && (keyCode <= 122)) {
					handleKeyClass(key);
					return done;
				}
				if ((keyCode >= 48) && (keyCode <= 57)) {
					if (AppState.configFlags[4]) {
						handleKeyClass(key);
						return done;
					}
					break;
				}
				if ((keyCode >= 97) && (keyCode <= 122)) {
					handleKeyClass(key);
					return done;
				}
				// Other ASCII keys can still start composing through handleFnKey().
				if ((keyCode != 39) && (keyCode != 42)) {
					if ((keyCode > 0) && (keyCode < 128) && (handleFnKey(key))) {
						return done;
					}
					break;
				}
				// With a live composition, apostrophe and '*' extend it. Mode 35 rewrites them to
				// 'z' (122), except '*' under variantMode.
				if (AppState.configFlags[4]) {
					if (inputMode.currentMode == 35) {
						if (keyCode == 42) {
							if (!AppState.variantMode)
								key.keyState = 122;
						} else {
							key.keyState = 122;
						}
					}
					handleKeyClass(key);
					return done;
				}
				// Without a composition, an apostrophe still starts one in mode 33 with
				// layoutVariant 1.
				if ((keyCode == 39) && (inputMode.currentMode == 33)
						&& (inputMode.layoutVariant == 1)) {
					handleKeyClass(key);
					return done;
				}
				break;
			// softState 2: letters with shift bit 0x1 are upper-cased by subtracting 32 (e.g. 97
			// becomes 65) and returned as false to be committed. A '.' in layoutVariant 2 inside a
			// field with flag 46 or 40 becomes a one-result composition with lookupSource 10 or
			// 11.
			case 2:
				if (AppState.configFlags[1])
					setShiftOff();
				if ((keyCode >= 97) && (keyCode <= 122)) {
					if ((key.state & 0x1) != 0)
						key.keyState = (keyCode - 32);
					break;
				}
				if ((keyCode == 46) && (inputMode.layoutVariant == 2)) {
					if (AppState.configFlags[46]) {
						this.compState = 2;
						composer.resultCount = 1;
						AppState.lookupSource = 10;
						AppState.typedWord = true;
						AppState.composingText = String.valueOf('.');
						setComposing(String.valueOf('.'));
						refreshCandidates();
						return done;
					}
					if (AppState.configFlags[40]) {
						this.compState = 3;
						composer.resultCount = 1;
						AppState.lookupSource = 11;
						AppState.typedWord = true;
						AppState.composingText = String.valueOf('.');
						setComposing(String.valueOf('.'));
						refreshCandidates();
						return done;
					}
				}
				break;
			// softState 3 follows the same rules as softState 1, but every accepted key starts a
			// lookup with findMode 2.
			case 3:
				if (key.pending) {
					if (AppState.configFlags[1]) {
						setShiftOff();
					}
					startCandidate(key, (byte) 2);
					return done;
				}
				if ((keyCode >= 48) && (keyCode <= 57)) {
					if (AppState.configFlags[4]) {
						startCandidate(key, (byte) 2);
						return done;
					}
					break;
				}
				if ((keyCode >= 97) && (keyCode <= 122)) {
					if (AppState.configFlags[1]) {
						setShiftOff();
					}
					startCandidate(key, (byte) 2);
					return done;
				}
				if (keyCode == 39) {
					if (AppState.configFlags[4]) {
						startCandidate(key, (byte) 2);
						return done;
					}
					break;
				}
				if ((keyCode > 0) && (keyCode < 128) && (handleFnKey(key))) {
					return done;
				}
				break;
			// softState 4: shifted letters are upper-cased. In netMode 1 with modeLocked, a mode-2
			// key becomes a provisional composing char.
			case 4:
				if (((key.state & 0x1) != 0) && (keyCode >= 97) && (keyCode <= 122)) {
					keyCode -= 32;
					key.keyState = keyCode;
				}
				if ((AppState.netMode == 1) && (inputMode.modeLocked)
						&& (keyEvent.mode == 2)) {
					setComposingChar((char) key.keyState);
					return done;
				}
				break;
			default:
				break;
			}
			// No branch consumed the key.
			done = false;
		}
		return done;
	}

	/**
	 * Lets a non-letter ASCII key extend a live composition (configFlags[4]) in layoutVariant 2
	 * only. Group 16 needs toggleState 1 and uses findMode 2; group 32 needs mode 33 without
	 * shuangpin and uses findMode 1.
	 */
	private final boolean handleFnKey(KeyResult key) {
		boolean retVal = false;
		if ((AppState.configFlags[4]) && (inputMode.layoutVariant == 2)) {
			switch (inputMode.modeGroup) {
			case 16:
				if (inputMode.toggleState == 1) {
					startCandidate(key, (byte) 2);
					retVal = true;
				}
				break;
			case 32:
				if ((inputMode.currentMode == 33) && (!PrefConfig.shuangpin)) {
					startCandidate(key, (byte) 1);
					retVal = true;
				}
				break;
			default:
				break;
			}
		}
		return retVal;
	}

	/**
	 * Tells the core that the emoji being committed followed AppState.lastEmoji, the last short
	 * text committed. Flag-4 items use the one-char kind-4 text from EmojiLoader for
	 * AppState.stringTable.index. Flag-8 items ask emojiManager for the char and package flag, and
	 * nothing is sent when either is zero.
	 */
	private void adjustEmojiRelation(CoreString item) {
		if ((item != null) && (AppState.lastEmoji != null)
				&& (AppState.lastEmoji.length() > 0)) {
			if (item.hasFlag((short) 4)) {
				if (AppState.core != null) {
					String showString = EmojiLoader.getInstance().getText(
							AppState.stringTable.index, (byte) 4);
					if ((showString != null) && (showString.length() == 1)) {
						synchronized (AppState.core) {
							AppState.core.PlEmojiAdjustEmojiRelation(
									AppState.lastEmoji,
									AppState.lastEmoji.length(),
									showString.charAt(0), 0);
						}
					}
				}
			} else if (item.hasFlag((short) 8)) {
				String resValue = item.value;
				if ((resValue != null) && (resValue.length() > 0)
						&& (AppState.emojiManager != null)) {
					char code = AppState.emojiManager.getEmojiCharByIndex(resValue,
							item.index);
					int show = AppState.emojiManager.getPackageFlag(resValue);
					if ((code != 0) && (show > 0) && (AppState.core != null)) {
						synchronized (AppState.core) {
							AppState.core.PlEmojiAdjustEmojiRelation(
									AppState.lastEmoji,
									AppState.lastEmoji.length(), code, show);
						}
					}
				}
			}
		}
	}

	/**
	 * Predicts for needsUpdate whether the key will change or commit the composition. Delete (36)
	 * and class 0xC0000 always count. Classes 0xF0000, 0xE0000 and 0x80000 count only while items
	 * or a softState 3 typed word are composing.
	 */
	private final boolean isCommitKey(int masks, int keyCode) {
		boolean ret = false;
		switch (keyCode) {
		case 36:
			ret = true;
			break;
		default:
			switch (masks) {
			case 983040:
			case 917504:
			case 524288:
				ret = (composer.itemCount() > 0)
						|| ((inputMode.softState == 3) && ((AppState.typedWord) || (AppState.composing)));
				break;
			case 786432:
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Turns shift on when capFirstWord is set, configFlags[2] is clear, the group is 16 or 48, no
	 * selection is in progress and canAutoCap() agrees. It returns true whenever these hold, even
	 * if shift was already on, so callers set the candidate state themselves.
	 */
	private final boolean maybeAutoShift() {
		boolean ret = false;
		if ((PrefConfig.capFirstWord) && (!AppState.configFlags[2])
				&& ((inputMode.modeGroup == 16) || (inputMode.modeGroup == 48))
				&& (!this.selecting) && (canAutoCap())) {
			if (!AppState.configFlags[1]) {
				inputMode.setCandidateState((byte) 1);
				AppState.configFlags[2] = false;
				AppState.configFlags[1] = true;
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Creates the tip popup on first use against the current cand view and shows it for
	 * ImeStateChecker.state while that checker is active. Any exception is swallowed.
	 */
	private void showTip() {
		try {
			if (ImeStateChecker.isActive()) {
				View candView = getCandView();
				if (tipPopup == null) {
					tipPopup = new SearchPopupView(candView.getContext(), this);
				}
				tipPopup.show(ImeStateChecker.state);
			}
		} catch (Exception e) {
		}

	}

	private void hideTip() {
		if ((tipPopup != null) && (tipPopup.isShowing()))
			tipPopup.dismiss();
	}

	/**
	 * softState 3 only: sends a zero key through queryCandidates(…, true), which issues the core's
	 * query commands, and runs AppState.runQueryCmd() when the core still lists results.
	 */
	private final void clearSublist() {
		if ((inputMode.softState != 3) || (AppState.core == null)) {
			return;
		}
		queryCandidates(0, true);
		if (AppState.core.PlCount(0) > 0)
			AppState.runQueryCmd();
	}

	/**
	 * Starts voice input. Action 40 clears the composition first, and the SelectionCorrector is
	 * created or restarted against the current inputConn. The composer's pending input is flushed
	 * only after voice input has started.
	 */
	final void openPredictPanel() {
		AppState.imeService.inputController.dispatchAction(40);
		if (this.candController == null) {
			this.candController = new VoiceInputController(this);
		}
		if (this.completer == null)
			this.completer = new SelectionCorrector(service, this.inputConn);
		else {
			this.completer.restart();
		}
		service.candView.invalidate();
		this.candController.startVoiceInput();
		AppState.prefs.addCount((short) 100);
		AppState.prefs.addShort(2458);
		this.composer.flushAll();
	}

	/**
	 * Commits the raw composition when fillCommitText(true) reports text:
	 * AppState.stringTable.value in modes 33 and 35, the composer's full text in other modes. A
	 * pendingState 1 panel is then closed through action 4.
	 */
	private final void commitPrimary() {
		if (composer.fillCommitText(true)) {
			String additional = null;
			if ((inputMode.currentMode == 33) || (inputMode.currentMode == 35))
				additional = AppState.stringTable.value;
			else {
				additional = composer.getFullText(false);
			}
			commitString(additional);
			resetInput();
			if (inputMode.pendingState == 1)
				dispatchAction(4);
		}
	}

	/**
	 * Builds the key-preview hint for candKey and, in modeLocked, steps the multi-tap cycle. Plain
	 * keys show their char (upper-cased for key states 1 or 2, mapped in modes 38 and 39). Class
	 * 0x10000 shows the key's text and class 0xB0000 a punctChars entry; any other class hides the
	 * hint.
	 */
	private final void updateCandKey() {
		String hint = null;
		boolean available = true;

		if (candKey.keyState == 0) {
			setHint(null);
			pendingReset = false;
			return;
		}
		// For example, keyState 0xB0003 gives masks 0xB0000 and coreKey 3, which picks
		// punctChars[3].
		int masks = candKey.keyState & 0xFF0000;
		int coreKey = candKey.keyState & 0xFFFF;
		if (inputMode.modeLocked) {
			// Pressing the same key again steps cycleIdx and wraps at cycleCount, so three chars
			// go 0, 1, 2, 0. A different key finishes the old provisional char and loads the new
			// key's set.
			if (!candKey.dirty) {
				if (curWordIndex == candKey.keyCode) {
					if (this.cycleCount > 1) {
						service.startRunner(-1);
						if (AppState.composing) {
							resetInput();
						}
						cycleIdx += 1;
						if (cycleIdx >= cycleCount)
							cycleIdx = 0;
					}
				} else {
					cancelComposing();
					if (AppState.composing) {
						resetInput();
					}
					curWordIndex = candKey.keyCode;
					// Keys whose default value is above 16 bits have no cycle.
					if (service.keyboardView.keyboard.keys[curWordIndex].defaultValue > 65535) {
						cycleCount = 0;
						curWordIndex = 0;
					} else {
						// buildCharSet() gives 15 slots plus the count in word[15]. Zero slots are
						// skipped when packing cycleChars, and pos counts the chars found before
						// slot 5, so the cycle starts at that slot's char.
						char[] word = service.keyboardView.keyboard.keys[curWordIndex]
								.buildCharSet(true);
						cycleCount = word[15];
						int pos = 0;
						int i = 0;
						int j = 0;
						cycleChars = new int[cycleCount];
						for (i = 0; i < 15; i = (byte) (i + 1)) {
							if (i == 5)
								pos = (byte) j;
							if (word[i] != 0) {
								this.cycleChars[j] = word[i];
								j = (byte) (j + 1);
							}
						}
						// A single-char key has nothing to cycle, so it is forgotten.
						if (cycleCount > 1) {
							cycleIdx = (byte) pos;
						} else {
							cycleIdx = 0;
							curWordIndex = 0;
						}
					}
				}
			}
			// The current cycle char replaces candKey's code as a plain key (masks 0) for the hint
			// below.
			if (cycleCount > 1) {
				if ((cycleIdx >= cycleCount) || (cycleIdx < 0))
					cycleIdx = 0;
				candKey.keyState = cycleChars[cycleIdx];
				compState = 0;
				coreKey = cycleChars[cycleIdx];
				masks = 0;
			}

		}

		// No hint when hints are off, when a provisional char is pending, or for a pending key.
		if ((!imeState.hasHint) || (compState != 0) || (candKey.pending)) {
			setHint(null);
			return;
		}
		switch (masks) {
		case 0:
			if (coreKey == 0) {
				available = false;
				hint = null;
			} else if (!hasCandidate()) {
				available = false;
				hint = null;
			} else {
				// Mode 38 maps mode-2 keys through InputTypeManager.keyToCharMap when present, and
				// mode 39 through alphaCodes. Other keys show their own char, with letters
				// upper-cased by 32 when the key's state is 1 or 2.
				if (((inputMode.currentMode == 38) || (inputMode.currentMode == 39))
						&& (this.candKey.mode == 2)) {
					if (inputMode.currentMode == 38) {
						if (InputTypeManager.keyToCharMap != null)
							coreKey = InputTypeManager.keyToCharMap.get(
									coreKey, coreKey);
					} else {
						// Codes outside a–z keep their own value.
						int tempIndex = coreKey - 97;
						if ((tempIndex < alphaCodes.length) && (tempIndex >= 0)) {
							coreKey = alphaCodes[tempIndex];
						}
					}
					hint = String.valueOf((char) coreKey);
				} else
					hint = String.valueOf((char) ((
							(coreKey >= 97)
							&& (coreKey <= 122)
							&& ((this.candKey.state == 2) || (this.candKey.state == 1))) ? coreKey - 32
									: coreKey));
			}
			break;
		case 65536:
			hint = candKey.text;
			break;
		case 720896:
			available = true;
			hint = String.valueOf(punctChars[(coreKey & 0xF)]);
			break;
		default:
			hint = null;
			available = false;
		}
		if (available)
			setHint(String.valueOf(hint));
		else
			setHint(null);
	}

	/**
	 * Processes the key left in keyEvent; the class in bits 16–23 picks the branch. 0x10000
	 * commits the key text, 0x20000 opens mode 52, 0x70000 and 0xB0000 feed the lookup, and
	 * 0x80000/0xE0000 commit the selected item. 0x90000 takes an English completion, 0xA0000 a
	 * sublist entry, 0xC0000 opens a word list, and 0xF0000 runs an action. Class 0 goes through
	 * handleKey() or is committed as a plain char.
	 */
	private final void processKeyEvent() {
		AppState.initStage[23] = 1;

		// A pending reset from a delete drops this key without processing it.
		if (pendingReset) {
			pendingReset = false;
			candKey.reset();
			keyEvent.reset();
			AppState.initStage[23] = 2;
			return;
		}
		AppState.lastKey = keyEvent.keyState;
		int masks = keyEvent.keyState & 0xFF0000;
		int keyCode = 0xFFFF & keyEvent.keyState;
		AppState.initStage[22] = (byte) (masks >> 16 & 0xFF);
		AppState.initStage[23] = 3;

		needsUpdate = isCommitKey(masks, keyCode);
		// deleteOnEmpty marks a delete with nothing composed outside an association list; together
		// with needsUpdate it later sets refreshState to 1.
		boolean deleteOnEmpty = (keyCode == 36) && (composer.itemCount() == 0)
				&& (!AppState.configFlags[9]);

		AppState.initStage[23] = 4;
		// In netMode 1 with pref 1812, plain keys in the ranges 32–47, 58–64, 91–96 and above 122
		// are stored in phraseStore.
		if ((AppState.netMode == 1) && (masks == 0)
				&& (AppState.prefs.getFlag(1812))
				&& (((keyCode > 31) && (keyCode < 48))
						|| ((keyCode > 57) && (keyCode < 65))
						|| ((keyCode > 90) && (keyCode < 97)) || (keyCode > 122))
				&& (AppState.phraseStore != null)) {
			AppState.phraseStore.addString(String.valueOf((char) keyCode), imeState.lastType);
		}
		// Counts non-mode-2 keys per layout type 1–14 in pref bytes 1656–1669; for example
		// lastType 3 gives 1659 - 1, so byte 1658 is bumped.
		if ((AppState.prefs.getFlag(1815)) && (AppState.netMode == 1)
				&& (keyEvent.mode != 2)) {
			int layoutType = imeState.lastType;
			if ((layoutType > 0) && (layoutType <= 14)) {
				PrefStore prefs = AppState.prefs;
				layoutType += 1656;
				prefs.addByte(layoutType - 1);
			}
		}

		AppState.initStage[23] = 5;
		// Every key except a class 0xF0000 delete and any class 0xE0000 key lets the composer's
		// pending state decay.
		if (((masks != 983040) || (keyCode != 36))
				&& (masks != 917504)) {
			composer.decayPending();
		}
		AppState.initStage[23] = 6;

		switch (masks) {
		case 65536:
			resetInput();
			if ((AppState.netMode == 1) && (AppState.prefs.getFlag(1812))
					&& (AppState.phraseStore != null)) {
				AppState.phraseStore.addString(keyEvent.text, imeState.lastType);
			}
			commitString(keyEvent.text);
			break;
		// The key text minus its first two chars becomes imeState.label for mode 52; for example
		// "abcd" gives "cd". Null text does nothing.
		case 131072: {
			String keyText = keyEvent.text;
			if (keyText != null) {
				resetInput();
				String arg = keyText.substring(2);
				imeState.label = arg;
				service.keyboardView.switchPage((byte) 0, false);
				inputMode.switchMode((byte) 52);
				imeState.dirty = true;
			}
			break;
		}
		// Logs the list index when a sublist exists. Pref 142 is counted when that index is the
		// last choice and the choice starts with '英'. The per-mode lookup then reruns.
		case 458752:
			if (sublist != null)
				AppState.logByte((byte) 9, (byte) 1,
						(byte) AppState.candIndex);
			if ((AppState.prefs.getFlag(1815))
					&& (AppState.candIndex == composer.choiceCount)
					&& (AppState.candIndex > 0)
					&& (composer.choices[(AppState.candIndex - 1)].charAt(0) == '英')) {
				AppState.prefs.addCount((short) 142);
			}
			handleKeyClass(null);
			break;
		case 524288:
		case 917504: {
			// selectFlag means the item came from a symbol panel (pendingState 2) or the
			// candidate-only list. Such items are added to userDict unless flagged 8, and are
			// committed directly rather than through commitCandidate().
			boolean selectFlag = (inputMode.pendingState == 2) || (AppState.candidateShown);
			if ((selectFlag) && (AppState.userDict != null)
					&& (!AppState.stringTable.hasFlag((short) 8))) {
				AppState.userDict.addWord(AppState.stringTable.value);
			}
			// hasSelection closes the panel first and drops composer.lastQuery.
			if (keyEvent.hasSelection) {
				this.composer.lastQuery = null;
				dispatchAction(4);
			}

			if ((AppState.stringTable != null)
					&& ((AppState.stringTable.value != null) || (AppState.stringTable
							.isMultimedia()))) {
				if (selectFlag) {
					// Flag-4 emoji use their kind-1 text outside layoutMode 2 and mm-edit fields.
					// emojiSent is set when the loader is type 8 and the key came without
					// selection.
					if (AppState.stringTable.isEmoji()) {
						adjustEmojiRelation(AppState.stringTable);
						if (AppState.stringTable.hasFlag((short) 4)) {
							if ((AppState.layoutMode != 2)
									&& (service != null)
									&& (!service.isMmEdit()))
								AppState.stringTable.value = EmojiLoader
										.getInstance().getText(
												AppState.stringTable.index,
												(byte) 1);
							if ((EmojiLoader.getInstance() != null)
									&& (EmojiLoader.getInstance().getType() == 8)
									&& (keyEvent != null)
									&& (!keyEvent.hasSelection)) {
								AppState.emojiSent = true;
							}
							AppState.prefs.addCount((short) 302);
							commitValue(AppState.stringTable.value);
						}
					} else {
						if (AppState.stringTable.index == -25) {
							AppState.prefs.addCount((short) 318);
						}
						commitWithPairing(AppState.stringTable.value);
					}
					// Clears the lastEmoji that commitString() set during these commits.
					AppState.lastEmoji = null;
				} else {
					commitCandidate(AppState.stringTable);
				}
			}
			break;
		}
		// English completion picked from the sublist. In sublist mode 3 its value is kept and
		// commitPending set. When the search is complete, the composing text minus its last char
		// is joined with the completion: composing "hel" and text "llo" commit "hello".
		case 589824: {
			String text = null;
			// Expects sublist to be set for this class.
			if (sublist.mode == 3) {
				text = AppState.stringTable.value;
				commitPending = true;
			}
			AppState.logByte((byte) 9, (byte) 1, (byte) (sublist.getSelectedIndex() + 1));
			if (text != null) {
				AppState.logString((byte) 17, text);
			}
			String composing = composer.getFullText(false);
			startCandidate(null, (byte) 2);
			if (composer.isCompleteSearch()) {
				composer.setEnWord(composer.getFullText(false), false);
				composer.decayPending();
				if ((composing != null) && (composing.length() > 0)) {
					text = composing.substring(0, composing.length() - 1) + text;
				}
				commitString(text);
				maybeAppendSpace(text);
				AppState.logString((byte) 19, text);
				AppState.logCikuString((byte) 19, text);
				resetInput();
			}
			break;
		}
		// A sublist entry was chosen. The composition is first settled per softState, and then the
		// chosen value acts as a command. "Z+" opens mode 52 with the rest as label, "F" plus a
		// positive number runs that action, and an emoji path commits its emoji; any other value
		// is committed with pairing.
		case 655360: {
			String queryText = null;
			int itemIndex = 0;
			AppState.initStage[25] = 0;

			if (keyEvent.hasSelection) {
				dispatchAction(4);
			}
			AppState.initStage[25] = 1;
			switch (inputMode.softState) {
			case 1:
			case 2:
				// While composing, the top candidate is committed only if it covers the whole
				// query, with the same count rule as commitKeyChar(). The list's value and index
				// are read before the list is reset.
				if (AppState.configFlags[4]) {
					AppState.initStage[25] = 11;
					if (composer.resultCount > 0) {
						service.copyFirstWord();
						int[] matchInfo;
						synchronized (AppState.core) {
							matchInfo = AppState.core.PlMatchInfo(0);
						}
						if ((inputMode.currentMode == 35) && (AppState.variantMode)) {
							matchInfo[1] = composer.queryLength;
						}
						AppState.initStage[25] = 12;
						if (composer.isAtEnd(matchInfo[1])) {
							if (sublist != null) {
								queryText = sublist.getSelectedValue();
								itemIndex = sublist.getSelectedIndex();
								sublist.reset();
							}
							if ((AppState.netMode == 1)
									&& (AppState.prefs.getFlag(1812))
									&& (AppState.phraseStore != null)) {
								AppState.phraseStore.addString(
										AppState.stringTable.value,
										imeState.lastType);
							}
							commitCandidate(AppState.stringTable);
						} else if (sublist != null) {
							sublist.reset();
						}
						AppState.initStage[25] = 13;
						break;
					}
					if (sublist != null) {
						sublist.reset();
					}
					AppState.initStage[25] = 14;
					break;
				}
				// Not composing: any provisional char is finished, and the pressed index is kept
				// in the list only when compState is 0 and nothing is composing.
				this.cancelComposing();
				AppState.initStage[25] = 15;
				if (sublist != null) {
					queryText = sublist.getSelectedValue();
					itemIndex = sublist.getSelectedIndex();
					if ((compState <= 0) && (!AppState.composing)) {
						sublist.commitPressedIndex();
						sublist.scrollToSelected();
					} else {
						sublist.reset();
					}
				}
				AppState.initStage[25] = 16;
				break;
			case 3:
				if (sublist != null) {
					AppState.initStage[25] = 21;
					queryText = sublist.getSelectedValue();
					itemIndex = sublist.getSelectedIndex();
					sublist.reset();
				}
				AppState.initStage[25] = 22;
				if ((!AppState.configFlags[9]) && (composer.resultCount > 0)) {
					service.copyFirstWord();
					commitCandidate(AppState.stringTable);
				}
				AppState.initStage[25] = 23;
				AppState.runQueryCmd();
				if ((AppState.configFlags[39]) && (service.keyboardView.writePad != null))
					service.keyboardView.writePad.clear();
				AppState.initStage[25] = 24;
				break;
			default:
				if (sublist != null) {
					AppState.initStage[25] = 25;
					queryText = sublist.getSelectedValue();
					itemIndex = sublist.getSelectedIndex();
					sublist.reset();
				}
				break;
			}

			AppState.initStage[25] = 2;
			if (composer.resultCount > 0) {
				resetInput();
			}
			AppState.initStage[25] = 3;
			if (queryText != null) {
				// The logged index is 1-based.
				itemIndex++;
				AppState.logByte((byte) 9, (byte) 1, (byte) itemIndex);
				String action;
				if (queryText.startsWith("Z+")) {
					AppState.initStage[25] = 4;
					resetInput();
					action = queryText.substring(2);
					imeState.label = action;
					inputMode.switchMode((byte) 52);
					imeState.dirty = true;
				} else if (queryText.startsWith("F")) {
					AppState.initStage[25] = 5;
					action = queryText.substring(1);
					int actionNum = 0;
					try {
						// Text after "F" that is not a number leaves actionNum 0 and nothing runs;
						// "F21" dispatches action 21.
						actionNum = Integer.parseInt(action);
					} catch (Exception e) {}
					if (actionNum > 0) {
						dispatchAction(actionNum);
					}
				} else {
					AppState.initStage[25] = 6;
					int popupIndex = -1;
					if (EmojiLoader.getInstance() != null)
						popupIndex = EmojiLoader.getInstance().findPathIndex(
								queryText);
					// An emoji path commits kind-1 text through commitValue() in ordinary fields,
					// and kind-3 text with pairing in layoutMode 2 or mm-edit fields.
					if (popupIndex >= 0) {
						if ((AppState.layoutMode != 2) && ((service == null)
								|| (!service.isMmEdit())))
							commitValue(EmojiLoader
									.getInstance().getText(popupIndex, (byte) 1));
						else {
							commitWithPairing(EmojiLoader
									.getInstance().getText(popupIndex, (byte) 3));
						}
					} else
						commitWithPairing(queryText);
				}
			}
			AppState.initStage[25] = 7;
			break;
		}
		case 720896:
			// Keys 0xB0031–0xB0036 are logged as 240–245.
			if ((keyEvent.keyState >= 720945) && (keyEvent.keyState <= 720950)) {
				AppState.logByte((byte) 8, (byte) 1, (byte) (keyEvent.keyState - 720945 + 240));
			}
			handleKeyClass(keyEvent);
			break;
		// Opens AppState.sublistItems as a softState 3 word list. resultCount is the list length,
		// and the first entry not skipped by isHeartAt() becomes composingText, shown by its
		// kind-1 emoji text when EmojiLoader knows it. needsCandUpdate asks for an association
		// query afterwards.
		case 786432: {
			AppState.configFlags[9] = false;
			if (inputMode.currentMode == 37) {
				service.keyboardView.keyboard.shiftEnabled = false;
				AppState.configFlags[8] = false;
			}
			inputMode.softState = 3;
			needsCandUpdate = true;
			if ((inputMode.currentMode != 36) && (inputMode.currentMode != 37)) {
				composer.setChoices(null);
			} else {
				composer.setChoices(AppState.wordBuffer);
			}
			composer.resultCount = AppState.sublistItems != null ? AppState.sublistItems.length : 0;
			AppState.lookupSource = 4;
			AppState.typedWord = true;
			AppState.composingText = "";
			int index;
			// Skips leading entries that isHeartAt() reports; the next check covers an index that
			// runs past the list.
			for (index = 0; composer.isHeartAt(index); index++) {}
			if ((AppState.sublistItems != null) && (AppState.sublistItems.length > index)
					&& (AppState.sublistItems[index] != null)) {
				AppState.composingText = AppState.sublistItems[index].value;
				if (EmojiLoader.getInstance() != null) {
					int emojiIndex = EmojiLoader.getInstance().getIndex(AppState.composingText);
					if (emojiIndex > -1) {
						AppState.composingText = EmojiLoader.getInstance().getText(emojiIndex, (byte) 1);
					}
				}
			}
			// The write pad opens for modes 36 and 37 only when flag 38 is off and the text is
			// longer than one char.
			if ((service.keyboardView.writePad != null) && (!AppState.configFlags[38])
					&& (AppState.composingText.length() > 1)) {
				if (inputMode.currentMode == 36) {
					service.keyboardView.writePad.show(service.keyboardView.inputController);
				} else if (inputMode.currentMode == 37) {
					service.keyboardView.writePad.show(service.keyboardView.gestureHandler);
				}
			}
			refreshCandidates();
			break;
		}
		case 983040:
			AppState.logByte((byte) 8, (byte) 1, (byte) (keyCode + 128));
			// While the candidate-only list shows, action 1 becomes 4, which closes it.
			if ((AppState.candidateShown) && (keyCode == 1)) {
				keyCode = 4;
			}
			dispatchAction(keyCode);
			break;
		default:
			if (handleKey(keyEvent)) {
				if ((AppState.netMode == 1) && (inputMode.modeGroup == 48))
					dispatchAction(4);
				break;
			}
			commitKeyChar(keyEvent.keyState);
			needsUpdate = false;
			break;
		}

		AppState.initStage[23] = 7;

		// refreshState 1 asks for a redraw after a delete with nothing composed, unless it is
		// already 2.
		if ((AppState.refreshState != 2) && (needsUpdate) && (deleteOnEmpty)) {
			AppState.refreshState = 1;
		}
		// The association query runs only for keys that did not change the composition;
		// startCandidate() sets both flags, which holds it back.
		if ((needsCandUpdate) && (!needsUpdate)) {
			composer.queryAssociation();
			needsCandUpdate = false;
		}
		AppState.initStage[23] = 8;
		if (this.eventSink != null) {
			this.eventSink.onKeyEvent((byte) 1, masks, keyCode);
			this.eventSink.onKeyEvent((byte) 5, masks, keyCode);
		}

		// lastEmoji survives only actions 1, 7, 27 and 123 of class 0xF0000.
		resetSymbolState(masks, keyCode);

		// keyState goes back to 0 so update() does not process this key again.
		this.keyEvent.reset();
		AppState.initStage[22] = 0;
		AppState.initStage[23] = 0;
	}

	/**
	 * For a typed word, drops the last char of AppState.composingText ("abc" becomes "ab", and one
	 * char becomes null) and shows the shorter text as composing. endSublist() then finishes it in
	 * the editor and resets.
	 */
	private final void cancelComposingKeys() {
		if (AppState.typedWord) {
			String str = "";
			if (AppState.composingText != null) {
				int len = AppState.composingText.length();
				if (len > 1) {
					str = AppState.composingText.substring(0, len - 1);
					AppState.composingText = str;
				} else {
					AppState.composingText = null;
				}
			}
			inputConn.setComposingText(str, 1);
			endSublist(true);
		}
	}

	/**
	 * False only when AppState.keyStatus has no counted results and the key's mode has no hits:
	 * modes 5–7 always, modes 0–4 when hits[mode] is 0. Every other case, including modes above 7,
	 * gives true.
	 */
	private final boolean hasCandidate() {
		boolean ret = true;
		if (AppState.keyStatus.stats.count <= 0) {
			if ((candKey.mode == 6) || (candKey.mode == 5)
					|| (candKey.mode == 7))
				ret = false;
			else if ((candKey.mode == 0)
					&& (AppState.keyStatus.stats.hits[0] == 0))
				ret = false;
			else if ((candKey.mode == 4)
					&& (AppState.keyStatus.stats.hits[4] == 0))
				ret = false;
			else if ((candKey.mode == 3)
					&& (AppState.keyStatus.stats.hits[3] == 0))
				ret = false;
			else if ((candKey.mode == 2)
					&& (AppState.keyStatus.stats.hits[2] == 0))
				ret = false;
			else if ((candKey.mode == 1)
					&& (AppState.keyStatus.stats.hits[1] == 0))
				ret = false;
		}
		return ret;
	}

	/**
	 * Selection start within the extracted text; 0 with no connection or no text.
	 */
	private final int getCursorPos() {
		int pos = 0;
		if (inputConn != null) {
			ExtractedText et = inputConn.getExtractedText(
					new ExtractedTextRequest(), 0);
			if (et != null)
				pos = et.selectionStart;
		}
		return pos;
	}

	/**
	 * Opens ImeUpdateActivity unless a forced update is active. Type 3 comes from pref 1711 with a
	 * package present, type 1 from pref 1710, and type 2 from an unread special item 16 in the
	 * shared queue with autoUp on. It returns true only for types 1 and 2, so callers still hide
	 * the keyboard for type 3.
	 */
	private final boolean launchUpdatePrompt() {
		boolean launched = false;
		if (!DialogHelper.isForceUpdateActive(service)) {
			int type = 0;
			// Both flags are cleared when read, so each prompt fires once.
			if (AppState.prefs.getFlag(1711)) {
				AppState.prefs.setFlag(1711, false);
				if (DialogHelper.hasUpdatePackage()) {
					type = 3;
				}
			}

			if (type == 0) {
				if (AppState.prefs.getFlag(1710)) {
					AppState.prefs.setFlag(1710, false);
					type = 1;
				} else if ((PrefConfig.autoUp) && (AppState.sharedQueue != null)
						&& (!AppState.updating)) {
					CachedResource item = AppState.sharedQueue
							.getSpecialItem(16);
					// The item needs pref short 1883 at 0 or netStat 3. It is marked read and
					// saved before launch, so it is offered once.
					if ((item != null) && (!item.read)
							&& ((AppState.prefs.getShort(1883) == 0)
							|| (AppState.netStat == 3))) {
						item.markRead();
						AppState.sharedQueue.saveToDisk();
						type = 2;
					}
				}
			}

			if (type > 0) {
				Intent intent = new Intent();
				intent.setClass(service, ImeUpdateActivity.class);
				if (type == 2)
					intent.putExtra("from_keyboard", true);
				else if (type == 3) {
					intent.putExtra("param_app_existing", true);
				}

				intent.putExtra("type", (byte) 7);
				// FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_MULTIPLE_TASK; starting an activity
				// from a service context needs a new task.
				intent.addFlags(268435456);
				intent.addFlags(134217728);
				service.startActivity(intent);
				if (FloatWindowManager.getInstance(service).isContentShown()) {
					FloatWindowManager.getInstance(service).hideContent();
				}
				if (type != 3)
					launched = true;
			}
		}
		return launched;
	}

	private final void resetSymbolState(int masks, int key) {
		if (masks == 983040) {
			switch (key) {
			case 1:
			case 7:
			case 27:
			case 123:
				return;
			}
		}
		AppState.lastEmoji = null;
	}

	/**
	 * Applies the association policy and returns the resulting configFlags[9]. softState 3 reads
	 * py26ListFilter and other states read wordAssoc; policy 1 toggles the flag, 2 sets it, and
	 * other values leave it. With a live composition the given text is committed first.
	 */
	private final boolean prepareInput(String text, boolean flag) {
		if (AppState.netMode == 1) {
			service.keyboardView.flushLists();
		}
		if ((AppState.configFlags[4]) && (text != null))
			commitString(text);
		int policy;
		if ((inputMode != null) && (inputMode.softState == 3))
			policy = PrefConfig.py26ListFilter;
		else {
			policy = PrefConfig.wordAssoc;
		}

		switch (policy) {
		case 1:
			// Policy 1 toggles, so a flag that is already true turns off.
			AppState.configFlags[9] = (AppState.configFlags[9] ? false : true);
			break;
		case 2:
			AppState.configFlags[9] = true;
			break;
		default:
			break;
		}

		return AppState.configFlags[9];
	}

	/**
	 * Runs one keyboard action code. Counters are bumped in netMode 1 with pref 1815, an open
	 * write pad may claim the action, and then the switch handles it. keyEvent is reset at the
	 * end, except on the early returns: write-pad claim, and actions 6, 15 and 16 when blocked.
	 */
	public final void dispatchAction(int action) {
		String str = null;
		AppState.initStage[1] = 1;
		if ((AppState.netMode == 1) && (AppState.prefs.getFlag(1815))) {
			AppState.prefs.recordKey(imeState.lastType, action);
			if (action == 22)
				AppState.prefs.addCount((short) 144);
			else if (action == 23) {
				AppState.prefs.addCount((short) 146);
			}
		}
		AppState.initStage[1] = 2;
		if ((service.keyboardView.writePad != null) && (AppState.configFlags[39])) {
			AppState.initStage[1] = 3;
			if (service.keyboardView.writePad.handleKeyUp(action)) {
				AppState.initStage[1] = 44;
				return;
			}
		}
		AppState.initStage[1] = 4;
		AppState.initStage[2] = (byte) action;
		switch (action) {
		// Action 7 switches to mode 50, or closes it with action 4 when already there; searchFlag
		// is set unless pref 70 holds and the last mode was 36 or 37. Action 1 commits any live
		// first candidate and searches the core with inputType 6. It then builds the options and
		// opens them as the candidate-only list in netMode 2, or as pendingState 2 otherwise.
		case 1:
		case 7:
			if ((AppState.editor != null) && (AppState.editor.isShowing()))
				break;
			// netMode 2 treats action 7 as action 1.
			if (AppState.netMode == 2) {
				action = 1;
			}
			// Nothing happens while a panel is pending, or for action 7 in layoutMode 2.
			if ((!inputMode.hasPending())
					&& ((action != 7) || (AppState.layoutMode != 2))) {
				if ((action == 7) && (inputMode.currentMode == 50)) {
					AppState.searchFlag = true;
					if ((AppState.prefs.getFlag(70))
							&& ((inputMode.lastMode == 37) || (inputMode.lastMode == 36)))
						AppState.searchFlag = false;
					dispatchAction(4);
					break;
				}

				if ((AppState.configFlags[4]) && (composer.resultCount > 0)
						&& (service.candView != null)) {
					service.candView.commitCandidate(0);
				}
				resetInput();
				if (action == 7) {
					inputMode.switchMode((byte) 50);
					imeState.dirty = true;
					break;
				}

				// In netMode 1 the keyboard's keyMap must give a non-empty label, which becomes
				// imeState.label.
				if (AppState.netMode == 1) {
					TextInfo info = service.keyboardView.keyboard.keyMap;
					if (info == null)
						break;
					str = info.label;
					if ((AppState.netMode == 1)
							&& ((str == null) || (str.equals("")))) {
						break;
					}
				}
				imeState.label = str;

				if (AppState.emojiTextTable == null)
					AppState.emojiTextTable = EmojiTextTable.getInstance(service
							.getApplicationContext());
				composer.inputType = 6;
				synchronized (AppState.core) {
					AppState.initStage[27] = composer.inputType;
					composer.resultCount = AppState.core.PlFind(composer.queryCodes, 0, composer.inputType);
				}
				composer.buildOptions();
				// Fields with flag 40 or 46 start at entry 5, other fields at 0.
				if ((!AppState.configFlags[40]) && (!AppState.configFlags[46]))
					AppState.candIndex = 0;
				else {
					AppState.candIndex = 5;
				}
				if (AppState.netMode == 2) {
					AppState.candidateShown = true;
					composer.loadSymbolChoices();
					service.switchCandHandler();
					refreshCandidates();
					this.sublist.setSelectedIndex(AppState.candIndex);
					break;
				}
				inputMode.pendingState = 2;
				imeState.redrawFlags = 17;

				if (action == 7) {
					AppState.candIndex = 3;
					break;
				}
				// candPacked keeps the last entry per group, the low 16 bits for group 16 and the
				// high 16 bits for group 32. A nonzero saved value reopens on entry 2 or 1 instead
				// of 0.
				switch (inputMode.modeGroup) {
				case 16:
					AppState.candIndex = ((AppState.candPacked & 0xFFFF) != 0) ? 2
							: 0;
					break;
				case 32:
					AppState.candIndex = ((AppState.candPacked >> 16 & 0xFFFF) != 0) ? 1
							: 0;
					break;
				default:
					AppState.candIndex = 0;
					break;
				}
			}
			break;
		// Toggles the layout: modes 36 and 37 swap, and other plain modes flip layoutVariant
		// between 1 and 2 after clearing shift flags. Action 119 also applies a pending keyboard,
		// and input is reset.
		case 3:
		case 119:
			if (inputMode.isPlainInput()) {
				switch (inputMode.currentMode) {
				case 36:
					inputMode.setMode((byte) 37);
					inputMode.layoutVariant = 1;
					inputMode.rememberMode();
					break;
				case 37:
					inputMode.setMode((byte) 36);
					inputMode.layoutVariant = 2;
					inputMode.rememberMode();
					break;
				default:
					if (inputMode.modeGroup == 16) {
						AppState.configFlags[2] = false;
						AppState.configFlags[1] = false;
					} else if (AppState.configFlags[14]) {
						AppState.configFlags[14] = false;
					}
					if (inputMode.layoutVariant == 2) {
						inputMode.layoutVariant = 1;
						break;
					}
					inputMode.layoutVariant = 2;
					break;
				}
				if (maybeAutoShift()) {
					inputMode.setCandidateState((byte) 1);
				}
				if ((action == 119) && (imeState.pendingKeyboard != 0)) {
					service.keyboardView.setPendingMode(imeState.pendingKeyboard);
					imeState.pendingKeyboard = 0;
				}
				imeState.dirty = true;
				resetInput();
			}
			break;
		// Action 4 closes whatever is open: the candidate-only list, a pending panel, or else it
		// returns to inputMode.lastMode with an empty composer.
		case 4:
			if (AppState.candidateShown) {
				AppState.candidateShown = false;
				resetInput();
				service.switchCandHandler();
				break;
			}
			if (inputMode.hasPending()) {
				// pendingState 1 in group 32 rebuilds the query and refreshes the list for the
				// softState before the panel closes.
				switch (inputMode.pendingState) {
				case 1:
					switch (inputMode.modeGroup) {
					case 16:
						inputMode.pendingState = 0;
						imeState.redrawFlags = 18;
						imeState.dirty = true;
						break;
					case 32:
						composer.buildQueryBuffer(inputMode.currentMode);
						AppState.updateCoreConfig(false, inputMode.isHardkeyDefault());

						switch (inputMode.softState) {
						case 1:
						case 2:
							if (composer.queryLength > 0) {
								AppState.candIndex = 0;
								handleKeyClass(null);
								break;
							}
							// With an empty query, a remembered lastQuery or queryIndex is rerun
							// with keycode -2, and autoCommit adds one to resultCount.
							if ((composer.lastQuery == null) && (composer.queryIndex < 0)) {
								break;
							}
							composer.updateQuery(composer.lastQuery, -2, true);
							if (AppState.autoCommit) {
								composer.resultCount++;
							}
							AppState.lookupSource = 1;
							break;
						case 3:
							if (AppState.core != null) {
								AppState.core.PlQueryCmd(0, 42);
								int candCount = AppState.core.PlCount(0);
								if (candCount > 0) {
									AppState.sublistItems = new CoreString[candCount];
									for (int i = 0; i < candCount; i++) {
										AppState.sublistItems[i] = new CoreString();
										AppState.core.PlGetStr(
												AppState.sublistItems[i], i, 0);
									}
								} else {
									AppState.sublistItems = null;
								}
							} else {
								AppState.sublistItems = null;
							}
							refreshCandidates();
							break;
						default:
							break;
						}

						inputMode.pendingState = 0;
						imeState.redrawFlags = 18;
						imeState.dirty = true;
						break;
					default:
						break;
					}
					break;
				default:
					// pendingState 2 saves candIndex for its group. Group 32 with candIndex 3 sets
					// the high half of candPacked to 3 and keeps the low half.
					if (inputMode.pendingState == 2) {
						if (AppState.candIndex < 0)
							AppState.candIndex = 0;
						switch (inputMode.modeGroup) {
						case 16:
							AppState.candPacked = (AppState.candPacked & ~0xFFFF | AppState.candIndex);
							break;
						case 32:
							AppState.candPacked = (AppState.candPacked & 0xFFFF | AppState.candIndex << 16);
							break;
						default:
							break;
						}
					}
					inputMode.pendingState = 0;
					imeState.redrawFlags = 18;
					imeState.dirty = true;
					composer.setChoices(null);
					break;
				}
				break;
			}
			composer.setChoices(null);
			composer.resultCount = 0;
			composer.inputType = 0;
			inputMode.setMode(inputMode.lastMode);
			if (maybeAutoShift()) {
				inputMode.setCandidateState((byte) 1);
			}
			imeState.dirty = true;
			break;
		// Switches to mode 49 after committing any live first candidate; with capFirstWord the
		// shift flag is dropped. It is blocked while a list or panel is open and returns without
		// resetting keyEvent.
		case 6:
			if ((!AppState.candidateShown) && (!inputMode.hasPending())) {
				if ((AppState.configFlags[4]) && (composer.resultCount > 0)
						&& (service.candView != null)) {
					service.candView.commitCandidate(0);
				}
				resetInput();
				inputMode.switchMode((byte) 49);
				if ((PrefConfig.capFirstWord) && (AppState.configFlags[1])) {
					AppState.configFlags[1] = false;
				}
				imeState.dirty = true;
				break;
			}
			return;
		// Hides the keyboard unless an update prompt of type 1 or 2 opened.
		case 8:
			this.selecting = false;
			if (!launchUpdatePrompt())
				service.hideSoft(true);
			break;
		// Opens a pendingState 1 panel labelled with keyMap.caption. With the inline bar shown,
		// the composer cursor moves to the end of the composed text: non-space chars are counted,
		// then mapped back to a text length.
		case 9:
			if (inputMode.pendingState != 1) {
				AppState.initStage[18] = 10;
				TextInfo info = service.keyboardView.keyboard.keyMap;
				AppState.initStage[18] = 11;
				if (info != null) {
					String str2 = info.caption;
					if ((str2 != null) && (!str2.equals(""))) {
						AppState.initStage[18] = 12;
						if (AppState.configFlags[9]) {
							composer.setChoices(null);
						}
						AppState.initStage[18] = 13;
						imeState.label = str2;
						imeState.redrawFlags = 17;
						inputMode.pendingState = 1;
						composer.refreshResult();
						AppState.initStage[18] = 14;
						if (isInputBarShown()) {
							AppState.initStage[18] = 15;
							if (composer.itemCount() > 0) {
								String temp = composer.getFullText(true);
								AppState.initStage[18] = 16;
								composer.cursor = composer.countNonSpace(temp, temp.length());
								AppState.initStage[18] = 17;
								composer.cursor = composer.textLengthFor(composer.cursor);
								AppState.initStage[18] = 18;
								this.symbolView.postInvalidate();
							}
						}
						AppState.initStage[18] = 19;
					}
				}
			}
			break;
		// Action 10 sets candidate state 1 when flags 1 and 2 are both clear and 0 otherwise;
		// action 11 toggles between 2 and 0. In netMode 1 with mode 33 or 35 both instead toggle
		// configFlags[14].
		case 10:
		case 11:
			if ((AppState.netMode == 1)
					&& ((inputMode.currentMode == 33) || (inputMode.currentMode == 35))) {
				AppState.configFlags[14] = (!AppState.configFlags[14]);
				imeState.dirty = true;
				break;
			}
			if (AppState.composingText != null)
				resetInput();
			if (action == 10) {
				if ((!AppState.configFlags[1]) && (!AppState.configFlags[2])) {
					inputMode.setCandidateState((byte) 1);
				} else
					inputMode.setCandidateState((byte) 0);
			} else if (AppState.configFlags[2])
				inputMode.setCandidateState((byte) 0);
			else {
				inputMode.setCandidateState((byte) 2);
			}

			imeState.dirty = true;
			inputMode.commitInputState(this);

			if ((inputMode.toggleState == 1) && (AppState.configFlags[4])) {
				startCandidate(null, (byte) 2);
			}

			if (inputMode.pendingState == 1)
				service.popupView.reloadList();
			break;
		// Launches action 9 only with an SD card present; otherwise a toast is shown.
		case 13:
			if (AppState.hasSDcard) {
				ImeIntentFactory.launchAction(service, (byte) 9, null);
				break;
			}
			Toast.makeText(service,
					service.getResources()
							.getString(R.string.sdcard_removed),
					Toast.LENGTH_SHORT).show();
			break;
		// Group 16 always goes to defaultMode, group 32 always calls rememberMode() and re-checks
		// auto shift, and other groups choose by action (16 remembers). Blocked while a list or
		// panel is open.
		case 15:
		case 16:
			if ((!AppState.candidateShown) && (!inputMode.hasPending())) {
				if ((AppState.configFlags[4]) && (this.composer.resultCount > 0)
						&& (service.candView != null)) {
					service.candView.commitCandidate(0);
				}
				boolean flag;
				switch (inputMode.modeGroup) {
				case 16:
					flag = false;
					break;
				case 32:
					flag = true;
					break;
				default:
					flag = action == 16;
					break;
				}

				if (flag) {
					inputMode.rememberMode();
					if (maybeAutoShift()) {
						inputMode.setCandidateState((byte) 1);
					} else {
						inputMode.setCandidateState((byte) 0);
					}
					AppState.configFlags[3] = (inputMode.toggleState == 1);
				} else {
					inputMode.setMode(inputMode.defaultMode);
				}
				inputMode.setLayoutFromCode(inputMode.currentMode);
				resetInput();
				imeState.dirty = true;
				break;
			}
			return;
		// In netMode 2 the keyboard is hidden and the candidate area shown. Once the cand view has
		// a window, the menu depends on the group: 5 with the toggle for group 16, 4 for group 32,
		// and 5 with the toggle inverted for others. netMode 1 shows menu 1.
		case 21:
			if (menuWindow == null)
				menuWindow = new MenuDialogController(service);
			if (AppState.netMode == 2) {
				if (service.keyboardView != null)
					service.keyboardView.hide();
				service.changeCandState(true);

				if (service.candView.getWindowToken() != null) {
					resetInput();
					switch (inputMode.modeGroup) {
					case 16:
						menuWindow.showMenu((byte) 5, inputMode.toggleState == 1);
						break;
					case 32:
						menuWindow.showMenu((byte) 4, false);
						break;
					default:
						menuWindow.showMenu((byte) 5, inputMode.toggleState != 1);
						break;
					}
				}
				break;
			}
			menuWindow.showMenu((byte) 1, false);
			break;
		// Scroll the popup list. With flag 44 and no available hint string, the pinyin hint is
		// cancelled and its index set to -12 first.
		case 22:
			if (service.popupView.isShowing()) {
				if ((AppState.configFlags[44]) && (!AppState.hintString.isAvailable())) {
					cancelPinyinHint(false);
					AppState.hintString.index = -12;
				}
				service.popupView.scrollDown();
			}
			break;
		case 23:
			if (service.popupView.isShowing()) {
				if ((AppState.configFlags[44]) && (!AppState.hintString.isAvailable())) {
					cancelPinyinHint(false);
					AppState.hintString.index = -12;
				}
				service.popupView.scrollUp();
			}
			break;
		case 24:
			if (menuWindow == null)
				menuWindow = new MenuDialogController(service);
			menuWindow.showMenu((byte) 3, false);
			break;
		case 25:
			if (inputMode.toggleState == 1)
				inputMode.toggleState = 0;
			else {
				inputMode.toggleState = 1;
			}
			AppState.configFlags[3] = (inputMode.toggleState == 1);
			inputMode.setCandidateState((byte) 0);
			inputMode.commitInputState(this);
			resetInput();
			imeState.dirty = true;
			break;
		// Reruns the core's candidate list (command 42) for the softState and reloads an open
		// pendingState 1 panel. softState 3 outside an association list refills
		// AppState.sublistItems from the core instead.
		case 26:
			switch (inputMode.softState) {
			case 1:
			case 2:
				if (inputMode.modeGroup == 32) {
					if (AppState.configFlags[4]) {
						handleKeyClass(null);
					} else if ((composer.lastQuery == null) && (composer.queryIndex < 0)) {
						if (inputMode.pendingState == 1)
							service.popupView.reloadList();
					} else {
						synchronized (AppState.core) {
							AppState.core.PlQueryCmd(0, 42);
							composer.resultCount = AppState.core
									.PlCount(0);
						}

						if (AppState.autoCommit) {
							composer.resultCount += 1;
						}
						AppState.lookupSource = 1;
						refreshCandidates();

						if (inputMode.pendingState == 1)
							service.popupView.reloadList();
					}
				}
				break;
			case 3:
				if (!AppState.configFlags[9]) {
					if (AppState.core != null) {
						AppState.core.PlQueryCmd(0, 42);
						int count = AppState.core.PlCount(0);
						if (count > 0) {
							AppState.sublistItems = new CoreString[count];
							for (int i = 0; i < count; i++) {
								AppState.sublistItems[i] = new CoreString();
								AppState.core.PlGetStr(
										AppState.sublistItems[i], i, 0);
							}
						} else {
							AppState.sublistItems = null;
						}
					} else {
						AppState.sublistItems = null;
					}
					refreshCandidates();
					if (inputMode.pendingState == 1)
						service.popupView.reloadList();
					break;
				}
				if ((composer.lastQuery == null) && (composer.queryIndex < 0)) {
					if (inputMode.pendingState == 1)
						service.popupView.reloadList();
					break;
				}
				synchronized (AppState.core) {
					AppState.core.PlQueryCmd(0, 42);
					composer.resultCount = AppState.core
							.PlCount(0);
				}

				if (AppState.autoCommit) {
					composer.resultCount += 1;
				}
				AppState.lookupSource = 1;
				refreshCandidates();
				if (inputMode.pendingState == 1)
					service.popupView.reloadList();
				break;
			default:
				break;
			}
			break;
		// Toggles the popup's current entry only while a panel or the candidate-only list is open.
		case 27:
			if ((inputMode.pendingState < 2) && (!AppState.candidateShown))
				break;
			service.popupView.toggleCurrent();
			break;
		// Opens the editor popup with handler 2 over the keyboard, flushes the composer when not
		// composing, and sets pref flag 1712.
		case 31:
			if (!AppState.configFlags[4]) {
				composer.flushAll();
			}
			AppState.prefs.addCount((short) 106);
			AppState.editor.setPopupHandler((byte) 2);
			AppState.editor.show(service.keyboardView);
			service.candView.invalidate();
			if (AppState.prefs != null)
				AppState.prefs.setFlag(1712, true);
			break;
		case 36:
			handleDelete();
			break;
		case 37:
			this.selecting = false;
			handleEditKey(action);
			break;
		// Space reaches the editor as " " only when handleSpecialKey() did not consume it.
		case 38:
			if (!handleSpecialKey(action)) {
				this.selecting = false;
				commitString(" ");
			}
			break;
		// Enter sends KEYCODE_ENTER (66) for editor action 0 or 1, and otherwise performs the
		// field's editor action. inputFlags outside 0–255 count as 0.
		case 39:
			if (!handleSpecialKey(action)) {
				cancelComposing();
				this.selecting = false;
				int edAction = service.inputFlags;
				if ((AppState.prefs.getFlag(1815))
						&& (AppState.wordFrequencyCache != null)
						&& ((edAction & 0xFF) == 2)) {
					AppState.wordFrequencyCache.bumpCount((byte) 6, AppState.userDataDir);
				}
				switch ((edAction < 0) || (edAction > 255) ? 0 : edAction) {
				case 0:
				case 1:
					service.sendDownUpKeyEvents(66);
					if ((AppState.prefs.getFlag(1813))
							&& (ImeService_EPD.diyEmojiSync != null))
						ImeService_EPD.diyEmojiSync.onKeyStat(10, 0, 0);
					break;
				default:
					inputConn.performEditorAction(service.inputFlags);
					break;
				}
			}
			break;
		case 40:
			this.selecting = false;
			handleSpecialKey(action);
			break;
		// Sends KEYCODE_TAB (61); handleSpecialKey() has no case for 41, so only the write pad can
		// claim it.
		case 41:
			if (!handleSpecialKey(action)) {
				this.selecting = false;
				service.sendDownUpKeyEvents(61);
				if ((AppState.prefs.getFlag(1813))
						&& (ImeService_EPD.diyEmojiSync != null))
					ImeService_EPD.diyEmojiSync.onKeyStat(9, 0, 0);
			}
			break;
		case 42:
		case 43:
		case 44:
		case 45:
			this.handleEditKey(action);
			break;
		// Paste, select all, and select-all-then-DEL go through the editor's context-menu actions.
		// The clear is wrapped in one batch edit so the editor applies both steps together.
		case 46:
			AppState.prefs.setFlag(2494, false);
			this.selecting = false;
			if (this.inputConn != null) {
				inputConn.performContextMenuAction(android.R.id.paste);
			}
			break;
		case 47:
			this.selecting = false;
			if (this.inputConn != null) {
				inputConn.performContextMenuAction(android.R.id.selectAll);
			}
			break;
		case 48:
			if (this.inputConn != null) {
				inputConn.beginBatchEdit();
				inputConn.performContextMenuAction(android.R.id.selectAll);
				this.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
				inputConn.endBatchEdit();
			}
			this.selecting = false;
			break;
		// Arrow actions first reset a softState 3 typed word. 51 and 52 step the inline input bar
		// instead when it is shown.
		case 49:
			if ((AppState.composingText != null) && (AppState.composingText.length() > 0)
					&& (this.inputMode.softState == 3)) {
				resetInput();
			}
			sendDpadKey(19);
			break;
		case 50:
			if ((AppState.composingText != null) && (AppState.composingText.length() > 0)
					&& (this.inputMode.softState == 3)) {
				resetInput();
			}
			sendDpadKey(20);
			break;
		case 51:
			if (isInputBarShown()) {
				this.symbolView.stepBack();
				break;
			}
			if ((AppState.composingText != null) && (AppState.composingText.length() > 0)
					&& (this.inputMode.softState == 3)) {
				resetInput();
			}
			sendDpadKey(21);
			break;
		case 52:
			if (isInputBarShown()) {
				this.symbolView.stepForward();
				break;
			}
			if ((AppState.composingText != null) && (AppState.composingText.length() > 0)
					&& (inputMode.softState == 3)) {
				resetInput();
			}
			sendDpadKey(22);
			break;
		case 54:
			resetInput();
			break;
		case 61:
			if (selecting) {
				this.selecting = false;
				break;
			}
			this.selecting = true;
			break;
		// Resets input and opens the system input method picker.
		case 62:
		case 63:
			resetInput();
			((InputMethodManager) service
					.getSystemService("input_method")).showInputMethodPicker();
			break;
		case 68:
		case 70:
			this.selecting = false;
			handleEditKey(action);
			break;
		// Records the time. With auto-up disabled it opens the experience screen and registers a
		// HandwriteCallback in ImeUserExperienceActivity.keyHandHost; otherwise it opens the voice
		// panel directly.
		case 72:
			lastOnlineMillis = System.currentTimeMillis();
			DeviceInfo.isOnline(service);
			if (AppState.isAutoUpDisabled()) {
				ImeIntentFactory.launchAction(service, (byte) 37, "1");
				ImeUserExperienceActivity.keyHandHost = new HandwriteCallback(this);
				break;
			}
			this.openPredictPanel();
			break;
		case 110:
			if ((service.candView != null) && (AppState.isKeepCand)) {
				service.candView.resetCandidates();
			}
			break;
		case 111:
			if ((service.candView != null)
					&& (service.candView.candidates != null)) {
				service.candView.candidates.toggle();
			}
			break;
		case 112:
			AppState.prefs.addCount((short) 104);
			AppState.prefs.addShort(2454);
			AppState.editor.setPopupHandler((byte) 9);
			this.service.candView.invalidate();
			if (AppState.netMode == 2)
				AppState.editor.show(this.service.candView);
			else {
				AppState.editor.show(this.service.keyboardView);
			}
			composer.flushAll();
			break;
		case 113:
			AppState.prefs.addCount((short) 110);
			ImeIntentFactory.launchAction(service, (byte) 43, null);
			break;
		case 116:
		case 118:
			if (!inputMode.hasPending()) {
				composer.flushAll();
			}
			inputMode.rememberMode();
			if ((action == 116) && (imeState.pendingKeyboard != 0)) {
				service.keyboardView.setPendingMode(imeState.pendingKeyboard);
				imeState.pendingKeyboard = 0;
			}
			if (maybeAutoShift()) {
				inputMode.setCandidateState((byte) 1);
			}
			resetInput();
			imeState.dirty = true;
			break;
		// Needs sublist set; it hides the keyboard with inputMode.active on when the list has more
		// pages.
		case 117:
			if ((service.keyboardView.keyboard != null)
					&& (service.keyboardView.keyboard.candidateList != null)
					&& (sublist.hasMorePages())) {
				inputMode.active = true;
				service.hideSoft(true);
			}
			break;
		case 123:
			switch (AppState.netMode) {
			case 1:
				service.popupView.selectMode();
				break;
			case 2:
				composer.loadSymbolChoices();
				service.candView.resetCandidates();
				service.candView.setMode((byte) 1, true);
				break;
			default:
				break;
			}
			break;
		// Releases candidate bitmaps before reloading the skin, then saves prefs.
		case 124:
			CandidateView.releaseBitmaps();
			service.reloadSkin(false);
			AppState.prefs.save(true);
			break;
		case 125:
			AppState.prefs.addCount((short) 332);
			DeviceInfo.isOnline(service);
			if (AppState.isAutoUpDisabled()) {
				ImeIntentFactory.launchAction(service, (byte) 37, "23");
				ImeUserExperienceActivity.keyHandHost = new MenuCallback(this);
				break;
			}
			ImeIntentFactory.launchAction(service, (byte) 42, null);
			break;
		// Search. With the search activity in front, the whole text goes to it (flag 21 and text
		// present), or a toast is shown. In a browser field with text and flag 21 or 46 the action
		// becomes enter (39). Otherwise the selected text is searched.
		case 126: {
			ExtractedText text = inputConn.getExtractedText(
					new ExtractedTextRequest(), 0);
			if ((text != null) && (text.text != null)) {
				str = text.text.toString();
			}
			if (ImeSearchActivity.isForeGround(AppState.imeService
					.getApplicationContext())) {
				if ((str != null) && (str.length() > 0) && (AppState.configFlags[21])) {
					ImeIntentFactory.launchAction(service, (byte) 48, str);
					break;
				}
				Toast.makeText(
						AppState.imeService,
						AppState.imeService.getResources().getString(
								R.string.flaunch_search_isforeground),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if ((str != null) && (str.length() > 0)
					&& ((AppState.configFlags[21]) || (AppState.configFlags[46]))
					&& (AppState.wordFrequencyCache.isBrowser(AppState.userDataDir))) {
				if (AppState.prefs != null) {
					AppState.prefs.addCount((short) 430);
				}
				dispatchAction(39);
				break;
			}
			if ((text != null) && (text.text != null)) {
				String tempStr = text.text.toString();
				// The selection ends may be reversed, so the smaller one is used first: start 7
				// and end 3 give substring(3, 7).
				if (text.selectionStart <= text.selectionEnd)
					str = tempStr.substring(text.selectionStart,
							text.selectionEnd);
				else
					str = tempStr.substring(text.selectionEnd,
							text.selectionStart);
			}
			ImeIntentFactory.launchAction(service, (byte) 48, str);
			if (AppState.prefs != null) {
				AppState.prefs.addCount((short) 384);
			}
			break;
		}
		case 127:
			ImeIntentFactory.launchAction(service, (byte) 50, null);
			break;
		default:
			break;
		}

		this.keyEvent.reset();
		AppState.initStage[1] = 0;
	}

	public final void selectChoice(int index) {
		choicePopup.setSelectionByX(index);
	}

	/**
	 * Edit actions on the extracted text. 37 deletes the char after the caret, or sends DEL for a
	 * selection. 68 and 70 search the selection with types 4 and 3, and 44 and 45 cut and copy a
	 * selection. 42 and 43 move to the start or end, or extend the selection there.
	 */
	public final void handleEditKey(int code) {
		if (inputConn != null) {
			ExtractedText ic = inputConn.getExtractedText(
					new ExtractedTextRequest(), 0);
			if (ic != null) {
				CharSequence str = ic.text;
				if (str != null)
					switch (code) {
					case 37:
						if (ic.selectionEnd == ic.selectionStart) {
							inputConn.deleteSurroundingText(0, 1);
						} else
							service.sendDownUpKeyEvents(67);
						break;
					case 70:
					case 68:
						int selStart = ic.selectionStart;
						int selEnd = ic.selectionEnd;
						CharSequence subStr = null;
						if (selStart == selEnd)
							subStr = "";
						else if (selStart > selEnd)
							subStr = str.subSequence(selEnd, selStart);
						else {
							subStr = str.subSequence(selStart, selEnd);
						}
						int searchType = code == 70 ? 3 : 4;
						ImeIntentFactory.launchAction(service,
								(byte) searchType, subStr.toString());
						break;
					case 44:
						if (ic.selectionEnd != ic.selectionStart) {
							this.selecting = false;
							inputConn
									.performContextMenuAction(android.R.id.cut);
						}
						break;
					case 45:
						if (ic.selectionEnd != ic.selectionStart) {
							inputConn
									.performContextMenuAction(android.R.id.copy);

							this.selecting = false;
						}
						break;
					case 42:
						if (str != null) {
							int start = 0;
							// In selection mode 42 selects from 0 to selectionEnd; otherwise the
							// caret goes to 0.
							int end = this.selecting ? ic.selectionEnd : 0;
							inputConn.setSelection(start, end);
						}
						break;
					case 43:
						if (str != null) {
							int end = str.length();
							// In selection mode 43 selects from selectionStart to the end;
							// otherwise the caret goes to the end.
							int start = this.selecting ? ic.selectionStart
									: end;
							inputConn.setSelection(start, end);
						}
					}
			}
		}
	}

	/**
	 * Dpad codes 19–23 go to the candidate view while composing with no panel open. In netMode 1
	 * with modeLocked they only finish a provisional char. True means consumed.
	 */
	public final boolean handleDpad(final int keyCode) {
		boolean retVal = false;
		switch (keyCode) {
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
			if ((AppState.composing) && (!inputMode.hasPending())) {
				service.candView.onKeyDown(keyCode, null);
				retVal = true;
			} else if ((AppState.netMode == 1) && (inputMode.modeLocked)) {
				cancelComposing();
				retVal = true;
			}
			break;
		default:
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Sets up the mode for a new field from its input type. Class 2–4 (number, phone, datetime in
	 * Android's InputType) forces mode 49. Variations 16, 32 and 128/144/224 set their field flag
	 * and drop shift. Everything else takes the orientation's default keyboard, with 1904 and 3840
	 * also setting layoutMode.
	 */
	public final void updateKeyboardMode(final int keyboardMode) {
		byte nextKb;
		// The keyboard and default mode come from pref data 164/166 in netMode 2, 156/158 in
		// portrait and 160/162 in landscape; toggleState comes from the matching enFind pref.
		if (AppState.netMode == 2) {
			inputMode.toggleState = (byte) (PrefConfig.enFindHard ? 1 : 0);
			inputMode.defaultMode = AppState.prefs.getData(166);
			nextKb = AppState.prefs.getData(164);
		} else if (AppState.isPortrait) {
			inputMode.toggleState = (byte) (PrefConfig.enFindPort ? 1 : 0);
			inputMode.defaultMode = AppState.prefs.getData(158);
			nextKb = AppState.prefs.getData(156);
		} else {
			inputMode.toggleState = (byte) (PrefConfig.enFindLand ? 1 : 0);
			inputMode.defaultMode = AppState.prefs.getData(162);
			nextKb = AppState.prefs.getData(160);
		}
		KeyMapper.detectActiveSlot(inputMode.currentMode);
		AppState.configFlags[3] = (inputMode.toggleState == 1);
		inputMode.pendingState = 0;
		// Field flags from the previous field are cleared before the switch sets the new ones.
		AppState.configFlags[46] = false;
		AppState.configFlags[40] = false;
		AppState.configFlags[43] = false;
		AppState.configFlags[28] = false;
		// The board's list may be edited (its F117 entry, a hold on an entry); the variations
		// below turn that off, among them the fields with fixed lists (address, e-mail, password).
		AppState.configFlags[41] = true;

		AppState.layoutMode = 0;
		AppState.mmEditMode = false;
		this.skipReset = false;
		switch (keyboardMode & 0xF) {
		case 2:
		case 3:
		case 4:
			inputMode.setMode((byte) 49);
			AppState.configFlags[43] = true;
			break;
		default: {
			// For example, keyboardMode 0x21 gives class 1 and variation 0x20, which is 32.
			int variation = keyboardMode & 0xFF0;
			switch (variation) {
			case 16:
				AppState.configFlags[46] = true;
				inputMode.setCandidateState((byte) 0);
				AppState.configFlags[41] = false;
				break;
			case 32:
				AppState.configFlags[40] = true;
				inputMode.setCandidateState((byte) 0);
				AppState.configFlags[41] = false;
				break;
			case 128:
			case 144:
			case 224:
				AppState.configFlags[28] = true;
				inputMode.setCandidateState((byte) 0);
				AppState.configFlags[41] = false;
				break;
			default:
				// nextKb 16 keeps the current mode and only settles shift; other values switch to
				// defaultMode.
				if (nextKb == 16) {
					if (maybeAutoShift())
						inputMode.setCandidateState((byte) 1);
					else {
						inputMode.setCandidateState((byte) 0);
					}
				} else {
					inputMode.setMode(inputMode.defaultMode);
				}
				this.skipReset = true;
				switch (variation) {
				case 1904:
					AppState.configFlags[41] = false;
					AppState.layoutMode = 2;
					AppState.mmEditMode = true;
					break;
				case 3840:
					AppState.configFlags[41] = false;
					AppState.layoutMode = 1;
					break;
				default:
					break;
				}
				break;
			}
			// Fields with flag 28, and flag-40 fields on one device brand checked through
			// Build.BRAND, force toggleState 0.
			if ((!AppState.configFlags[28])
					&& ((!Build.BRAND.equals("Meizu")) || (!AppState.configFlags[40]))) {
				AppState.configFlags[3] = (inputMode.toggleState == 1);
				break;
			}
			inputMode.toggleState = 0;
			AppState.configFlags[3] = false;
			break;
		}
		}

		byte actualMode;
		// Group 48 lays out from lastMode (17 when nextKb is 16, else defaultMode) instead of
		// currentMode.
		if (inputMode.modeGroup == 48) {
			if (nextKb == 16)
				inputMode.lastMode = 17;
			else {
				inputMode.lastMode = inputMode.defaultMode;
			}
			actualMode = inputMode.lastMode;
		} else {
			actualMode = inputMode.currentMode;
		}
		inputMode.setLayoutFromCode(actualMode);
	}

	public final void sendKeyDown(int keyCode) {
		this.service.candView.onKeyDown(keyCode, null);
	}

	/**
	 * Finishes and resets an English composition (group 16, toggleState 1) when the caret
	 * collapses somewhere other than its end. selShift is the caret offset from the composing
	 * start. With composing "hello" at 10–15 and the caret at 12, selShift is 2, not 5, so the
	 * composition ends.
	 */
	public void onSelectionChanged(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd)
	{
		if ((inputMode != null) && (inputMode.modeGroup == 16) && (inputMode.toggleState == 1)
				&& (candidatesEnd != candidatesStart) && (composer != null)
				&& (candidatesEnd != newSelStart) && (newSelStart == newSelEnd)) {
			int selShift = newSelStart - candidatesStart;
			String composited = composer.getFullText(false);
			if ((selShift < 0) || ((composited != null) && (composited.length() > 0) && (selShift != composited.length()))) {
				finishComposing();
				resetInput();
			}
		}
	}

	/**
	 * Adds key, if any, to the composer, runs the lookup for findMode and refreshes the views. A
	 * null key reruns the lookup on the existing items. Mode 33 may request a network hint from
	 * SuggestFetcher, and mode 35 may auto-commit a single match.
	 */
	public final void startCandidate(KeyResult key, byte findMode)
	{
		boolean hintFailed = false;
		// Clearing autoCommit keeps continueInput() from adding its extra result for this lookup.
		AppState.autoCommit = false;
		this.composer.inputType = findMode;
		CandidateView.scrollOffset = 0;
		if (key != null) {
			endSublist(true);
			inputMode.softState = 1;
			AppState.candIndex = 0;
			switch (findMode) {
			case 2:
				AppState.candIndex = 0;
				break;
			case 4:
				if (PrefConfig.wbpy)
					this.composer.maxItems = 6;
				else {
					this.composer.maxItems = 4;
				}
				matchLen = 4;
				break;
			case 5:
				matchLen = 0;
				// Core match length, capped at 63, with 0 also taken as 63.
				matchLen = (byte) AppState.core.PlGetMatchLen();
				if (matchLen > 63)
					matchLen = 63;
				else if (matchLen == 0)
					matchLen = 63;
				composer.maxItems = matchLen;
				break;
			default:
				break;
			}
			boolean added;
			boolean committed;
			// Mode 35 with a full buffer, e.g. maxItems 4 and 4 items: the buffer is cleared, the
			// key added, and the current stringTable value committed.
			if ((inputMode.currentMode == 35) && (this.composer.resultCount > 0)
					&& (this.composer.itemCount() >= this.composer.maxItems)) {
				composer.reset();
				added = composer.addItem(key);
				commitString(AppState.stringTable.value);
				committed = true;
			} else {
				added = false;
				committed = false;
			}
			// The composer rejecting the key ends the call without a lookup.
			if (committed ? !added : !this.composer.addItem(key)) {
				return;
			}
		}

		this.composer.buildQueryBuffer(inputMode.currentMode);
		composingStr = this.composer.getTextFromItems();
		// A new query ends any association list.
		AppState.configFlags[9] = false;
		switch (inputMode.currentMode) {
		case 33:
			// The network hint needs all of the following: yunShuRu on, flags 14 and 5 clear,
			// keyEvent state bit 0x2 clear, a selected choice not starting with '英', and
			// checkNetwork() passing for the query length.
			if (PrefConfig.yunShuRu > 0) {
				if ((!AppState.configFlags[14])
						&& (!AppState.configFlags[5])
						&& (this.keyEvent != null)
						&& ((this.keyEvent.state & 0x2) == 0)
						&& ((AppState.candIndex <= 0)
								|| (composer.choices == null)
								|| (AppState.candIndex > composer.choices.length)
								|| (this.composer.choices[(AppState.candIndex - 1)].charAt(0) != '英'))
						&& (SuggestFetcher.checkNetwork(service, this.composer.queryLength))) {
					CoreString firstItem = new CoreString();
					synchronized (AppState.core) {
						AppState.core.PlGetStr(firstItem, 0, 0);
						if (firstItem.isAvailable()) {
							// length is how much of the query the top item covers. A positive
							// PlIsLongJP() blocks the hint, and isLevelAllowed() weighs the item
							// length against the uncovered rest.
							int length = AppState.core.PlMatchInfo(0)[1];
							int longjpLength = ((inputMode.layoutVariant == 2) && (!PrefConfig.shuangpin))
									? AppState.core.PlIsLongJP() : 0;
							if ((longjpLength <= 0)
									&& (SuggestFetcher.isLevelAllowed(firstItem.value.length(),
											this.composer.queryLength - length))) {
								if (pinyinHint == null) {
									pinyinHint = new SuggestFetcher(service.getBaseContext(), this);
								}
								String src;
								// The spelling sent comes from the key table for shuangpin and
								// layoutVariant 1, and from the raw query codes otherwise. Pending
								// input leaves src null.
								if (PrefConfig.shuangpin) {
									if (composer.countPendingInput() <= 0) {
										src = AppState.netMode == 2
												? composer.buildSpelling(service.keyboardView.keyboard.keys, true)
												: composer.buildSpelling(service.keyboardView.keyboard.keys, true);
									} else {
										src = null;
									}
								} else if (inputMode.layoutVariant == 1) {
									src = AppState.netMode == 2
											? this.composer.buildSpelling(this.service.keyboardView.keyboard.keys, false)
											: this.composer.buildSpelling(this.service.keyboardView.keyboard.keys, false);
								} else if (composer.countPendingInput() <= 0) {
									src = new String(composer.queryCodes, 0, composer.queryLength);
								} else {
									src = null;
								}

								// Up to 16 core strings are collected; slots past the last
								// available one stay null.
								String[] candidates = new String[16];
								for (int index = 0; index < 16; index++) {
									AppState.core.PlGetStr(firstItem, index, 0);
									if (!firstItem.isAvailable()) {
										break;
									}
									candidates[index] = firstItem.value;
								}

								pinyinHint.onQueryChanged(src, candidates);
							} else {
								hintFailed = true;
							}
						} else {
							hintFailed = true;
						}
					}
				} else {
					hintFailed = true;
				}
				if (hintFailed)
					cancelPinyinHint(true);
			}
			break;
		case 35:
			// Without variantMode, 'z' is shown as '*'.
			if (!AppState.variantMode)
				composingStr = composingStr.replace('z', '*');
			// Mode 35 auto-commit: once the code reaches matchLen with results and the first item
			// passes isBW_OldDef(), that item is committed when no second item is available. An
			// available second item leaves the list open.
			if ((AppState.configFlags[4]) && (composingStr.length() >= matchLen)
					&& (this.composer.resultCount > 0)) {
				CoreString cstr = new CoreString();
				AppState.core.PlGetStr(cstr, 0, 0);
				cstr.index = 0;
				if (cstr.isBW_OldDef()) {
					AppState.stringTable.copy(cstr);
					if (this.composer.resultCount > 1) {
						AppState.core.PlGetStr(cstr, 1, 0);
						if (!cstr.isAvailable()) {
							commitCandidate(AppState.stringTable);
							return;
						}
						break;
					}
					commitCandidate(AppState.stringTable);
					return;
				}
			}
			break;
		default:
			break;
		}

		// In netMode 1 the panel list or the keyboard's candidate text is refreshed. Group 16 in
		// toggleState 1 with a live composition in layoutVariant 2 gets resultCount 1 and
		// lookupSource 7 even when the core found nothing.
		if (AppState.netMode == 1) {
			if (inputMode.pendingState == 1) {
				if ((inputMode.currentMode == 33) && (AppState.candIndex == 0)) {
					service.popupView.resetCandidates();
				}
				if (service.popupView.isShowing())
					service.popupView.reloadList();
			} else if (inputMode.currentMode == 33) {
				this.service.keyboardView.setCandidateText(composingStr);
				if (AppState.candIndex == 0) {
					service.keyboardView.flushLists();
				}
			} else if ((inputMode.modeGroup == 16) && (inputMode.toggleState == 1)
					&& (AppState.configFlags[4]) && (inputMode.layoutVariant == 2)
					&& (this.composer.resultCount == 0)) {
				this.composer.resultCount = 1;
				AppState.lookupSource = 7;
			}
		}

		refreshCandidates();
		// Marks the key as changing the composition and requests an association query, which
		// processKeyEvent() holds back while needsUpdate is set.
		needsUpdate = true;
		needsCandUpdate = true;
	}

	/**
	 * Builds a GearAdjustmentView dialog for sound, vibration or font size, with the view as the
	 * confirm listener. Its window takes the visible view's token and type 1003
	 * (TYPE_APPLICATION_ATTACHED_DIALOG), since a service has no activity window to attach to.
	 */
	public final void showSettingDialog(ClickIndex index) {
		GearAdjustmentView view = new GearAdjustmentView(service);
		view.setupForClickType(index);
		AlertDialog.Builder builder = new AlertDialog.Builder(service);
		switch (index) {
		case CLICK_INDEX_SOUND:
			builder.setTitle(R.string.keywav);
			break;
		case CLICK_INDEX_VIBRATE:
			builder.setTitle(R.string.vibrate);
			break;
		case CLICK_INDEX_FONTSIZE:
			builder.setTitle(R.string.candsize);
			break;
		default:
			break;
		}

		builder.setView(view);
		builder.setPositiveButton(R.string.bt_confirm, view);
		settingDialog = builder.create();
		Window window = settingDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		if (AppState.netMode == 2)
			lp.token = service.candView.getWindowToken();
		else {
			lp.token = service.keyboardView.getWindowToken();
		}

		lp.type = 1003;
		window.setAttributes(lp);
		settingDialog.show();
	}

	/**
	 * Reruns the lookup after a commit. resultCount starts at 0, bRetry asks the composer to query
	 * key and keycode, and autoCommit adds one. Any result refreshes the lists and an open panel;
	 * none resets input.
	 */
	public final void continueInput(boolean bRetry, String key, int keycode, int[] matchInfo)
	{
		this.composer.resultCount = 0;
		if (bRetry) {
			this.composer.updateQuery(key, keycode, false);
		}
		if (AppState.autoCommit) {
			composer.resultCount += 1;
		}
		if (this.composer.resultCount > 0) {
			AppState.lookupSource = 1;
			refreshCandidates();
			if ((this.inputMode.pendingState == 1)
					&& (this.service.popupView.isShowing())) {
				this.service.popupView.reloadList();
			}
		} else {
			resetInput();
		}
	}

	/**
	 * Receives the char list for a held key after resetting live input and removing the hint. A
	 * non-null list pops it over the keyboard at full board width. Null closes the popup and
	 * commits the chosen string unless bAppend.
	 */
	public final void onChoice(char[] list, boolean bClose, boolean bAppend) {
		if ((composer.resultCount > 0) || (AppState.typedWord)) {
			resetInput();
		}
		if (imeState.hasHint) {
			choicePopup.setHintStr(null);
			choicePopup.dismiss();
		}

		this.curWordIndex = 0;
		if (imeState.popupReady) {
			choicePopup.setChars(list, bClose);
			if (list == null) {
				if ((this.candKey != null)
						&& (this.candKey.keyState >= 720945)
						&& (this.candKey.keyState <= 720950))
					AppState.logByte((byte) 8, (byte) 3,
							(byte) (this.candKey.keyState - 720945 + 240));
				if (!bAppend)
					commitString(choicePopup.getChosenStr());
				imeState.popupShown = false;
				choicePopup.dismiss();
			} else {
				if (this.candKey != null) {
					AppState.logByte((byte) 8, (byte) 3,
							(byte) this.candKey.keyState);
				}
				imeState.popupShown = true;
				choicePopup.popupWidth = AppState.boardW;
				choicePopup.showAt(service.keyboardView, 0, AppState.keyboardRect.top);
			}
		}
	}

	/**
	 * Cursor-move mode: every moveAdjustSize pixels the finger travels sideways move the editor
	 * cursor one character that way (dpad 21 left, 22 right).
	 */
	public final void moveCursor(int x) {
		// The first call only records the anchor.
		if (cursorMoveX < 0) {
			cursorMoveX = x;
			return;
		}
		// Each loop pass moves one char and moves the anchor by one step, keeping the remainder.
		// With step 20, anchor 100 and x 145, two rights are sent and the anchor ends at 140.
		int step = AppState.moveAdjustSize > 0 ? AppState.moveAdjustSize : 1;
		for (; x - cursorMoveX >= step; cursorMoveX += step) {
			sendDpadKey(22);
		}
		for (; cursorMoveX - x >= step; cursorMoveX -= step) {
			sendDpadKey(21);
		}
	}

	/**
	 * Ends a key press: the key's label, when there is a key, is committed; endMove leaves
	 * cursor-move mode, and refresh redraws the board.
	 */
	public final void commitKey(ElementData key, boolean endMove, boolean refresh) {
		if (key != null && key.label != null) {
			commitString(key.label);
		}
		if (endMove) {
			cursorMoveX = -1;
			imeState.cursorMoveMode = false;
		}
		if (refresh) {
			update();
		}
	}

	/**
	 * Common commit path. It finishes any provisional char, fetches the connection again, and
	 * sends str to the write pad or the editor, then updates counters and logs and clears list
	 * state. A null str skips the editor part but still resets keyEvent and the lists.
	 */
	public final void commitString(String str) {
		AppState.prefs.setFlag(2494, false);
		cancelComposing();
		this.selecting = false;
		if (str != null) {
			inputConn = service.getCurrentInputConnection();
			if (inputConn != null) {
				AppState.prefs.addByte(1908);
				CommitTracker.onCommit(str);
				// Texts of 1–8 chars are kept as lastEmoji for the next adjustEmojiRelation();
				// empty or longer texts clear it.
				if ((str.length() > 0) && (str.length() <= 8)) {
					AppState.lastEmoji = str;
				} else {
					AppState.lastEmoji = null;
				}

				// An open write pad takes the text. A write pad in flag 38 state is dismissed
				// before the text goes to the editor.
				if ((this.service.keyboardView.writePad != null)
						&& (AppState.configFlags[39])) {
					this.service.keyboardView.writePad.insertText(str, false);
				} else {
					if ((this.service.keyboardView.writePad != null)
							&& (AppState.configFlags[38])) {
						this.service.keyboardView.writePad.dismiss();
					}
					inputConn.commitText(str, 1);
				}

				AppState.logString((byte) 19, str);
				AppState.logCikuString((byte) 19, str);

				if (service.isFullscreenMode()) {
					finishComposing();
				}
				// Group 16 adds the committed length to pref value 222 (toggleState 0) or 220.
				if ((inputMode.modeGroup == 16)
						&& (AppState.prefs.getFlag(1815))) {
					if (inputMode.toggleState == 0)
						AppState.prefs.addValue((short) 222, str.length());
					else {
						AppState.prefs.addValue((short) 220, str.length());
					}
				}

				if ((ImeService_EPD.diyEmojiSync != null)
						&& (AppState.prefs.getFlag(1813))) {
					ImeService_EPD.diyEmojiSync.onTextStat(str, false);
				}
				if (!AppState.prefs.getFlag(2439))
					AppState.updateLaunchCount();
			}
		}
		keyEvent.reset();
		// netMode 1 outside panels and group 48: a list in a non-zero mode is emptied and a mode-0
		// list cleared, on the popup if it shows and on the keyboard otherwise.
		switch (AppState.netMode) {
		case 1:
			if ((inputMode.pendingState < 2) && (inputMode.modeGroup != 48)) {
				if (service.popupView.isShowing()) {
					if (service.popupView.sublist != null) {
						if (service.popupView.sublist.mode != 0) {
							service.popupView.setListItems(null);
							break;
						}
						service.popupView.clearCandidates();
					}
					break;
				}
				if (service.keyboardView.sublist != null) {
					if (service.keyboardView.sublist.mode != 0) {
						service.keyboardView.setListItems(null);
						break;
					}
					service.keyboardView.resetSublist();
				}
			}
			break;
		default:
			break;
		}

		// With layoutMode 0 and separators set, the commit is also looked up as a keyword.
		if ((AppState.layoutMode == 0) && (this.composer.separators != null))
			this.composer.lookupKeyword(str, false);
	}

	/**
	 * Stores a hint for update() to show; does nothing without choicePopup. At the key (hintAtKey)
	 * the position is the keyboard's slide point. Otherwise it is centred, with hintY = -((screenH
	 * - lastSoftH - popupHeight) >> 1). x then gets anchorX and minus half the popup width: boardW
	 * 720, width 100 and anchor 0 give 310.
	 */
	public final void setHint(String hint) {
		if (choicePopup != null) {
			this.hintPending = true;
			if (hint == null) {
				choicePopup.setHintStr(null);

				this.hintShown = false;
			} else {
				this.hintShown = true;

				// Removes a delayed choicePopup run that update() posted while no hint was shown.
				service.keyboardView.removeCallbacks(choicePopup);
				choicePopup.setHintStr(hint);
				if (imeState.hintAtKey) {
					this.hintX = service.keyboardView.keyboard.slideX;
					this.hintY = service.keyboardView.keyboard.slideY;
				} else {
					this.hintX = (AppState.boardW >> 1);
					this.hintY = (0 - (AppState.screenH
							- AppState.lastSoftH - choicePopup.popupHeight >> 1));
				}

				this.hintX += choicePopup.anchorX;
				this.hintX -= (choicePopup.popupWidth >> 1);
			}
		}
	}

	/** Adds text to what the next commitText() sends to the editor as one piece. */
	public final void appendText(String text) {
		if (text != null)
			pendingStr = (pendingStr == null) ? text : pendingStr + text;
	}

	/**
	 * Sends and clears the text gathered by appendText(); with nothing gathered, commitValue()
	 * gets null and does nothing.
	 */
	public final void commitText() {
		String text = pendingStr;
		pendingStr = null;
		commitValue(text);
	}

	/**
	 * A type-8 emoji loader commits through its own path on the current connection; everything
	 * else goes through commitWithPairing().
	 */
	public final void commitValue(String value) {
		if (value != null)
			if ((this.service != null)
					&& (EmojiLoader.getInstance() != null)
					&& (EmojiLoader.getInstance().getType() == 8))
				EmojiLoader.getInstance().commitText(value,
						this.service.getCurrentInputConnection());
			else
				commitWithPairing(value);
	}

	/**
	 * With trackSelection on, a selection or a caret moving backwards stops CommitTracker
	 * tracking.
	 */
	public void checkSelectionChange(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd)
	{
		if ((PrefConfig.trackSelection)
				&& ((newSelStart != newSelEnd) || (newSelStart < oldSelStart)))
			CommitTracker.setTracking(false);
	}

	/**
	 * Maps the mode to a findMode and runs startCandidate(): 33→1, 34→3, 35→4 (5 with
	 * variantMode), 38→10, 39→11. Other modes do nothing.
	 */
	public final void handleKeyClass(KeyResult key) {
		int matchType = 0;
		switch (inputMode.currentMode) {
		case 33:
			matchType = 1;
			break;
		case 34:
			matchType = 3;
			break;
		case 35:
			matchType = AppState.variantMode ? 5 : 4;
			break;
		case 38:
			matchType = 10;
			break;
		case 39:
			matchType = 11;
			break;
		default:
			break;
		}

		if (matchType > 0)
			startCandidate(key, (byte) matchType);
	}

	/**
	 * Reads the core's match info for keycode. With only set, it also resets touch tracking,
	 * appends the key to digitBuffer under pref 1822, and issues core commands 1 and 43. When the
	 * core had no results and the info has more than two entries, info[0] becomes the composer's
	 * pending length.
	 */
	public final int[] queryCandidates(int keycode, boolean only) {
		boolean consume = true;
		int[] result = null;

		if (only) {
			if ((this.service.keyboardView != null)
					&& (this.service.keyboardView.touchTracker != null)) {
				this.service.keyboardView.touchTracker.reset();
			}
			if ((AppState.prefs.getFlag(1822))
					&& (AppState.digitBuffer != null) && (keycode >= 0)) {
				AppState.digitBuffer.append(keycode);
			}
			if (AppState.core != null) {
				synchronized (AppState.core) {
					result = AppState.core.PlMatchInfo(keycode);
					if ((result == null) || (result.length < 2)
							|| (AppState.core.PlCount(0) > 0)) {
						consume = false;
					}
					// The commands run after the info and count are read, so result reflects the
					// state before them.
					AppState.core.PlQueryCmd(keycode, 1);
					AppState.core.PlQueryCmd(0, 43);
				}
			}
		} else if (AppState.core != null) {
			synchronized (AppState.core) {
				result = AppState.core.PlMatchInfo(keycode);
			}
		}

		if ((consume) && (this.composer != null) && (result != null)
				&& (result.length > 2))
			this.composer.setPendingLength(result[0]);
		return result;
	}

	/**
	 * Commits a chosen candidate and sets up what follows. Flags pick the path: 8 custom, fast
	 * input, 4 emoji, direct search. Otherwise negative indexes mark special items, and ordinary
	 * items go by softState: 1–2 commit into the composer and continue the lookup, 3 commits a
	 * list word and may start an association lookup.
	 */
	public final void commitCandidate(CoreString item) {
		needsUpdate = true;
		AppState.initStage[5] = 0;
		AppState.initStage[6] = (byte) item.index;
		// Custom items go through commitCustom(); pref 224 counts their use inside an association
		// list.
		if (item.hasFlag((short) 8)) {
			if (AppState.configFlags[9]) {
				AppState.prefs.addCount((short) 224);
			}
			commitCustom(item);
			resetInput();
		} else if (item.isCsFastInput()) {
			if (AppState.prefs != null) {
				if (item.hasFlag((short) 16))
					AppState.prefs.addCount((short) 428);
				else if (item.hasFlag((short) 32))
					AppState.prefs.addCount((short) 424);
				else if (item.hasFlag((short) 64))
					AppState.prefs.addCount((short) 426);
			}
			commitString(item.value);
			resetInput();
		} else if (item.hasFlag((short) 4)) {
			if (AppState.configFlags[9])
				AppState.prefs.addCount((short) 224);
			AppState.prefs.addCount((short) 302);
			AppState.initStage[5] = 11;

			if ((AppState.configFlags[39]) && (service.keyboardView != null)
					&& (service.keyboardView.writePad != null))
				service.keyboardView.writePad.clear();
			AppState.initStage[5] = 11;
			// && binds first, so kind 3 is used in layoutMode 2 or when the service reports
			// mm-edit, and kind 1 otherwise.
			if ((AppState.layoutMode == 2) || (service != null)
					&& (service.isMmEdit()))
				item.value = EmojiLoader.getInstance().getText(item.index,
						(byte) 3);
			else {
				item.value = EmojiLoader.getInstance().getText(item.index,
						(byte) 1);
			}
			if ((AppState.configFlags[9]) && (AppState.typedWord))
				finishComposing();
			AppState.initStage[5] = 12;

			// Already composed text is committed ahead of the emoji.
			commitString(composer.committedText());
			AppState.initStage[5] = 13;

			if ((inputMode.modeGroup == 32) && (inputMode.currentMode == 33)
					&& (composer.countPendingInput() > 0)) {
				if (composer.committedText() != null)
					composer.setPendingLength(composer.committedText().length());
				composer.flushAll();
			}
			AppState.initStage[5] = 14;

			commitValue(item.value);
			resetInput();
			AppState.initStage[5] = 0;
		} else if (item.isCsZhiDa()) {
			// In a browser field the value is opened as a VIEW intent in the package named by
			// AppState.userDataDir. The intent carries the Uri-encoded value, the last 7 digits of
			// the current millisecond time and a Base64 cuid. Elsewhere the value goes to launch
			// action 48.
			if (AppState.wordFrequencyCache.isBrowser(AppState.userDataDir)) {
				AppState.imeService.hideSoft(true);
				String timeStr = System.currentTimeMillis() + "";
				timeStr = timeStr.length() >= 7 ? timeStr.substring(
						timeStr.length() - 7, timeStr.length()) : timeStr;
				String wdStr = "wd=" + Uri.encode(item.value);
				String tsStr = "&ts=" + timeStr;
				String cuidStr = "&cuid="
						+ Base64Encoder.B64Encode(
								CommonParam.getCUID(service), "UTF-8");
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri url = Uri.parse("http://direct.example/s?" + wdStr + tsStr
						+ "&ref_id=shurufa" + cuidStr);
				intent.setData(url);
				intent.setFlags(268435456);
				intent.addFlags(134217728);
				intent.setPackage(AppState.userDataDir);
				service.startActivity(intent);
				if (AppState.prefs != null)
					AppState.prefs.addCount((short) 484);
			} else {
				ImeIntentFactory.launchAction(service, (byte) 48, item.value);
				if (AppState.prefs != null)
					AppState.prefs.addCount((short) 486);
			}
		} else {
			String str;
			commit: switch (item.index) {
			// Index -20 commits the value and counts it as consumed pending input; flag 1
			// continues into an association list.
			case -20:
				commitString(item.value);
				composer.setPendingLength(item.value.length());
				AppState.autoCommit = item.hasFlag((short) 1);
				if (AppState.autoCommit) {
					this.composingStr = null;
					this.composer.reset();
					this.composer.setChoices(null);
					composer.inputType = 1;
					continueInput(false, item.value, 0, null);
				} else {
					resetInput();
				}

				if (inputMode.pendingState == 1)
					dispatchAction(4);
				break;
			// Index -19 is set as composing text and finished, landing in the editor as one piece.
			case -19:
				setComposing(item.value);
				finishComposing();
				resetInput();
				break;
			// Index -18 commits the composed text plus the value. Results of 1–8 chars are also
			// passed to PlAdjustCnWordbyUni() with the items' spelling.
			case -18:
				if (item.isAvailable()) {
					str = "";
					if (composer.committedText() != null) {
						str = "" + composer.committedText();
					}
					if (item.isAvailable()) {
						str = str + item.value;
					}

					if ((str.length() > 0) && (str.length() <= 8)) {
						String pinyinStr = composer.getTextFromItems();
						AppState.core.PlAdjustCnWordbyUni(str, pinyinStr, 0);
					}
					commitString(str);
					composer.flushIfNeeded(false);
					composer.queryAssociation();
					resetInput();
				}
				break;
			// Index -10 clears pending input and the write pad and closes the action dialog;
			// nothing is committed.
			case -10:
				if (composer.countPendingInput() > 0)
					composer.flushAll();
				if ((AppState.configFlags[39]) && (this.service.keyboardView != null)
						&& (this.service.keyboardView.writePad != null)) {
					this.service.keyboardView.writePad.clear();
				}
				this.service.candView.actionDialog.setTarget(null);
				this.service.candView.actionDialog.close();
				break;
			default: {
				AppState.initStage[5] = 1;
				// Multimedia items are copied first; pending input is then flushed and the copy
				// committed.
				if (item.isMultimedia()) {
					CoreString temp = new CoreString();
					temp.copy(item);
					if (composer.countPendingInput() > 0) {
						composer.flushAll();
					}
					this.service.candView.actionDialog.close();
					composer.commitMultimedia(temp);
					break;
				}
				AppState.initStage[5] = 3;
				str = item.value;
				// str must be non-empty from here on.
				char firstChar = str.charAt(0);
				if (item.index == -13) {
					this.service.keyboardView.setCandidateText(null);
					if (inputMode.pendingState == 1) {
						BoardTouchPanel.hotLetterDirty = true;
					}
					commitString(str);
					resetInput();
					composer.flushIfNeeded(false);
					composer.queryAssociation();
					break;
				}

				AppState.initStage[5] = 4;
				AppState.initStage[7] = inputMode.softState;
				AppState.initStage[6] = 0;
				// isCsXHY items are preceded by a full-width comma.
				if (item.isCsXHY()) {
					commitString(String.valueOf('，'));
				}
				switch (inputMode.softState) {
				case 1:
				case 2: {
					if (AppState.netMode == 1) {
						this.service.keyboardView.setCandidateText(null);
						if (inputMode.pendingState == 1) {
							BoardTouchPanel.hotLetterDirty = true;
						}
					}
					// Group 16: the word replaces the whole query.
					if (inputMode.modeGroup == 16) {
						composer.commitText(str, composer.queryLength);
						// commitPending from the completion path commits the full word at once and
						// ends input.
						if (this.commitPending) {
							String circleStr = composer.getFullText(false);
							composer.setEnWord(circleStr, false);
							composer.decayPending();
							commitString(circleStr);
							maybeAppendSpace(circleStr);
							AppState.logString((byte) 19, circleStr);
							AppState.logCikuString((byte) 19, circleStr);
							resetInput();
							break;
						}
						// Index -15 skips the core's select command and passes false to
						// setEnWord().
						boolean skipQuery = item.index == -15;
						if (!skipQuery) {
							synchronized (AppState.core) {
								AppState.core.PlQueryCmd(item.index, 1);
							}
						}
						String commitText = this.composer.committedText();
						commitString(commitText);
						maybeAppendSpace(commitText);
						AppState.autoCommit = item.hasFlag((short) 1);
						if (AppState.autoCommit) {
							this.composingStr = null;
							this.composer.reset();
							this.composer.setChoices(null);
							continueInput(false, str, 0, null);
						} else {
							resetInput();
						}
						this.composer.setEnWord(str, !skipQuery);
						break;
					}
					// info[0] is what the core consumed and info[1] the query length the item
					// covers.
					int[] info;
					synchronized (AppState.core) {
						info = AppState.core.PlMatchInfo(item.index);
					}

					// Phrases commit the composed text and the phrase, and continue as an
					// association list under flag 1.
					if (item.isPhrase()) {
						commitString(composer.committedText());
						commitString(str);
						if (item.hasFlag((short) 1)) {
							AppState.autoCommit = true;
							this.composingStr = null;
							this.composer.reset();
							this.composer.setChoices(null);
							composer.inputType = 1;
							continueInput(false, str, 0, null);
						} else {
							resetInput();
						}
						composer.flushIfNeeded(false);
						composer.queryAssociation();
						break commit;
					}

					if (item.isSymLX()) {
						composer.flushAll();
						commitString(str);
						resetInput();
						break commit;
					}

					// Inside an association list the word commits at once and the next lookup
					// starts from it.
					if (AppState.configFlags[9]) {
						commitString(str);
						composer.setPendingLength(info[0]);
						synchronized (AppState.core) {
							AppState.core.PlQueryCmd(item.index, 1);
						}
						AppState.autoCommit = item.hasFlag((short) 1);
						startWordInput(item.value, item.index, true, null);
						break;
					}
					// findMode 5 items cover the whole query.
					if (composer.inputType == 5) {
						info[1] = composer.queryLength;
					}
					composer.commitText(str, info[1]);
					composer.appendWordLengths(info);

					synchronized (AppState.core) {
						AppState.core.PlQueryCmd(item.index, 1);
					}

					// No encoded text left means the whole query is converted, so the composed
					// text starts an association lookup. Otherwise the lookup reruns on the rest.
					if (composer.getEncodedText() == null) {
						AppState.autoCommit = item.hasFlag((short) 1);
						if (this.inputMode.pendingState == 1)
							dispatchAction(4);
						composer.setPendingLength(composer.queryEncodedLength());
						String commitText = composer.committedText();
						if ((commitText != null) && (commitText.length() > 0))
							startWordInput(commitText, item.index, true, null);
						break;
					}
					this.composer.resultCount = 0;
					AppState.candIndex = 0;
					if (AppState.netMode == 1) {
						this.service.keyboardView.flushLists();
					}
					handleKeyClass(null);
					break;
				}
				// softState 3 (word list from class 0xC0000) ends typedWord. Outside an
				// association list, queryCandidates() also tells the core about the pick.
				case 3: {
					AppState.typedWord = false;

					int[] info = queryCandidates(item.index, !AppState.configFlags[9]);

					AppState.autoCommit = item.hasFlag((short) 1);
					// Inside an association list, symbol and ASCII-leading items just commit.
					// Other items continue only with py26ListFilter 2 and lookupSource 1.
					if (AppState.configFlags[9]) {
						if (item.isSymLX()) {
							composer.flushAll();
							commitString(str);
							resetInput();
						} else if ((firstChar > 0) && (firstChar < 128)) {
							commitString(str);
							resetInput();
						} else {
							commitString(str);
							if ((PrefConfig.py26ListFilter == 2)
									&& (AppState.lookupSource == 1)) {
								startWordInput(str, item.index, false, info);
							} else
								resetInput();
						}
					} else if (AppState.core != null) {
						// prefixText is committed in front once and then cleared.
						String append = AppState.prefixText != null ? AppState.prefixText : "";
						AppState.prefixText = null;
						commitString(append + str);
						if (AppState.autoCommit) {
							this.composingStr = null;
							this.composer.reset();
							this.composer.setChoices(null);
							composer.inputType = 1;
							startWordInput(str, item.index, false, info);
						} else if (PrefConfig.py26ListFilter > 0) {
							// With a list filter, a digit-leading item opens a nine-entry list
							// (lookupSource 3) as an association list. Other ASCII items end
							// input, and non-ASCII items start an association lookup.
							if ((firstChar > 0) && (firstChar < 128)) {
								if ((firstChar >= '0') && (firstChar <= '9')) {
									composer.resultCount = 9;
									AppState.lookupSource = 3;
									AppState.configFlags[9] = true;
									refreshCandidates();
								} else {
									resetInput();
								}
							} else
								startWordInput(str, item.index, false, info);
						} else {
							resetInput();
						}

						if (inputMode.pendingState == 1)
							dispatchAction(4);
					} else {
						resetInput();

						if (inputMode.pendingState == 1)
							dispatchAction(4);
					}
					if ((this.inputMode.pendingState == 1) && (!imeState.dirty))
						this.service.popupView.reloadList();
					break;
				}
				default:
					resetInput();
					break;
				}

				AppState.initStage[5] = 0;
				break;
			}
			}
		}
	}

	/**
	 * Ends the composing region in the write pad or the editor. The editor path also bumps the
	 * launch count until pref 2439 is set.
	 */
	public final void finishComposing() {
		AppState.prefs.setFlag(2494, false);
		if ((AppState.configFlags[39]) && (service != null)
				&& (service.keyboardView != null)
				&& (service.keyboardView.writePad != null)) {
			service.keyboardView.writePad.commitComposing();
		} else {
			if (inputConn != null) {
				inputConn.finishComposingText();
			}
			if (!AppState.prefs.getFlag(2439))
				AppState.updateLaunchCount();
		}
	}

	/**
	 * Recomputes the composing flags and pushes choices to the views. configFlags[4] is true when
	 * the composer has encoded or full text; flag 11 then marks whether commit text is ready and
	 * flag 10 is its inverse. AppState.composing is forced on while the candidate-only list shows
	 * and limited by imeState.popupReady. The editor's composing text or the inline bar is then
	 * updated.
	 */
	public final void refreshCandidates()
	{
		this.composer.refreshResult();
		AppState.configFlags[4] = (this.composer.getEncodedText() != null);
		if (!AppState.configFlags[4]) {
			AppState.configFlags[4] = (this.composer.getFullText(false).length() > 0);
		}
		if (AppState.configFlags[4]) {
			AppState.configFlags[11] = this.composer.fillCommitText(false);
			AppState.configFlags[10] = (!AppState.configFlags[11]);
			composer.changed = true;
			composer.composedText = this.composingStr;
			AppState.composing = true;
		} else {
			AppState.configFlags[10] = false;
			AppState.configFlags[11] = AppState.configFlags[39];
			composer.composedText = null;
			// Without text, results count as composing except for inputType 6, the panel search of
			// action 1.
			AppState.composing = ((this.composer.resultCount > 0) && (this.composer.inputType != 6));
		}

		if (AppState.composing == false) {
			if (AppState.candidateShown) {
				AppState.composing = true;
			} else if (inputMode.extraState > 0) {
				AppState.composing = AppState.typedWord;
			}
		}

		AppState.composing &= imeState.popupReady;
		switch (AppState.netMode) {
		case 1:
			if (inputMode.hasPending()) {
				if (this.service.popupView.isShowing())
					this.service.popupView.setListItems(this.composer.choices);
			} else {
				this.service.keyboardView.setListItems(this.composer.choices);
			}
			service.candView.setMode((byte) 2, true);
			break;
		case 2:
			if (AppState.candidateShown) {
				service.candView.setListItems(this.composer.choices);
				service.candView.setMode((byte) 2, true);
			} else if (AppState.hardkeyMode == 1) {
				service.candView.setListItems(this.composer.choices);
				if (sublist != null)
					sublist.setSelectedIndex(AppState.candIndex - 1);
				if (AppState.configFlags[4]) {
					int result = 0;
					if (composer.hasChoices()) {
						result = 1;
					} else if ((AppState.composing)) {
						result = 1;
					}

					if (result != 0) {
						if (EngineState.inputMode == 1)
							service.candView.setMode((byte) 1, true);
						else
							service.candView.setMode((byte) 3, true);
					} else {
						service.candView.setMode((byte) 0, true);
					}
				} else if (AppState.composing) {
					service.candView.setMode((byte) 3, true);
				} else {
					service.candView.setMode((byte) 0, true);
				}
			} else {
				service.candView
						.setListItems(null);
				service.candView
						.setMode((byte) 2, true);
			}
			break;
		}

		if ((!AppState.configFlags[4]) && (!AppState.composing)) {
			service.changeCandState(false);
		} else {
			service.changeCandState(true);
			if (this.inputMode.softState == 3) {
				if (AppState.typedWord) {
					setComposing(AppState.composingText);
				}

			} else if ((AppState.configFlags[4])) {
				if (imeState.useInputBar) {
					// Key state 0xF0004 (class 0xF0000, action 4) skips the input bar relayout.
					if (this.keyEvent.keyState != 983044) {
						if ((imeState.redrawFlags == 0)
								|| ((imeState.redrawFlags & 0x2) != 0))
							this.updateLayout();
					}
				} else {
					setComposing(this.composer.getFullText(false));
				}
			}
		}
		// Live composing outside group 48 and panels resets the cand view's candidates. Otherwise,
		// with a cycle key remembered and candKey.keyCode 0, cycleIdx is set to cycleCount and the
		// keyboard redrawn.
		if ((AppState.composing) && (inputMode.modeGroup != 48) && (!inputMode.hasPending())) {
			this.service.candView.resetCandidates();
		} else if ((inputMode.modeLocked) && (curWordIndex > 0)
				&& (candKey.keyCode == 0)) {
			cycleIdx = (byte) cycleCount;
			service.keyboardView.update();
		}
	}

	/**
	 * netMode 2 counts only the candidate back height; other modes add the last soft keyboard
	 * height.
	 */
	public final int getCandHeight() {
		return AppState.netMode == 2 ? AppState.candBackH
				: AppState.lastSoftH + AppState.candBackH;
	}

	/**
	 * View that popups attach to: the cand view in netMode 2, the keyboard view otherwise, null
	 * without a service.
	 */
	public final View getCandView() {
		return service != null ? AppState.netMode == 2 ? service.candView
				: service.keyboardView : null;
	}

	public final void hideInputBar() {
		if (symbolView != null)
			symbolView.dismissPopup();
		AppState.inputBarH = 0;
	}

	/**
	 * Outside an association list the composer first undoes its last edit. If handleSpecialKey(36)
	 * does not consume the key, DEL (67) goes to the editor and is reported with the caret under
	 * pref 1813.
	 */
	public final void handleDelete() {
		if (!AppState.configFlags[9]) {
			composer.undoLastEdit();
		}
		this.selecting = false;
		AppState.prefs.addByte(1910);
		if (!handleSpecialKey(36)) {
			if ((AppState.prefs.getFlag(1813))
					&& (ImeService_EPD.diyEmojiSync != null)) {
				ImeService_EPD.diyEmojiSync.onKeyStat(8, getCursorPos(), 0);
			}
			this.service.sendDownUpKeyEvents(67);
		}
	}

	public final void dismissSettings() {
		if ((settingDialog != null) && (settingDialog.isShowing()))
			settingDialog.dismiss();
	}

	/**
	 * 2 on the chat screen detected by isChatScreen(), 1 elsewhere.
	 */
	public final byte getSoftState() {
		byte state = 1;
		if (isChatScreen())
			state = 2;
		return state;
	}

	/**
	 * True only with chatEnabled, input type exactly 180289, none of the listed field flags, and a
	 * top task activity whose short class name equals a fixed name. getRunningTasks(1) looks only
	 * at the foreground task.
	 */
	public final boolean isChatScreen() {
		boolean is = false;
		if (!AppState.chatEnabled) {
			is = false;
		} else if (service.inputType != 180289) {
			is = false;
		} else if ((AppState.configFlags[46])
				|| (AppState.configFlags[28])
				|| (AppState.configFlags[40])
				|| (AppState.configFlags[21])
				|| (AppState.configFlags[23])
				|| (AppState.configFlags[17])) {
			is = false;
		} else {
			ActivityManager activityManager = (ActivityManager) service
					.getSystemService("activity");
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
			if ((runningTaskInfos != null)
					&& (runningTaskInfos.size() > 0)) {
				is = runningTaskInfos.get(0).topActivity
						.getShortClassName().equals(
								".ui.chatting.ChattingUI");
			} else
				is = false;
		}
		return is;
	}

	public final void dismissCandList() {
		if ((this.inputMode == null) || (this.service == null)
				|| (this.service.keyboardView == null)
				|| (this.inputMode.extraState != 4))
			return;
		this.service.keyboardView.resetSublist();
	}

	/**
	 * True when getCursorCapsMode() with TYPE_TEXT_FLAG_CAP_SENTENCES returns that flag, CAP_WORDS
	 * or CAP_CHARACTERS. The field must be of text class 1 or variation 3840, not in mode 49 and
	 * without action 3 (IME_ACTION_SEARCH). URI, e-mail, password and web e-mail/password
	 * variations are excluded.
	 */
	public final boolean canAutoCap() {
		boolean result = false;
		inputConn = this.service.getCurrentInputConnection();
		if (inputConn != null) {
			int cmode = inputConn.getCursorCapsMode(16384);
			switch (cmode) {
			case 16384:
			case 8192:
			case 4096:
				if (((this.service.inputType & 0xF) != 1)
						&& ((this.service.inputType & 0xFF0) != 3840)
						|| (inputMode.currentMode == 49)
						|| ((this.service.inputFlags & 0xFF) == 3)) {
					return result;
				}

				int kt = this.service.inputType & 0xFF0;
				switch (kt) {
				case 32:
				case 128:
				case 16:
				case 144:
				case 208:
				case 224:
					break;
				default:
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * With a panel open and showing, reloads and redraws it. Otherwise, with the popup ready, it
	 * refreshes the cand view and runs update() with refreshState 1.
	 */
	public final void refreshListState() {
		if (inputMode.hasPending()) {
			if (this.service.popupView.isShowing()) {
				this.service.popupView.reloadList();
				this.service.popupView.updateView();
				if (this.service.popupView.sublist != null)
					this.service.popupView.sublist.loadDrawables();
				this.service.popupView.postInvalidate();
			}
		} else if (imeState.popupReady) {
			service.candView.refreshCandidates();
			AppState.refreshState = 1;
			update();
		}
	}

	/**
	 * The tip stays created but becomes invisible and untouchable when the field has no text on
	 * either side of the caret.
	 */
	public void updateTip() {
		showTip();
		if (tipPopup != null && inputConn != null) {
			CharSequence before = inputConn.getTextBeforeCursor(1, 0);
			CharSequence after = inputConn.getTextAfterCursor(1, 0);
			if ((before != null && before.length() > 0)
					|| (after != null && after.length() > 0)) {
				tipPopup.setVisibility(View.VISIBLE);
				tipPopup.setTouchable(true);
			} else {
				tipPopup.setVisibility(View.INVISIBLE);
				tipPopup.setTouchable(false);
			}
		}
	}

	/**
	 * Sends the whole field text to launch action 49; returns false with no connection or no text.
	 */
	public boolean sendTextToSearch() {
		boolean bDone = false;
		if (inputConn != null) {
			if (AppState.prefs != null) {
				AppState.prefs.addCount((short) 386);
			}
			ExtractedText text = inputConn.getExtractedText(
					new ExtractedTextRequest(), 0);
			String query = null;
			if (text != null && text.text != null) {
				query = text.text.toString();
				ImeIntentFactory.launchAction(service, (byte) 49, query);
				bDone = true;
			}

		}
		return bDone;
	}

	/**
	 * Shows the inline bar except in netMode 1 with no keyboard height and the bar enabled.
	 */
	public final void updateLayout() {
		if ((AppState.netMode != 1) || (AppState.lastSoftH > 0)
				|| (!imeState.useInputBar)) {
			symbolView.showBar();
		}
	}

	/**
	 * Tears the composition down and returns the views to idle. The composer and flags are cleared
	 * before maybeAutoShift() re-checks shift. A word list is finished in the editor before
	 * sublistItems is dropped. An open panel closes through action 4 before candidateShown and
	 * softState are reset.
	 */
	public final void resetInput() {
		if ((this.service.keyboardView.writePad != null)
				&& (AppState.configFlags[38])
				&& (!AppState.configFlags[39])) {
			this.service.keyboardView.writePad.dismiss();
		}
		if (this.eventSink != null) {
			this.eventSink.resetTap();
		}
		composer.clearQueryBuffer();
		AppState.configFlags[4] = false;
		AppState.configFlags[10] = false;
		AppState.configFlags[11] = AppState.configFlags[39];
		// The editor's composing text is cleared only when it is shown there (no inline bar) and a
		// query existed.
		if ((imeState.useInputBar == false) && (this.composingStr != null)) {
			setComposing(null);
		}
		this.composingStr = null;
		this.composer.reset();
		this.composer.resultCount = 0;
		AppState.lookupSource = 0;
		cancelPinyinHint(true);
		if (imeState.popupReady) {
			service.candView.resetCandidates();
		}
		switch (AppState.netMode) {
		case 1:
			if (service.popupView.isShowing()) {
				service.popupView.setListItems(null);
			} else {
				this.service.keyboardView.setListItems(null);
			}
			service.candView.setMode((byte) 0, true);
			break;
		case 2:
			service.candView
					.setListItems(null);
			service.candView.setMode((byte) 0, true);
			break;
		}
		// Without auto shift, a set configFlags[1] is released (handleShiftStat in netMode 2);
		// with auto shift, state 1 is set again unless configFlags[2] is on.
		if (maybeAutoShift() == false) {
			if (AppState.configFlags[1]) {
				if (AppState.netMode == 2)
					service.handleShiftStat();
				else
					setShiftOff();
			}
			inputMode.commitInputState(this);
		} else if (!AppState.configFlags[2]) {
			inputMode.setCandidateState((byte) 1);
			if (AppState.netMode == 1) {
				imeState.dirty = true;
			}
		}
		service.changeCandState(false);
		// A word list's composing text is finished into the editor and reported to CommitTracker.
		if (AppState.sublistItems != null) {
			finishComposing();
			AppState.sublistItems = null;
			CommitTracker.onCommit(AppState.composingText);
		}
		if (AppState.typedWord) {
			clearSublist();
		}
		AppState.composingText = null;
		AppState.prefixText = null;
		AppState.typedWord = false;
		AppState.composing = false;
		this.pendingStr = null;
		this.commitPending = false;
		AppState.autoCommit = false;
		this.composer.lastQuery = null;
		this.composer.queryIndex = -1;
		this.composer.setChoices(null);
		AppState.stringTable.value = null;
		// Action 4 clears candidateShown before calling resetInput() again, so this recursion
		// stops after one level.
		switch (AppState.netMode) {
		case 1:
			this.service.keyboardView.setCandidateText(null);
			if (inputMode.hasPending()) {
				BoardTouchPanel.hotLetterDirty = true;
				dispatchAction(4);
			}
			break;
		case 2:
			if (AppState.candidateShown) {
				dispatchAction(4);
			}
			break;
		}

		AppState.candidateShown = false;
		AppState.configFlags[9] = false;
		this.inputMode.softState = 0;
		this.composer.refreshResult();
	}

	public final boolean isInputBarShown() {
		return (AppState.configFlags[45]) && (this.composer.inlineMode == true)
				&& (this.symbolView != null) && (this.symbolView.isPopupShowing() == true);
	}

	public final void handleClearKey() {
		this.selecting = false;
		handleSpecialKey(40);
	}

	/**
	 * Finishes a provisional char when compState is above 0. It forgets the multi-tap key, calls
	 * startRunner(-1) and drops shift.
	 */
	public final void cancelComposing() {
		if (this.compState > 0) {
			this.compState = 0;
			finishComposing();
			if (curWordIndex > 0) {
				curWordIndex = 0;
				cycleIdx = 0;
				this.cycleCount = 0;
			}
			service.startRunner(-1);
			if (AppState.configFlags[1]) {
				setShiftOff();
			}
		}
	}

	public final void resetCandIndex() {
		curWordIndex = 0;
		cycleIdx = 0;
	}

	/**
	 * On hide the popup closes. The inline bar stays only when enabled with a live composition,
	 * the bitmap cache is cleared and panel state reset.
	 */
	public final void onHide() {
		this.service.popupView.dismiss();
		if (this.symbolView != null) {
			if ((imeState.useInputBar) && (AppState.configFlags[4]))
				updateLayout();
			else {
				this.symbolView.hideBar();
			}
		}
		BitmapLruCache.clearCache();
		inputMode.pendingState = 0;
		imeState.redrawFlags = 0;
	}

	public final void clearHint() {
		imeState.popupShown = false;

		this.hintShown = false;
		if (choicePopup != null)
			this.choicePopup.dismiss();
	}

	/**
	 * Closes every dialog and popup this controller may have opened and clears the composer.
	 * AppState.editor is checked both before and after the others.
	 */
	public final void closeAll() {
		if ((AppState.editor != null)
				&& (AppState.editor.isShowing()))
			AppState.editor.dismiss();
		if (this.menuWindow != null) {
			this.menuWindow.close();
			menuWindow = null;
		}
		if (this.editor != null) {
			this.editor.close();
		}
		if ((this.settingDialog != null)
				&& (this.settingDialog.isShowing())) {
			this.settingDialog.dismiss();
			settingDialog = null;
		}
		if ((AppState.alertDialog != null) && (AppState.alertDialog.isShowing())) {
			AppState.alertDialog.dismiss();
		}
		if ((AppState.editor != null) && (AppState.editor.isShowing()))
			AppState.editor.dismiss();
		this.composer.reset();
		hideTip();
		dismissPart();
	}

	/**
	 * Only for a floating keyboard whose candidate painter has a positive offset.
	 */
	public final void dismissPart() {
		if ((AppState.imeService.keyboardView != null)
				&& (AppState.imeService.keyboardView.isFloating())
				&& (AppState.imeService.candView.candPainter.getOffset(true) > 0)
				&& (partPopup != null))
			partPopup.dismiss();
	}

	/**
	 * Picks the status icon from the mode; in mode 17 toggleState and flags 1/2 choose among six
	 * icons. netMode 1 shows none, and the service is called only when the icon changes.
	 */
	public final void updateStatusIcon() {
		if (AppState.netMode == 1)
			return;
		int newIcon = 0;
		switch (inputMode.currentMode) {
		case 17:
			if (inputMode.toggleState == 1) {
				if (AppState.configFlags[1]) {
					newIcon = R.drawable.imea2;
				} else if (AppState.configFlags[2])
					newIcon = R.drawable.imea3;
				else {
					newIcon = R.drawable.imea1;
				}
			} else if (AppState.configFlags[1]) {
				newIcon = R.drawable.imes2;
			} else if (AppState.configFlags[2])
				newIcon = R.drawable.imes3;
			else {
				newIcon = R.drawable.imes1;
			}

			break;
		case 38:
			newIcon = R.drawable.imezy;
			break;
		case 39:
			newIcon = R.drawable.imecj;
			break;
		case 34:
			newIcon = R.drawable.imebh;
			break;
		case 33:
			newIcon = R.drawable.imepy;
			break;
		case 35:
			if (AppState.variantMode)
				newIcon = R.drawable.imevar;
			else
				newIcon = R.drawable.imewb;
			break;
		default:
			newIcon = R.drawable.imesz;
		}

		if (newIcon == 0) {
			service.hideStatusIcon();
			statusIconId = 0;
		} else if (statusIconId != newIcon) {
			service.showStatusIcon(newIcon);
			statusIconId = newIcon;
		}
	}

	/** Loads the skins again once after a theme was applied (AppState.themeChanged). */
	public final void refreshSkin() {
		AppState.themeChanged = false;
		service.reloadSkin(false);
	}

	/**
	 * Clears candidate state; netMode 1 also marks the board dirty and calls startRunner(0).
	 */
	public final void setShiftOff() {
		inputMode.setCandidateState((byte) 0);
		if (AppState.netMode == 1) {
			imeState.dirty = true;
			service.startRunner(0);
		}
	}

	/**
	 * An open editor popup other than type 14 is dismissed and the keyboard stays. Otherwise,
	 * unless an update prompt of type 1 or 2 opens, live input is reset and the keyboard hidden.
	 */
	public final void onHideSoft() {
		int weakHide = 0;
		if ((AppState.editor != null)
				&& (AppState.editor.isShowing())) {
			if (AppState.editor.getType() != 14) {
				weakHide = 1;
			}
			AppState.editor.dismiss();
		}
		if ((weakHide == 0) && (!launchUpdatePrompt())) {
			if ((AppState.configFlags[4]) || (AppState.composing)) {
				resetInput();
			}
			this.service.hideSoft(true);
		}
	}

	public final void createSymbolView() {
		if (this.symbolView == null)
			this.symbolView = new CandidateBarView(service);
	}

	public final void hideSymbolView() {
		if (this.symbolView != null)
			this.symbolView.hideBar();
	}

	/**
	 * Marks the hint fetcher for refresh and posts it to the panel or keyboard view. The panel
	 * also records the low 24 bits of the current time as lastTouchTime.
	 */
	public final void postPinyinHint() {
		if (pinyinHint != null) {
			pinyinHint.refreshPending = true;
			if (this.inputMode.pendingState == 1) {
				this.service.popupView.post(pinyinHint);
				this.service.popupView.lastTouchTime = ((int) (System.currentTimeMillis() & 0xFFFFFF));
			} else {
				this.service.keyboardView.post(pinyinHint);
			}
		}
	}

	/**
	 * Opens the editor popup with handler 3 and casts its handler to VoiceBottomBar. That handler
	 * is told to exclude the candidate bar's keyboard slot rect, or null.
	 */
	public final void showPopup() {
		Rect extraRect = null;
		if ((!AppState.editor.isShowing())) {
			AppState.editor.setPopupHandler((byte) 3);

			if ((imeState.popupReady) && (service.keyboardView.candidateBar != null)) {
				extraRect = service.keyboardView.candidateBar.getKeyboardSlotRect();
			}
			((VoiceBottomBar) AppState.editor.popupHandler)
					.setExcludeRect(extraRect);

			AppState.editor.show(service.keyboardView);
		}
	}

	/**
	 * Commits a flag-8 item: any composed text goes first and pending input is flushed.
	 * emojiManager then gives the text for the value, index and AppState.userDataDir.
	 */
	public final void commitCustom(CoreString item) {
		if ((item == null) || (item.hasFlag((short) 8) == false)) {
			return;
		}
		if (composer.countPendingInput() > 0) {
			if (composer.committedText() != null) {
				commitString(this.composer.committedText());
				this.composer.setPendingLength(this.composer.committedText().length());
			}
			this.composer.flushAll();
		}
		if (AppState.emojiManager != null) {
			String str = AppState.emojiManager.getEmojiSubmitValue(item.value, item.index,
					AppState.userDataDir);
			AppState.prefs.addCount((short) 322);
			commitString(str);
		}

	}

	/**
	 * Clears typedWord before resetInput(), so resetInput() skips clearSublist(); the composing
	 * text is finished and the core's query command run afterwards.
	 */
	public final void endSublist(boolean bCloseAll) {
		if (AppState.typedWord) {
			AppState.typedWord = false;
			finishComposing();
			resetInput();
			AppState.runQueryCmd();
		}
	}

	/**
	 * Both key records are cleared; the multi-tap key is kept only in modeLocked without
	 * bClearSublist.
	 */
	public final void resetKeys(boolean bClearSublist) {
		if (candKey != null)
			candKey.reset();
		if (keyEvent != null) {
			keyEvent.reset();
		}
		if ((!inputMode.modeLocked) || (bClearSublist))
			curWordIndex = 0;
	}

	/**
	 * reset also zeroes AppState.hintTick.
	 */
	public final void cancelPinyinHint(boolean reset) {
		if (reset)
			AppState.hintTick = 0;
		if (pinyinHint != null)
			pinyinHint.reset();
	}

	public final void reset() {
		resetCandIndex();
		if (statusIconId != 0) {
			service.hideStatusIcon();
		}
		statusIconId = 0;
	}

	public final void setSublist(CandidateList list) {
		sublist = list;
		service.candView.setSublist(list);
	}

	/**
	 * Main refresh: sets imeState.mode 1, processes the pending key (netMode 1 previews candKey
	 * when there is none), then redraws. Without dirty or redraw bit 0x10 it updates the inline
	 * bar and the deferred hint; otherwise it clears 0x10 and calls startRunner(0).
	 */
	public final void update() {
		imeState.mode = 1;
		switch (AppState.netMode) {
		case 1:
			if (this.keyEvent.keyState == 0) {
				updateCandKey();
			} else {
				processKeyEvent();
			}
			if (this.service.popupView.isShowing()) {
				this.service.popupView.postInvalidate();
			} else {
				this.service.keyboardView.update();
			}
			break;
		case 2:
			if (this.keyEvent.keyState != 0) {
				processKeyEvent();
				updateStatusIcon();
			}
			break;
		}
		if (imeState.popupReady) {
			this.service.candView.update();
		} else if ((inputMode.hasPending())
				&& (imeState.kind == 2)) {
			this.service.candView.update();
		}
		if ((!imeState.dirty) && ((imeState.redrawFlags & 0x10) == 0)) {
			if (imeState.useInputBar) {
				if ((this.composer.changed) && (symbolView != null)
						&& (symbolView.isPopupShowing())
						&& (service.keyboardView.getWindowToken() != null)) {
					symbolView.invalidate();
				}
			} else if (symbolView != null) {
				symbolView.hideBar();
			}

			// A hint set by setHint() is shown at (hintX, hintY); a cleared hint posts choicePopup
			// to run after 127 ms.
			if (hintPending) {
				this.hintPending = false;

				if (this.hintShown)
					choicePopup.showAt(service.keyboardView, hintX, hintY);
				else
					service.keyboardView.postDelayed(choicePopup, 127L);
			}
		} else {
			imeState.redrawFlags &= ~0x10;
			service.startRunner(0);
		}
	}
}
