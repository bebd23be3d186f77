/*
 * Keeps recognized voice-input segments, each with its own candidate list, aligned with the editor
 * text, and lets the user pick a segment by placing the cursor inside it. Candidates arrive
 * through addCandidates, and scheduleRefresh later snapshots the editor text into lastText and
 * sets the ready flag. onSelectionUpdate either folds edits into the SegmentList through
 * onTextChanged or finds the segment under the cursor and shows its candidates. Selecting a
 * segment runs as a Handler-posted loop in run(), which moves the editor selection and checks it
 * against the range reported through setSelectionRange. A mismatch between the segments and the
 * editor text ends in clean().
 */
package com.baidu;

import android.os.Handler;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.voicerecognition.android.Candidate;

import java.util.ArrayList;
import java.util.List;

public class SelectionCorrector implements Runnable {
	private static final byte PHASE_REFRESH_STATUS = 0x01;
	private static final byte PHASE_ADJUST_SELECTION = 0x02;
	private static final byte SELECTION_MAX_RETRIES = 0x05;
	private Handler mHandler;
	/**
	 * Picks which job the next run() performs. Both jobs share this one Runnable, so the most
	 * recent scheduleRefresh or beginSelectionFix decides the job for every pending post.
	 */
	private byte phase;
	private ImeService_EPD imeService;
	private InputConnection inputConnection;
	/**
	 * Attempts left for the selection loop in run(); refilled to SELECTION_MAX_RETRIES on success,
	 * on giving up and in init().
	 */
	private byte retryCount;

	public SegmentList segments;
	private int candidateIndex;
	private boolean candidateWindowShown;
	private boolean selectionApplied;

	/**
	 * cursorPos is the cursor before the latest edit; segStart and segEnd bound the current
	 * segment relative to segments.startOffset, and are -1 when no segment is chosen.
	 */
	private int cursorPos, segStart, segEnd;

	/**
	 * Read by the candidate view. showCandidates points it at a segment's own item list, so the
	 * clear in clean() empties that list as well.
	 */
	public static List candidates = new ArrayList();

	/**
	 * Indices 2 and 3 hold the last selection start and end passed to setSelectionRange.
	 */
	private int[] selectionRange;
	private boolean deferredFlag;
	private boolean ready;

	public boolean selectionSyncing;

	/**
	 * Editor text snapshot. A length different from the current text makes onSelectionUpdate and
	 * tryCommitSelection drop all segments.
	 */
	private CharSequence lastText;

	public SelectionCorrector(ImeService_EPD targetEPD, InputConnection editor) {
		segments = new SegmentList();
		phase = 0;
		segStart = segEnd = -1;
		cursorPos = -1;
		ready = false;
		selectionApplied = false;
		imeService = targetEPD;
		inputConnection = editor;
		mHandler = new Handler();
		init();
	}

	private void setSegment(ItemHolder seg, int start, int end) {
		segStart = start;
		segEnd = end;
	}

	/**
	 * The arguments are the old selection start and length, then the new selection start and
	 * length. A non-empty new selection returns early and keeps the chosen segment.
	 */
	private void onTextChanged(String text, int start, int before, int start_n,
			int before_n) {
		int end = start + before;
		int end_n = start_n + before_n;

		boolean selectionAvailable = before_n != 0;
		boolean newTextAvailable = start != end;

		if(selectionAvailable || newTextAvailable) {
			if(selectionAvailable) {
				if(newTextAvailable) {
					commitWord(text.substring(start, end_n));
				}
				return;
			} else { // New text
				String newText = text.substring(start, end_n);
				// An empty replacement means the selected range was deleted.
				if(newText != null && newText.equals("")){
					removeText(end, start_n);
				} else {
					commitWord(newText);
				}
			}
		} else {
			// Both selections are collapsed. If the text grew, the characters from the old to the
			// new cursor were typed. Otherwise they were deleted: old cursor 15 and new cursor 13
			// removes the two characters at 13.
			if (lastText != null && lastText.length() < text.length()) {
				String newText = text.substring(start, start_n);
				commitWord(newText);
			} else {
				removeText(end, start_n);
			}
		}

		// After any edit the chosen segment is dropped, and cursorPos keeps the new cursor for the
		// next commitWord.
		resetSegment();
		candidateWindowShown = false;
		cursorPos = start_n;
	}

	/**
	 * The count is the old end minus the new cursor, and the position is taken relative to
	 * startOffset. syncWithEditor then discards everything if the result no longer matches the
	 * editor.
	 */
	private void removeText(int end, int start_n) {
		segments.deleteAt(end - start_n, start_n - segments.startOffset);
		syncWithEditor();
	}

	private void showCandidates(int segIndex) {
		ItemHolder seg = segments.getItem(segIndex);
		AppState.epdScreen = 0;
		candidates = seg.items;
		AppState.configFlags[9] = false;
		AppState.panelType = 9;
		imeService.keyboardView.update();
		AppState.inputStatus = 1;
		imeService.candView.update();
	}

	/**
	 * Returns a segment index only when the segment differs from the current one, its editor text
	 * still equals its first candidate word, and the selection loop has started; otherwise it
	 * returns -1. A segment covers offsets after seg.start up to seg.start + seg.end. With
	 * startOffset 10, start 3 and end 4, a cursor at 14 gives d 4, which is inside, and the method
	 * reads one character before the cursor and three after.
	 */
	private int findSegmentAt(final int selectionStart) {
		cursorPos = selectionStart;
		selectionApplied = false;

		int d = selectionStart - segments.startOffset;
		for (int i = 0; i < segments.size(); i++) {
			ItemHolder seg = segments.getItem(i);
			int segStart = seg.start;
			int segEnd = seg.start + seg.end;
			if (d > segStart && d <= segEnd) {
				// Try to apply current selection
				setSegment(seg, segStart, segEnd);
				if (candidateIndex == i) { // Current candidate window
					return -1;
				}
				candidateIndex = i;
				CharSequence after = inputConnection
						.getTextAfterCursor(segEnd - d, 0);

				String selectedWord = (String) inputConnection
						.getTextBeforeCursor(d - segStart, 0)
						+ (String) after;
				if (!((Candidate) seg.items.get(0)).getWord().equals(
						selectedWord)) {
					clean();
					return -1;
				}
				if (!candidateWindowShown) {
					if (!beginSelectionFix())
						return -1;
				}
				return i;
			}
		}
		// The cursor is outside every segment. If one was active, forget it and collapse the
		// selection at the cursor.
		if (candidateIndex < 0) {
			return -1;
		}
		resetSegment();
		inputConnection.setSelection(selectionStart, selectionStart);
		return -1;
	}

	/**
	 * d is the cursor before the edit, relative to the segments. Inside the text, the new
	 * characters go into the current segment, replace it if its selection was applied, or go
	 * beside it. An edit at d equal to the length leaves the segments untouched, and any other
	 * position clears them.
	 */
	private void commitWord(String newText) {
		int d = cursorPos - segments.startOffset;
		
		if (d > 0 && d < segments.length()) {
			if (newText != null && !"".equals(newText)) {
				if(d > segStart && d <= segEnd) {
					// Either we are actually in the segment
					if(!selectionApplied) {
						segments.insert(newText, d, true);
					} else {
						// Or there is a disagreement between current segment & selection range
						// But we are still showing the original segment
						segments.replaceText(newText, candidateIndex, segStart, segEnd);
					}
				} else {
					// Or we are just outside the segment
					segments.insert(newText, d, false);
				}
				syncWithEditor();
			}
		} else if (d != segments.length()) {
			clean();
		}
	}

	private void init() {
		selectionRange = new int[4];
		deferredFlag = false;
		selectionSyncing = false;
		candidateIndex = -1;
		retryCount = SELECTION_MAX_RETRIES;
	}

	private void syncWithEditor() {
		ExtractedText extractedText = inputConnection.getExtractedText(
				new ExtractedTextRequest(), 0);
		if (extractedText == null || extractedText.text == null) {
			clean();
			return;
		}
		String activeText = (String) extractedText.text.subSequence(segments.startOffset,
				segments.startOffset + segments.length());
		if (!segments.equalsText(activeText)) {
			clean();
		}
	}

	/**
	 * Collapses the cursor to the segment start first. Starting 100 ms later, run() widens the
	 * selection to the whole segment once the editor reports that start.
	 */
	private boolean beginSelectionFix() {
		selectionSyncing = true;
		inputConnection.setSelection(segStart + segments.startOffset, segStart
				+ segments.startOffset);
		phase = PHASE_ADJUST_SELECTION;
		mHandler.postDelayed(this, 100);
		selectionApplied = true;
		return true;
	}

	private void resetSegment() {
		segStart = segEnd = -1;
		candidateIndex = -1;
	}

	public void scheduleRefresh(boolean enabled) {
		deferredFlag = enabled;
		phase = PHASE_REFRESH_STATUS;
		mHandler.postDelayed(this, 500);
	}

	public void addCandidates(int start, int end, List candidates) {
		segments.addItem(start, end, candidates);
	}

	/**
	 * Records the selection the editor reports, for the checks in run(). Returns true when the
	 * selection is collapsed.
	 */
	public boolean setSelectionRange(int start, int end) {
		if (selectionRange != null) {
			selectionRange[2] = start;
			selectionRange[3] = end;
		}
		return start == end;
	}

	/**
	 * If the loop had moved the selection, put the cursor back at the segment end. Errors from the
	 * connection are ignored so the state is still cleared.
	 */
	public void clean() {
		if(selectionApplied) {
			try {
				inputConnection.setSelection(segEnd + segments.startOffset,
						segEnd +segments.startOffset);
			} catch(Exception e) {
				// Ignore
			}
		}
		lastText = null;
		segments.clear();
		candidates.clear();
		ready = false;
		resetSegment();
		selectionApplied = false;
	}

	/**
	 * candidateWindowShown is recomputed from AppState.editor on every update. If the segment text
	 * is no longer in the editor, the change is treated as an edit; otherwise the cursor position
	 * picks a segment.
	 */
	public void onSelectionUpdate(int oldSelStart, int oldSelEnd,
			int newSelStart, int newSelEnd) {
		if (!segments.matchesRanges(oldSelStart, oldSelEnd, newSelStart,
				newSelEnd)) {
			clean();
		} else {
			candidateWindowShown = false;
			if (AppState.editor != null && AppState.editor.isShowing() && AppState.editor.getType() == 2) {
				candidateWindowShown = true;
			}

			ExtractedText extractedText = inputConnection.getExtractedText(
					new ExtractedTextRequest(), 0);
			if (extractedText == null || extractedText.text == null) {
				clean();
				return;
			}
			String rawText = (String) extractedText.text;
			if (rawText != null) {
				if (!segments.containsText(rawText))
					onTextChanged(rawText, oldSelStart, oldSelEnd - oldSelStart,
							newSelStart, newSelEnd - newSelStart);
				else {
					// The segment text is unchanged but the total length differs, so text changed
					// elsewhere and the stored offsets may point at the wrong characters.
					if(lastText == null || lastText.length() != rawText.length()) {
						clean();
						return;
					}
					int segIndex = findSegmentAt(newSelStart);

					if (segIndex >= 0) {
						if (!candidateWindowShown) {
							imeService.candView.resetCandidates();
							showCandidates(segIndex);
						}
					} else {
						imeService.candView.resetCandidates();
					}
				}
			}
			lastText = rawText;
		}
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * candidateIndex is reset first so that findSegmentAt does not return -1 for the segment
	 * already active. Returns true only when candidates are shown.
	 */
	public boolean tryCommitSelection() {
		candidateWindowShown = false;
		candidateIndex = -1;
		ExtractedText extractedText = inputConnection.getExtractedText(
				new ExtractedTextRequest(), 0);
		if (extractedText == null || extractedText.text == null) {
			clean();
			return false;
		}
		String rawText = (String) extractedText.text;
		if (rawText == null 
				|| !segments.containsText(rawText)
				|| lastText == null
				|| lastText.length() != rawText.length()) {
			clean();
			return false;
		}
		
		int segIndex = findSegmentAt(extractedText.selectionStart);

		if (segIndex >= 0) {
			showCandidates(segIndex);
		} else {
			return false;
		}
		return true;

	}

	public boolean hasSelection() {
		return selectionRange != null
				&& selectionRange[2] != selectionRange[3] ? true : false;
	}

	/**
	 * Calling init() after clean() also refills the retry counter and zeroes selectionRange, so
	 * hasSelection() stays false until a new range arrives.
	 */
	public void restart() {
		clean();
		init();
	}

	@Override
	public void run() {
		// Runs 500 ms after scheduleRefresh and acts only when some segment has several
		// candidates. It then snapshots the editor text that later length checks compare against.
		if (phase == PHASE_REFRESH_STATUS) {
			if (!segments.hasMultipleCandidates()) {
				return;
			}
			if (isEnabled()) {
				ready = deferredFlag;
			} else {
				clean();
			}
			ExtractedText extractedText = inputConnection.getExtractedText(
					new ExtractedTextRequest(), 0);
			if (extractedText == null || extractedText.text == null) {
				clean();
				return;
			}
			lastText = extractedText.text;

		} else if (phase == PHASE_ADJUST_SELECTION) {
			// Give up after SELECTION_MAX_RETRIES tries, each 100 ms apart.
			if (retryCount <= 0) {
				retryCount = SELECTION_MAX_RETRIES;
				selectionSyncing = false;
				imeService.candView.resetCandidates();
				clean();
				return;
			}
			// Works in two steps. While the reported start is not the segment start, the cursor is
			// placed there again. Once it is, the whole segment is selected. The loop stops when
			// both ends match.
			if (selectionRange[2] != segStart + segments.startOffset) {
				--retryCount;
				inputConnection.setSelection(segStart + segments.startOffset,
						segStart + segments.startOffset);
				mHandler.postDelayed(this, 100);
				return;
			} else if (selectionRange[2] == segStart + segments.startOffset
					&& selectionRange[3] == segEnd + segments.startOffset) {
				retryCount = SELECTION_MAX_RETRIES;
				selectionSyncing = false;
				return;
			} else {
				--retryCount;
				inputConnection.setSelection(segStart + segments.startOffset,
						segEnd + segments.startOffset);
				mHandler.postDelayed(this, 100);
			}
		}
	}
}
