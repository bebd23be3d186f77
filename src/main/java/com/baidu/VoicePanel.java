/*
 * Runs a voice-input popup panel. It shows a status line, a microphone icon with a live volume
 * bar, Mandarin and Cantonese toggle halos, two buttons and an optional offline-recognition
 * prompt. The voice controller pushes state changes through setState, which sets voiceState, the
 * labels and statusText and then asks the editor to redraw. onDraw lazily builds and caches the
 * bitmaps and hit rectangles on first use, then paints in a fixed order. A touch-down records the
 * hit target in pressedRect with pressState 1. The matching touch-up sets pressState 2 and runs
 * handleRelease, which acts on the recorded target.
 */
package com.baidu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Handler;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.multimedia.MutiErrHandler;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImePluginStoreActivity;
import com.baidu.input_epd.R;

import java.io.IOException;

public final class VoicePanel extends BasePopupPanel {

	/**
	 * State codes kept in voiceState; their numeric values do not follow the flow, and PRELOOP (2)
	 * and STATIC (3) are the two listening states that isVoiceActive tests.
	 */
	private static final byte VOICE_MIC = 0;

	private static final byte VOICE_SPEAKING = 1;

	private static final byte VOICE_RETRYDONE = 4;

	public static final byte VOICE_SPEAKEND = 5;

	private static final byte VOICE_DONE = 6;

	private static final byte VOICE_INIT = 7;

	public static final byte VOICE_STATIC = 3;

	public static final byte VOICE_PRELOOP = 2;

	/**
	 * Upper bound of |rotateAngle| for the halo cross-fade; drawRotatingMic turns the ring by
	 * rotateAngle * 10 degrees, so 18 steps is a half turn and drawHalo's alpha reaches 255
	 * exactly at 18.
	 */
	private static final int ROTATE_TIMES = 18;

	/**
	 * Set on the first STATIC volume update so the panel redraws once, and cleared again by the
	 * MIC, PRELOOP, SPEAKEND and INIT states.
	 */
	public static boolean isInputting = false;

	/**
	 * When true, measureHeight takes the panel height from the keyboard view; canShow resets it to
	 * false.
	 */
	public static boolean useTopKeyHeight = false;

	private float textSize;

	private int buttonHeight;

	/**
	 * Baseline of the status text, 20 * selfScale plus half the text size below panelTop.
	 */
	private int textY;

	/**
	 * Vertical center shared by the mic icon, the halos and the offline prompt.
	 */
	private int centerY;

	private int bottomY;

	private String statusText;

	private String leftLabel;

	private String rightLabel;

	public boolean isAnimating = false;

	boolean isCantonese;

	private NinePatch buttonBackPatch;

	private NinePatch micBackPatch;

	private NinePatch buttonPressedPatch;

	private NinePatch dividerPatch;

	private Paint textPaint;

	private Paint bitmapPaint;

	/**
	 * Thirteen slots filled by loadBitmaps: 0 to 2 are the per-state mic icons, 4 the overlay
	 * drawn in micRect, 5 the spinner, 6 and 7 the unselected and selected halo, 8 the ring and 9
	 * its mirror, 10 and 11 the offline prompt images, 12 the help icon.
	 */
	Bitmap bitmaps[];

	/**
	 * Target recorded on touch-down; a language toggle is recorded as micRect, and a press on the
	 * status-line link is recorded as rightButtonRect.
	 */
	private Rect pressedRect;

	private Rect clipRect;

	private Rect leftButtonRect;

	private Rect rightButtonRect;

	private Rect mandarinHaloRect;

	private Rect mandarinHitRect;

	private Rect cantoneseHaloRect;

	private Rect cantoneseHitRect;

	private Rect switchTextRect;

	private Rect helpRect;

	private Rect offlinePromptRect;

	private Rect downloadRect;

	Rect micRect;

	private byte voiceState;

	/**
	 * 0 idle, 1 pressed (set by handlePress), 2 released (set by onTouchUp, cleared back to 0 on
	 * the next onDraw).
	 */
	private byte pressState;

	/**
	 * Cleared by error code -17; nothing in this class sets it back, so afterwards the MIC state
	 * offers confirm instead of retry.
	 */
	private boolean canRetry = true;

	/**
	 * Set only in portrait by loadConfig; in landscape it keeps its default of 0.
	 */
	private int horizontalMargin;

	private int panelTop;

	private int mHeight;

	private int mWidth;

	/**
	 * Set by releaseResources so that onDraw stops touching the recycled bitmaps.
	 */
	private boolean isRecycled = false;

	private int iconRadius;

	/**
	 * Set when finish is pressed while listening, so the next SPEAKEND dismisses the popup instead
	 * of showing the resume label.
	 */
	private boolean finishPending = false;

	/**
	 * Normalised volume in the range 0 to 1, set by setState(VOICE_STATIC, ...) and read by
	 * buildMicRect.
	 */
	private static float volumeLevel;

	/**
	 * Transform for the spinner bitmap; drawMic skips the spinner while this is null.
	 */
	Matrix iconMatrix;

	/**
	 * Guards startRotation so only one rotation thread runs; releaseResources clears it.
	 */
	boolean isRotating = false;

	/**
	 * Once true, the language toggle and ring are hidden, the help icon is shown and the redraw
	 * interval grows from 15 to 150 ms.
	 */
	public boolean isOfflineSwitching = false;

	/**
	 * Chosen by setState(VOICE_DONE, mode): 0 offers the plugin download, 1 and 2 offer a switch
	 * to offline recognition.
	 */
	private int offlineMode = 0;

	public static int lastErrorCode = 0;

	/**
	 * Inset of the ring from the mic edge, picked per resource folder in loadBitmaps and
	 * multiplied by getScale.
	 */
	private float ringOffset;

	private Matrix rotateMatrix;

	/**
	 * Rotation step count; each step is 10 degrees.
	 */
	int rotateAngle;

	Handler mHandler = new VoiceMessageHandler(this);

	public boolean showOfflinePrompt = false;

	public VoiceInputController voiceController;

	public VoicePanel(EditorPopup pop) {
		super(pop);

		// The shared error handler and message array are created only when no earlier panel has
		// set them.
		if (AppState.errorHandler == null) {
			AppState.errorHandler = new MutiErrHandler((byte) 1);
			AppState.errorHandler.init();
		}
		if (AppStrings.voiceMessages == null) {
			AppStrings.voiceMessages = imeService.getResources().getStringArray(
					R.array.VOICEMSG);
		}
		isCantonese = PrefConfig.cantoneseVoice;

		VoicePanel.volumeLevel = 0;
		arrowOffset = 4;
	}

	/**
	 * Checks targets in a fixed order: the left button (ignored in INIT), the right button, the
	 * language halos (only while listening and no rotation runs), the status-line link, then the
	 * offline prompt. Each hit sets pressState to 1 so onTouchUp will call handleRelease.
	 */
	private void handlePress(int x, int y) {
		if ((leftButtonRect != null) && leftButtonRect.contains(x, y)
				&& (voiceState != VoicePanel.VOICE_INIT)) {
			pressState = 1;
			pressedRect = leftButtonRect;
			editor.invalidate();
		} else if ((rightButtonRect != null) && rightButtonRect.contains(x, y)) {
			pressState = 1;
			pressedRect = rightButtonRect;
			editor.invalidate();
		} else if (!isRotating && isVoiceActive()) {
			// Only the halo of the language not currently selected counts as a toggle; tapping the
			// active one does nothing.
			if ((!isOfflineSwitching)
					&& ((!isCantonese)
							&& ((cantoneseHitRect != null) && cantoneseHitRect
									.contains(x, y))
							|| (isCantonese && (mandarinHitRect != null) && mandarinHitRect
									.contains(x, y)))) {
				pressState = 1;
				pressedRect = micRect;
				editor.invalidate();
			}
		} else if (statusText.equals(AppStrings.voiceMessages[4])
				&& (switchTextRect != null) && switchTextRect.contains(x, y)) {
			pressState = 1;
			pressedRect = rightButtonRect;
			editor.invalidate();
		} else if (showOfflinePrompt && offlinePromptRect.contains(x, y)) {
			pressState = 1;
			editor.invalidate();
		} else if (disabled) {
			return;
		}
	}

	/**
	 * The offline prompt is handled first and ends the method; otherwise the action depends on
	 * which rect was recorded on press and, for the left button, on the label text currently
	 * shown.
	 */
	private void handleRelease(int x, int y) {
		if (showOfflinePrompt && offlinePromptRect.contains(x, y)) {
			// Modes 1 and 2 both switch the engine and restart it; they differ only in the state
			// and message shown while the restart is pending.
			switch (offlineMode) {
			case 0:
				Intent intent = new Intent();
				intent.setClass(imeService, ImePluginStoreActivity.class);
				// The store activity is started from the input service rather than from an
				// activity, so it is given its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				imeService.hideSoft(true);
				imeService.startActivity(intent);
				break;
			case 1:
				showOfflinePrompt = false;
				isOfflineSwitching = true;
				setState(VOICE_SPEAKING, R.string.switching_to_offline);
				voiceController.stopSpeaking();
				if (voiceController.voiceEngine != null) {
					voiceController.voiceEngine.setRecognizerType(1);
				}
				// recognizing is cleared before the delayed restart so the controller starts a
				// fresh session.
				voiceController.recognizing = false;
				voiceController.restartAfterDelay(true);
				break;
			case 2:
				showOfflinePrompt = false;
				isOfflineSwitching = true;
				setState(VOICE_SPEAKEND, R.string.waiting);
				voiceController.stopSpeaking();
				if (voiceController.voiceEngine != null) {
					voiceController.voiceEngine.setRecognizerType(1);
				}
				voiceController.recognizing = false;
				voiceController.restartAfterDelay(true);
				break;
			default:
				break;
			}
			return;
		}

		// Labels are compared as localised strings, so each action always matches the label that
		// setState last chose.
		if ((leftButtonRect != null) && leftButtonRect.equals(pressedRect)) {
			finishPending = false;
			// Retry only acts in the MIC (error) state.
			if (leftLabel.equals(imeService.getString(R.string.bt_retry))) {
				if (voiceState == VOICE_MIC) {
					imeService.inputController.inputConn.finishComposingText();
					voiceController.restartAfterDelay(false);
				}
			} else if (leftLabel.equals(imeService
					.getString(R.string.bt_speak_resume))) {
				// Before resuming online it refreshes the network check; the result is discarded
				// and AppState.netStat is read instead. Resume goes ahead when netStat is
				// non-zero, an offline switch is already underway or Cantonese is on. Otherwise
				// the offline prompt is shown: mode 1 when the offline plugin is installed, mode 0
				// when it must be downloaded.
				if (VoiceInputController.voiceEnabled) {
					DeviceInfo.isOnline(imeService);
					if (AppState.netStat != 0 || (isOfflineSwitching)
							|| (PrefConfig.cantoneseVoice)) {
						if (voiceState == VOICE_SPEAKEND) {
							imeService.inputController.inputConn.finishComposingText();
							voiceController.restartAfterDelay(false);
						}
					} else {
						if (PluginManager.getInstance() != null
								&& PluginManager.getInstance()
										.getPluginByName(
												"com.baidu.input.plugin.kit.offlinevoicerec") != null) {
							setState(VOICE_DONE, 1);
						} else {
							setState(VOICE_DONE, 0);
						}
					}
				} else {
					if (voiceState == VOICE_SPEAKEND) {
						imeService.inputController.inputConn.finishComposingText();
						voiceController.restartAfterDelay(false);
					}
				}
			} else if (leftLabel.equals(imeService.getString(R.string.bt_confirm))) {
				editor.dismiss();
			} else if (leftLabel.equals(imeService
					.getString(R.string.bt_speak_finish))) {
				// stop speaking and finish
				if (voiceState == VOICE_STATIC) {
					finishPending = true;
				}
				voiceController.stopSpeaking();
			}

			editor.invalidate();
		} else if ((rightButtonRect != null) && rightButtonRect.equals(pressedRect)) {
			if (!AppState.isPortrait) {
				editor.dismiss();
			}

			if ((switchTextRect != null) && switchTextRect.contains(x, y)
					&& statusText.equals(AppStrings.voiceMessages[4])) {
				if (AppState.imeService != null) {
					AppState.imeService.hideSoft(true);
					AppState.imeService.registerDiyRec();
				}
				ImeIntentFactory.launchAction(imeService, (byte) 46, null);
			}
		} else if ((micRect != null) && micRect.equals(pressedRect) && isVoiceActive()
				&& (!isOfflineSwitching)) {
			voiceController.stopRecognition(false);
			setState(VOICE_STATIC, 0);
			startRotation();
		}
	}

	private final boolean isVoiceActive() {
		return ((voiceState == VoicePanel.VOICE_STATIC) || (voiceState == VoicePanel.VOICE_PRELOOP));
	}

	/**
	 * Records the code in lastErrorCode and maps it to an index into AppStrings.voiceMessages. For
	 * example, -4 gives 1 when netStat is 3 and 0 otherwise; -99 or lower gives 1; any unlisted
	 * code above that gives 0. Code -17 also disables retry.
	 */
	private int resolveStatusIndex(int code) {
		lastErrorCode = code;
		int index = 0;
		switch (code) {
		case -12:
		case -1:
			break;
		case -17:
			canRetry = false;
			break;
		case -2:
		case -3:
		case -5:
		case -13:
		case -14:
		case -15:
		case -19:
			index = 2;
			break;
		case -6:
		case -11:
		case -16:
		case -18:
		case 1:
		case 2:
		case -4:
			if (AppState.netStat != 3) {
				index = 0;
			} else {
				index = 1;
			}
			break;
		case -20:
			index = 3;
			break;

		case -22:
		case -21:
			index = 4;
			break;
		default:
			if (code <= -99) {
				index = 1;
			}
			break;
		}
		return index;
	}

	/**
	 * Builds the volume bar inside the mic icon. Each density bucket gives a top offset, bar
	 * height and half width in pixels of an icon that is 180, 148, 96 or 63 px tall, scaled to the
	 * real icon. At selfScale 2 with a 180 px icon, volume 0.5 gives gap 37 + 2 = 39, so top is
	 * centerY - 90 + 74 and bottom is centerY - 90 + 110. The bar grows upward as the volume
	 * rises; at volume 0 the gap is clamped to 75 and the bar is empty.
	 */
	private Rect buildMicRect(final int iconCenterY) {
		Rect mRect = new Rect();
		// Without the icon an empty rect is returned, so the nine-patch is drawn with zero size.
		if (bitmaps[1] == null) {
			return mRect;
		}
		float currentScale = 1;
		int params[] = new int[4];
		if (AppState.selfScale >= 2) {
			currentScale = (float) (bitmaps[1].getHeight() / 180.0f);
			params[0] = 35;
			params[1] = (int) (75 * (1.0f - volumeLevel));
			params[2] = 75;
			params[3] = 20;
		} else if (AppState.selfScale >= 1.5) {
			currentScale = (float) (bitmaps[1].getHeight() / 148.0f);
			params[0] = 32;
			params[1] = (int) (56 * (1.0f - volumeLevel));
			params[2] = 56;
			params[3] = 14;
		} else if (AppState.selfScale >= 1) {
			currentScale = (float) (bitmaps[1].getHeight() / 96.0f);
			params[0] = 19;
			params[1] = (int) (40 * (1.0f - volumeLevel));
			params[2] = 40;
			params[3] = 10;
		} else {
			currentScale = (float) (bitmaps[1].getHeight() / 63.0f);
			params[0] = 12;
			params[1] = (int) (28 * (1.0f - volumeLevel));
			params[2] = 28;
			params[3] = 8;
		}
		int gap = (int) (params[2] * (1.0f - volumeLevel))
				+ Math.round(AppState.selfScale);
		if (gap > params[2]) {
			gap = params[2];
		}
		mRect.top = (int) ((float) (iconCenterY - bitmaps[1]
				.getHeight() / 2) + (params[0] + gap) * currentScale);
		mRect.bottom = (int) ((iconCenterY - bitmaps[1].getHeight() / 2)
				+ (params[0] + params[2]) * currentScale);
		mRect.left = (int) ((float) (mWidth / 2) - (params[3] * currentScale))
				+ AppState.candL + horizontalMargin;
		mRect.right = (int) (((float) (mWidth / 2) + (params[3] * currentScale)))
				+ AppState.candL + horizontalMargin;
		return mRect;
	}

	/**
	 * Decodes voice1 to voice13 from the density folder in assets. Slot 9 is made by mirroring
	 * slot 8, so slot 8 must load first. Slot 3 in portrait is a blank square of width 2 *
	 * iconRadius. Slots 0 to 5 are rescaled by getScale. A missing file leaves its slot null.
	 */
	private final void loadBitmaps(final int height) {
		bitmaps = new Bitmap[13];

		Bitmap bitmap;
		String resPath = getResFolder();
		float scale = getScale();
		for (int i = 0; i < 13; i++) {
			try {
				if (i == 9 && bitmaps[8] != null) {
					// preScale also leaves rotateMatrix mirrored, but drawRotatingMic later
					// replaces it with setRotate.
					rotateMatrix.preScale(-1.0f, 1.0f);
					bitmap = Bitmap.createBitmap(bitmaps[8], 0, 0,
							bitmaps[8].getWidth(), bitmaps[8].getHeight(),
							rotateMatrix, false);
				} else if (i == 3 && AppState.isPortrait) {
					bitmap = Bitmap.createBitmap(iconRadius << 1,
							iconRadius << 1, Bitmap.Config.ARGB_8888);
				} else {
					bitmap = BitmapFactory.decodeStream(imeService.getAssets()
							.open(resPath + "voice" + (i + 1) + AppStrings.fileSuffixes[4]));
				}

				if (i < 0 || i > 5 || bitmap == null) {
					bitmaps[i] = bitmap;
				} else {
					bitmaps[i] = Bitmap.createScaledBitmap(bitmap,
							(int) (bitmap.getHeight() * scale),
							(int) (bitmap.getWidth() * scale), true);
				}
			} catch (IOException e) {
			}
		}

		// Folder-specific ring inset; for example "720/" with a scale of 1.0 gives 22 px.
		if (resPath.startsWith("1080")) {
			ringOffset = 30.0f * scale;
		} else if (resPath.startsWith("720")) {
			ringOffset = 22.0f * scale;
		} else if (resPath.startsWith("480")) {
			ringOffset = 18.0f * scale;
		} else if (resPath.startsWith("320")) {
			ringOffset = 12.0f * scale;
		} else if (resPath.startsWith("240")) {
			ringOffset = 8.0f * scale;
		}
	}

	private String getResPath(float scale) {
		// Picks the asset folder by scale bucket; for example 2.5 maps to "720/" and 0.8 to
		// "240/".
		String resPath = scale >= 3.0f ? "1080" : scale >= 2.0f ? "720"
				: scale >= 1.5f ? "480" : scale >= 1.0f ? "320" : "240";
		return resPath + "/";
	}

	private void computeSizes() {
		// At selfScale 2 this gives text size 36, a portrait button height of (int) 82.8 = 82 and
		// an icon radius of 25.
		textSize = AppState.selfScale * 18;
		buttonHeight = (int) (textSize * (AppState.isPortrait ? 2.3f : 2.1f));
		iconRadius = (int) (12.5f * AppState.selfScale);
	}

	/**
	 * Runs on every draw, but the rects are built only while null, so they keep the geometry of
	 * the first layout unless reset to null.
	 */
	private void layoutRects() {
		bottomY = panelTop + mHeight - buttonHeight;
		if (clipRect == null) {
			clipRect = new Rect(0, (panelTop + 10), AppState.screenW,
					AppState.screenH - offsetY);
		}

		textY = (int) (20 * AppState.selfScale + (textSize / 2.0f) + panelTop);
		centerY = (bottomY + textY) / 2;
		// In landscape the icon row is centred between the text and the panel bottom instead of
		// the top of the buttons.
		if (!AppState.isPortrait) {
			centerY = (mHeight + panelTop + textY) / 2;
		}

		if (bitmaps == null) {
			loadBitmaps(bottomY - textY);
		}

		if (micRect == null && bitmaps[4] != null) {
			final int _left = (mWidth - bitmaps[4].getWidth()) / 2
					+ AppState.candL + horizontalMargin;
			final int _right = (mWidth + bitmaps[4].getWidth()) / 2
					+ AppState.candL + horizontalMargin;
			final int _bottom = centerY + bitmaps[4].getHeight() / 2;
			final int _top = centerY - bitmaps[4].getHeight() / 2;
			micRect = new Rect(_left, _top, _right, _bottom);
		}

		// The Cantonese halo sits left of the mic and the Mandarin halo right of it, each 10 *
		// selfScale away. The hit rects extend a third of the halo size on each side, so a 60 px
		// halo gets a 100 px square target.
		if (bitmaps[7] != null && bitmaps[4] != null) {
			if (cantoneseHaloRect == null) {
				final int _width = bitmaps[7].getWidth();
				final int _height = bitmaps[7].getHeight();

				final int left = (int) (AppState.candL + horizontalMargin
						+ (mWidth - bitmaps[4].getWidth()) / 2
						- bitmaps[7].getWidth() - 10f * AppState.selfScale);
				final int top = centerY - bitmaps[7].getHeight() / 2;
				final int right = bitmaps[7].getWidth() + left;
				final int bottom = bitmaps[7].getHeight() + top;
				cantoneseHaloRect = new Rect(left, top, right, bottom);
				cantoneseHitRect = new Rect(left - _width / 3, top - _height
						/ 3, right + _width / 3, bottom + _height / 3);
			}
			if (mandarinHaloRect == null) {
				final int _width = bitmaps[7].getWidth();
				final int _height = bitmaps[7].getHeight();

				final int left = (int) (AppState.candL + horizontalMargin
						+ (mWidth + bitmaps[4].getWidth()) / 2 + 10f
						* AppState.selfScale);
				final int top = centerY - bitmaps[7].getHeight() / 2;
				final int right = bitmaps[7].getWidth() + left;
				final int bottom = bitmaps[7].getHeight() + top;
				mandarinHaloRect = new Rect(left, top, right, bottom);
				mandarinHitRect = new Rect(left - _width / 3, top - _height / 3,
						right + _width / 3, bottom + _height / 3);
			}
		}

		// The help icon goes below the mic in portrait and near the top right in landscape;
		// drawHelp may shift it up later.
		if (helpRect == null) {
			if (AppState.isPortrait) {
				final int left = (int) (AppState.candL + horizontalMargin + mWidth * 0.71);
				final int top = centerY + bitmaps[4].getHeight() / 2;
				final int right = bitmaps[12].getWidth() + left;
				final int bottom = bitmaps[12].getHeight() + top;
				helpRect = new Rect(left, top, right, bottom);
			} else {
				final int left = (int) (AppState.candL + horizontalMargin + mWidth * 0.83);
				final int top = (int) (panelTop + 10 * AppState.selfScale * 0.2 + bitmaps[12]
						.getHeight());
				final int right = bitmaps[12].getWidth() + left;
				final int bottom = bitmaps[12].getHeight() + top;
				helpRect = new Rect(left, top, right, bottom);
			}
		}

		if (offlinePromptRect == null) {
			final int left = (mWidth - bitmaps[11].getWidth()) / 2
					+ AppState.candL + horizontalMargin;
			final int right = (mWidth + bitmaps[11].getWidth()) / 2
					+ AppState.candL + horizontalMargin;
			final int bottom = centerY;
			final int top = centerY - bitmaps[11].getHeight();
			offlinePromptRect = new Rect(left, top, right, bottom);
		}

		// The download icon sits one and a half icon widths left of the prompt's left edge, with
		// three quarters of its height above centerY.
		if (downloadRect == null) {
			final int left = (mWidth - bitmaps[11].getWidth()) / 2
					+ AppState.candL + horizontalMargin - bitmaps[10].getWidth()
					* 3 / 2;
			final int right = bitmaps[10].getWidth() + left;
			final int bottom = centerY + bitmaps[10].getHeight() / 4;
			final int top = centerY - bitmaps[10].getHeight() * 3 / 4;
			downloadRect = new Rect(left, top, right, bottom);
		}

		updateBounds();
	}

	/**
	 * A Thread object is built on every call but started only when no rotation is running.
	 */
	private void startRotation() {
		Thread rotateThread = new Thread(new CantoneseToggleTask(this));
		if (!isRotating) {
			isRotating = true;
			rotateThread.start();
		}
	}

	/**
	 * Builds the button rects on first use. In portrait the left button spans the content width
	 * and the right button is an icon-sized square in the top-right corner. In landscape the two
	 * buttons sit at opposite edges. At selfScale 1.5 the pad is 12 and the widths are 195 and 39.
	 */
	private void drawButtons(final Canvas canvas) {
		int pad = (int) (8.0f * AppState.selfScale);
		int buttonRightWidth = (int) (130.0f * AppState.selfScale);
		int buttonLeftWidth = (int) (26.0f * AppState.selfScale);

		int bottom = (int) (mHeight + panelTop - 4.5f);
		if (!AppState.isPortrait) {
			bottom -= pad;
		}

		int top = bottom - buttonHeight;
		if (leftButtonRect == null) {
			int bl = 0, br = 0, bt = top, bb = bottom;
			if (AppState.isPortrait) {
				bl = contentRect.left;
				br = contentRect.right;
			} else {
				bl = buttonLeftWidth + contentRect.left;
				br = bl + buttonRightWidth;
				// If the landscape left button would reach the Cantonese halo, it is narrowed and
				// its margin becomes pad. The changed widths also size the right button when it is
				// built in the same call.
				if ((cantoneseHaloRect != null)
						&& br >= cantoneseHaloRect.left) {
					buttonRightWidth = cantoneseHaloRect.left - (pad << 1);
					buttonLeftWidth = pad;
					bl = buttonLeftWidth + contentRect.left;
					br = bl + buttonRightWidth;
				}
			}
			leftButtonRect = new Rect(bl, bt, br, bb);
		}

		if (rightButtonRect == null) {
			int rl = 0, rr = 0, rt = top, rb = bottom;

			if (AppState.isPortrait) {
				rl = (int) (mWidth - iconRadius * 2 - 12.0f * AppState.selfScale
						+ AppState.candL + horizontalMargin);
				rt = (int) (panelTop + 12.0f * AppState.selfScale);
				rr = rl + iconRadius * 2;
				rb = rt + iconRadius * 2;
			} else {
				rr = contentRect.right - buttonLeftWidth;
				rl = rr - buttonRightWidth;
			}
			rightButtonRect = new Rect(rl, rt, rr, rb);
		}

		// Portrait draws only a 2 px divider above the left button and shows a press by drawing
		// its label at half alpha.
		if (AppState.isPortrait) {
			Rect mRect = new Rect();
			mRect.left = leftButtonRect.left;
			mRect.right = leftButtonRect.right;
			mRect.top = leftButtonRect.top;
			mRect.bottom = leftButtonRect.top + 2;
			dividerPatch.draw(canvas, mRect);
		} else {
			if (pressState == 1 && pressedRect != null) {
				if (pressedRect.equals(leftButtonRect)) {
					buttonBackPatch.draw(canvas, rightButtonRect);
					buttonPressedPatch.draw(canvas, leftButtonRect);
				} else if (pressedRect.equals(rightButtonRect)) {
					buttonBackPatch.draw(canvas, leftButtonRect);
					buttonPressedPatch.draw(canvas, rightButtonRect);
				} else {
					buttonBackPatch.draw(canvas, leftButtonRect);
					buttonBackPatch.draw(canvas, rightButtonRect);
				}
			} else {
				buttonBackPatch.draw(canvas, leftButtonRect);
				buttonBackPatch.draw(canvas, rightButtonRect);
			}
		}

		textPaint.setTextSize(textSize);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Baseline that centres the text vertically: the button's centre plus half the font height
		// minus the font's bottom.
		int y = leftButtonRect.centerY()
				+ (int) ((fm.bottom - fm.top) / 2 - fm.bottom);
		if (AppState.isPortrait && pressState == 1 && pressedRect != null
				&& pressedRect.equals(leftButtonRect)) {
			textPaint.setAlpha(128);
		}
		canvas.drawText(leftLabel, leftButtonRect.centerX(), y, textPaint);
		textPaint.setAlpha(255);
		// Only landscape draws the right label; the portrait right button has no text here.
		if (!AppState.isPortrait) {
			canvas.drawText(rightLabel, rightButtonRect.centerX(), y, textPaint);
		}
	}

	/**
	 * Draws the volume bar in the listening states, then the icon for the state: 2 for MIC, 0 for
	 * SPEAKING and INIT, 1 for all others. The mic overlay or the spinner goes on top, and the
	 * halos follow unless an offline switch is running.
	 */
	private void drawMic(final Canvas canvas) {
		if (voiceState == VOICE_STATIC || voiceState == VOICE_PRELOOP) {
			Rect r = buildMicRect(centerY);
			micBackPatch.draw(canvas, r, null);
		}

		Bitmap iconBitmap = null;
		switch (voiceState) {
		case VOICE_MIC:
			iconBitmap = bitmaps[2];
			break;
		case VOICE_SPEAKING:
		case VOICE_INIT:
			iconBitmap = bitmaps[0];
			break;
		default:
			iconBitmap = bitmaps[1];
			break;
		}

		if (iconBitmap != null) {
			final int _left = (mWidth - iconBitmap.getWidth()) / 2
					+ AppState.candL + horizontalMargin;
			final int _right = (mWidth + iconBitmap.getWidth()) / 2
					+ AppState.candL + horizontalMargin;
			final int _bottom = centerY + iconBitmap.getHeight() / 2;
			final int _top = centerY - iconBitmap.getHeight() / 2;
			final Rect destRect = new Rect(_left, _top, _right, _bottom);
			canvas.drawBitmap(iconBitmap, null, destRect, bitmapPaint);
		}

		textPaint.setAlpha(255);
		if (isVoiceActive()) {
			if (bitmaps[4] != null) {
				canvas.drawBitmap(bitmaps[4], null, micRect, bitmapPaint);
			}
		} else if (voiceState == VOICE_RETRYDONE && isAnimating && iconMatrix != null
				&& bitmaps[5] != null) {
			canvas.save();
			canvas.translate(((mWidth - bitmaps[5].getWidth()) / 2)
					+ AppState.candL + horizontalMargin, centerY
					- (bitmaps[5].getHeight() / 2));
			canvas.drawBitmap(bitmaps[5], iconMatrix, null);
			canvas.restore();
		}

		if (!isOfflineSwitching
				&& (isVoiceActive() || voiceState == VoicePanel.VOICE_INIT || voiceState == VoicePanel.VOICE_SPEAKING)) {
			drawHalo(canvas);
		}
	}

	private void drawOfflinePrompt(final Canvas canvas) {
		canvas.drawBitmap(bitmaps[11], null, offlinePromptRect, null);
		canvas.drawBitmap(bitmaps[10], null, downloadRect, null);
		// The prompt text is drawn at two-thirds size, centred below the download icon; the normal
		// size is restored at the end.
		textPaint.setTextSize(textSize * 2f / 3f);
		switch (offlineMode) {
		case 0:
			canvas.drawText(imeService
					.getString(R.string.download_offline_voice), (mWidth >> 1)
					+ AppState.candL + horizontalMargin, downloadRect.bottom
					+ (int) (textSize * 1.5), textPaint);
			break;
		case 1:
			canvas.drawText(imeService
					.getString(R.string.switch_to_offline_voice), (mWidth >> 1)
					+ AppState.candL + horizontalMargin, downloadRect.bottom
					+ (int) (textSize * 1.5), textPaint);
			break;
		case 2:
			canvas.drawText(imeService
					.getString(R.string.switch_to_offline_voice2),
					(mWidth >> 1) + AppState.candL + horizontalMargin,
					downloadRect.bottom + (int) (textSize * 1.5), textPaint);
			break;
		default:
			break;
		}
		textPaint.setTextSize(textSize);
	}

	private void drawHelp(final Canvas canvas) {
		if (bitmaps[12] != null) {
			final Bitmap helpIcon = bitmaps[12];
			// Moves the help icon up until its bottom meets the left button's top; the offset
			// changes helpRect itself, so it stays moved.
			if ((leftButtonRect != null) && helpRect.bottom >= leftButtonRect.top) {
				final int off = leftButtonRect.top - helpRect.bottom;
				helpRect.offset(0, off);
			}
			canvas.drawBitmap(helpIcon, null, helpRect, null);
		}
	}

	/**
	 * Draws the ring on the active language's side of the mic. While rotating, the pivot works out
	 * to the mic centre in screen coordinates. For Mandarin the translate x is right - w/2 -
	 * ringOffset and the pivot x is -w/2 + w/2 + ringOffset, so the sum is micRect's centre x.
	 */
	private void drawRotatingMic(final Canvas canvas) {
		if ((micRect == null) || (bitmaps[9] == null) || (bitmaps[8] == null)) {
			return;
		}

		if (voiceState == VoicePanel.VOICE_INIT || isVoiceActive()) {
			final float orignX = bitmaps[9].getWidth() / 2f;
			final float orignY = bitmaps[9].getHeight() / 2f;
			final float top = micRect.top + micRect.height() / 2f - orignY;
			if (isRotating) {
				if (rotateMatrix != null) {
					final Paint paint = new Paint();
					paint.setAntiAlias(true);
					canvas.save();
					if (!isCantonese) {
						canvas.translate(micRect.right - orignX - ringOffset,
								top);
						rotateMatrix.setRotate(rotateAngle * 10, -(micRect
								.width() / 2f)
								+ orignX + ringOffset, orignY);
						canvas.drawBitmap(bitmaps[8], rotateMatrix, null);
					} else {
						canvas.translate(micRect.left - orignX + ringOffset,
								top);
						rotateMatrix.setRotate(rotateAngle * 10,
								micRect.width() / 2f + orignX - ringOffset,
								orignY);
						canvas.drawBitmap(bitmaps[9], rotateMatrix, null);
					}
					canvas.restore();
				}
			} else {
				if (isCantonese) {
					canvas.drawBitmap(bitmaps[9], micRect.left - orignX
							+ ringOffset, top, null);
				} else {
					canvas.drawBitmap(bitmaps[8], micRect.right - orignX
							- ringOffset, top, null);
				}
			}
		}
	}

	/**
	 * While rotating through steps 1 to 18, both halos use the selected bitmap and cross-fade with
	 * alpha = 255 * 10 * |angle| / 180; step 9 gives 127. Otherwise the selected language uses
	 * bitmap 7 and the other uses bitmap 6.
	 */
	private void drawHalo(final Canvas canvas) {
		if ((bitmaps[6] == null) || (bitmaps[7] == null)) {
			return;
		}

		Paint paint = new Paint();
		float absAngle = Math.abs(rotateAngle);
		int alpha = (int) (255f * 10f * absAngle / 180f);
		if (isCantonese) {
			if (absAngle > 0 && absAngle <= ROTATE_TIMES && isRotating) {
				paint.setAlpha(alpha);
				canvas.drawBitmap(bitmaps[7], null, mandarinHaloRect, paint);
				paint.setAlpha(255 - alpha);
				canvas.drawBitmap(bitmaps[7], null, cantoneseHaloRect, paint);
			} else {
				canvas.drawBitmap(bitmaps[6], null, mandarinHaloRect, paint);
				canvas.drawBitmap(bitmaps[7], null, cantoneseHaloRect, paint);
			}
		} else {
			if (absAngle > 0 && absAngle <= ROTATE_TIMES && isRotating) {
				paint.setAlpha(255 - alpha);
				canvas.drawBitmap(bitmaps[7], null, mandarinHaloRect, paint);
				paint.setAlpha(alpha);
				canvas.drawBitmap(bitmaps[7], null, cantoneseHaloRect, paint);
			} else {
				canvas.drawBitmap(bitmaps[7], null, mandarinHaloRect, paint);
				canvas.drawBitmap(bitmaps[6], null, cantoneseHaloRect, paint);
			}
		}

		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xffffffff);
		paint.setTextSize(12.0f * AppState.selfScale);
		paint.setAlpha(255);
		Paint.FontMetrics mFontMetrics = paint.getFontMetrics();
		// Both halo labels share the Mandarin halo's centre y, which works because both halos have
		// the same top.
		float y = (mFontMetrics.descent - mFontMetrics.ascent) / 2.0f
				- mFontMetrics.descent + mandarinHaloRect.exactCenterY();
		canvas.drawText(imeService.getString(R.string.multimedia_mandarin),
				mandarinHaloRect.exactCenterX(), y, paint);
		canvas
				.drawText(imeService
						.getString(R.string.multimedia_cantonese),
						cantoneseHaloRect.exactCenterX(), y, paint);
	}

	/**
	 * The meaning of stateString depends on the state: an error code for MIC, a string resource id
	 * for SPEAKING and RETRYDONE, a volume for STATIC and the offline mode for DONE.
	 */
	public void setState(byte state, int stateString) {
		voiceState = state;
		isAnimating = false;

		switch (state) {
		case VOICE_MIC:
			isInputting = false;
			if (AppState.errorHandler != null) {
				AppState.errorHandler.addCode(stateString);
			}
			// The error is logged with the shared handler before the message is chosen, and the
			// labels offer retry or confirm plus cancel.
			statusText = AppStrings.voiceMessages[resolveStatusIndex(stateString)];
			rightLabel = imeService.getString(R.string.bt_cancel);
			if (canRetry) {
				leftLabel = imeService.getString(R.string.bt_retry);
			} else {
				leftLabel = imeService.getString(R.string.bt_confirm);
			}
			voiceController.stopRecognition(false);
			break;
		case VOICE_SPEAKING:
			statusText = imeService.getString(stateString);
			break;
		case VOICE_PRELOOP:
			isInputting = false;
			volumeLevel = 0;
			if (isCantonese) {
				statusText = imeService
						.getString(R.string.multimedia_cantonese_ready);
			} else {
				statusText = imeService
						.getString(R.string.multimedia_mandarin_ready);
			}
			break;
		case VOICE_STATIC:
			statusText = imeService.getString(R.string.multimedia_inputting);
			// Log-scaled volume: 20 gives ln 20 of about 3.0, then 0.75 after dividing by 4.
			// Values from about 55 up reach 1 and are clamped.
			if (stateString <= 1) {
				volumeLevel = 0;
			} else {
				volumeLevel = (float) Math.log(stateString);
			}
			volumeLevel /= 4;
			if (volumeLevel > 1.0f) {
				volumeLevel = 1.0f;
			}
			if (!isInputting) {
				isInputting = true;
				editor.invalidate();
			}
			// volume updates skip the label reset and the redraw below
			return;
		case VOICE_RETRYDONE:
			statusText = imeService.getString(stateString);
			if (!isAnimating) {
				isAnimating = true;
				new SpinnerThread(this).start();
			}
			break;
		// A finish pressed while listening makes this end dismiss the popup at once, without a
		// redraw.
		case VOICE_SPEAKEND:
			isInputting = false;
			if (finishPending) {
				finishPending = false;
				editor.dismiss();
				return;
			}
			leftLabel = imeService.getString(R.string.bt_speak_resume);
			statusText = imeService.getString(R.string.multimedia_finished);
			voiceController.stopRecognition(false);
			break;
		case VOICE_DONE:
			// Always shows the -17 message, so entering this state also disables retry.
			statusText = AppStrings.voiceMessages[resolveStatusIndex(-17)];
			leftLabel = imeService.getString(R.string.bt_confirm);
			showOfflinePrompt = true;
			offlineMode = stateString;
			break;
		case VOICE_INIT:
			isInputting = false;
			break;
		default:
			break;
		}

		// Every state other than MIC, SPEAKEND and DONE resets the labels to finish and close.
		if (state != VOICE_MIC && state != VOICE_SPEAKEND && state != VOICE_DONE) {
			leftLabel = imeService.getString(R.string.bt_speak_finish);
			rightLabel = imeService.getString(R.string.bt_close);
		}
		editor.invalidate();
	}

	/**
	 * At selfScale 2 in portrait, topPad is 48 and the minimum height 340. An input of 600 becomes
	 * 591 and gives mHeight 543 with the arrow up. A reduced height between 340 and 387 gives 340
	 * with the arrow up; below 340 it gives 340 with the arrow down.
	 */
	@Override
	protected int measureHeight(int inputHeight) {
		int baseHeight = inputHeight;
		baseHeight = (int) (baseHeight - 4.5f * AppState.selfScale);
		int minPanelHeight;
		if (AppState.isPortrait) {
			if (AppState.miniMapMode > 0
					&& AppState.prefs.getFlag(70)
					&& AppState.imeService.imeSettings.currentMode != 37
					&& AppState.imeService.imeSettings.currentMode != 36) {
				baseHeight -= MiniMapLayout.getBottom();
			}

			int topPad = (int) (24.0f * AppState.selfScale);
			minPanelHeight = (int) (170.0f * AppState.selfScale);
			if (baseHeight < minPanelHeight + topPad) {
				if (baseHeight < minPanelHeight) {
					mHeight = minPanelHeight;
					arrowUp = false;
				} else {
					mHeight = minPanelHeight;
					arrowUp = true;
				}
			} else {
				mHeight = baseHeight - topPad;
				arrowUp = true;
			}
		} else {
			minPanelHeight = (int) (140.0f * AppState.selfScale);
			if (baseHeight < minPanelHeight) {
				mHeight = minPanelHeight;
				arrowUp = false;
			} else {
				mHeight = baseHeight;
				arrowUp = true;
			}
		}
		// Overrides the computed height with the keyboard view's key metric, never going below the
		// minimum height.
		if (useTopKeyHeight) {
			arrowUp = false;
			int keyHeight = imeService.keyboardView.getTop4BottomKey();
			if (keyHeight < minPanelHeight) {
				mHeight = minPanelHeight;
			} else {
				mHeight = keyHeight;
			}
		}
		mWidth = AppState.candR - AppState.candL - horizontalMargin * 2;
		return mHeight;
	}

	/**
	 * Returns the raw scale divided by its bucket base, snapped to 1 when the ratio is between 0.9
	 * and 1.25. For example, 2.5 / 2.25 = 1.11 becomes 1.0, 2.0 / 2.25 = 0.89 stays, and 4.0 / 3 =
	 * 1.33 stays.
	 */
	public final float checkScale(float rawScale) {
		float scale = ((rawScale >= 3.0f) ? 3.0f
				: ((rawScale >= 2.0f) ? 2.25f : ((rawScale >= 1.5f) ? 1.5f
						: ((rawScale >= 1.0f) ? 1.0f : 0.75f))));
		scale = rawScale / scale;
		if (scale > 0.9f && scale < 1.25f) {
			scale = 1.0f;
		}
		return scale;
	}

	@Override
	public boolean canShow() {
		useTopKeyHeight = false;
		// Two runnables are queued on the current thread's looper: a flag reset after 2 seconds
		// and a state update on the next pass.
		new Handler().postDelayed(new ClearFlagTask(this), 2000);
		new Handler().post(new ShowStateTask(this));
		if (PrefConfig.spaceVoice) {
			int i1 = imeService.keyboardView.keyboard != null ?
					imeService.keyboardView.keyboard.findKeyByCode(
					(byte) 2, 983078) : -1;
			// The first time this condition holds, a guide popup is shown instead of the panel and
			// false is returned. The preference flag is set in finally, so the guide is attempted
			// at most once even if showing it throws; in that case true is returned.
			if (AppState.guideEnabled && AppState.prefs != null
					&& !AppState.prefs.getFlag(1939)
					&& i1 != -1) {
				try {
					AppState.editor
							.setPopupHandler((byte) 18);
					AppState.editor.show(imeService.keyboardView);
				} catch (Exception e) {
					return true;
				} finally {
					AppState.prefs.setFlag(1939, true);
				}
				return false;
			}
		}
		return true;
	}

	@Override
	protected void loadConfig() {
		if (AppState.isPortrait) {
			horizontalMargin = (int) (16.0f * AppState.selfScale);
		}
		contentRect.left = AppState.candL + horizontalMargin;
		contentRect.right = AppState.candR - horizontalMargin;
	}

	@Override
	protected void loadResources() {
		leftLabel = imeService.getString(R.string.bt_speak_finish);
		rotateMatrix = new Matrix();

		Bitmap bitmap = BitmapFactory.decodeResource(
				imeService.getResources(), R.drawable.voice_mic_sound);
		micBackPatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);

		bitmap = BitmapFactory.decodeResource(imeService.getResources(),
				AppState.isPortrait ? R.drawable.voice_bottom_back_press
						: R.drawable.voice_bottom_btn_pressed);
		buttonPressedPatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(),
				null);

		bitmap = BitmapFactory.decodeResource(imeService.getResources(),
				AppState.isPortrait ? R.drawable.voice_bottom_back
						: R.drawable.voice_bottom_btn);
		buttonBackPatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(),
				null);

		bitmap = BitmapFactory.decodeResource(imeService.getResources(),
				R.drawable.voice_btn_devider);
		dividerPatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);

		// computeSizes must run before textPaint is configured, because the paint takes textSize
		// from it.
		computeSizes();
		textPaint = new Paint();
		textPaint.setColor(0xffffffff);
		textPaint.setTypeface(Typeface.SANS_SERIF);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);

		bitmapPaint = new Paint();
	}

	@Override
	protected void initBounds() {

	}

	/**
	 * Sets isRecycled before recycling, so onDraw stops drawing; the bitmap array stays allocated
	 * with every slot set to null.
	 */
	@Override
	protected final void releaseResources() {
		isRecycled = true;
		isRotating = false;

		if (bitmaps != null) {
			synchronized (bitmaps) {
				if (bitmaps != null) {
					for (int i = 0; i < 13; ++i) {
						if (bitmaps[i] != null) {
							bitmaps[i].recycle();
							bitmaps[i] = null;
						}
					}
				}
			}
		}

		buttonBackPatch = null;
		dividerPatch = null;
		buttonPressedPatch = null;
		micBackPatch = null;
		System.gc();
	}

	public float getScale() {
		if (AppState.miniMapMode > 0) {
			// In mini-map mode the smaller of selfScale and the mini-map scale is used, so both
			// the asset folder and the scale follow the smaller size.
			return checkScale(Math.min(AppState.selfScale, AppState.appScale
					* MiniMapLayout.getScaleRatio() / 100.0f));
		}
		return checkScale(AppState.selfScale);
	}

	public String getResFolder() {
		if (AppState.miniMapMode > 0) {
			return getResPath(Math.min(AppState.selfScale, AppState.appScale
					* MiniMapLayout.getScaleRatio() / 100.0f));
		}
		return getResPath(AppState.selfScale);
	}

	public byte getVoiceState() {
		return voiceState;
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		// Recomputed on every frame because offsetY can change between draws.
		panelTop = contentRect.top - offsetY;
		if (isRecycled == false) {
			layoutRects();
			// UNION widens the clip downward from just below panelTop to the screen bottom, so
			// content outside the base bounds can be drawn.
			canvas.clipRect(clipRect, Region.Op.UNION);

			if (arrowUp) {
				drawBackground(canvas);
			} else {
				Rect padding = new Rect();
				padding.set(contentRect);
				padding.top -= offsetY;
				padding.bottom -= offsetY;
				backgroundPatch.draw(canvas, padding);
			}

			// A release from the previous touch is cleared here, so this frame draws the buttons
			// unpressed.
			if (pressState == 2) {
				pressState = 0;
			}

			textPaint.setTextSize(textSize);
			// For message index 4, the text is shifted left by one text size and voiceMessages[5]
			// is drawn after it as an underlined blue link. switchTextRect is a two-text-size
			// square estimated from the character count, since the text is not measured.
			if (statusText.equals(AppStrings.voiceMessages[4])) {
				switchTextRect = new Rect();
				final int left = (mWidth >> 1)
						+ AppState.candL
						+ horizontalMargin
						+ (int) textSize * statusText.length() / 2 - (int) textSize;
				final int top = textY - (int) textSize;
				final int right = left + (int) textSize * 2;
				final int bottom = textY + (int) textSize * 2;
				switchTextRect.set(left, top, right, bottom);

				canvas.drawText(statusText,
						(mWidth >> 1) + AppState.candL + horizontalMargin
								- textSize, textY, textPaint);
				textPaint.setUnderlineText(true);
				textPaint.setColor(0xff33b5e5);
				final int singleBlock = (int) textSize * statusText.length() / 2
						+ (int) textSize;
				canvas
						.drawText(AppStrings.voiceMessages[5], singleBlock
								+ ((mWidth >> 1) + AppState.candL
										+ horizontalMargin - textSize), textY,
								textPaint);
				textPaint.setUnderlineText(false);
				textPaint.setColor(0xffffffff);
			} else {
				canvas.drawText(statusText, (mWidth >> 1) + AppState.candL
						+ horizontalMargin, textY, textPaint);
			}

			if (showOfflinePrompt) {
				drawOfflinePrompt(canvas);
			} else {
				drawMic(canvas);
			}
			drawButtons(canvas);
			if (isOfflineSwitching) {
				drawHelp(canvas);
			}

			// While listening, another frame is requested after 15 ms, or 150 ms during an offline
			// switch; this loop animates the volume bar and the halos.
			if ((voiceState == VoicePanel.VOICE_STATIC)
					|| (voiceState == VoicePanel.VOICE_PRELOOP)) {
				if (isOfflineSwitching) {
					editor.postInvalidateDelayed(150);
				} else {
					editor.postInvalidateDelayed(15);
				}
			}

			// The ring is drawn last, so it paints over everything else.
			if (!isOfflineSwitching) {
				drawRotatingMic(canvas);
			}
		}
	}

	@Override
	protected final void onTouchDown(final int posX, final int posY) {
		if ((boundsRect != null) && boundsRect.contains(posX, posY)) {
			editor.dismiss();
		} else {
			handlePress(posX, posY);
		}
	}

	@Override
	protected final void onTouchMove(final int posX, final int posY) {

	}

	@Override
	protected final void onTouchUp(final int posX, final int posY) {
		if ((boundsRect != null) && boundsRect.contains(posX, posY)) {
			editor.dismiss();
		} else if (this.contentRect.contains(posX, offsetY + posY) == false) {
			editor.dismiss();
		} else {
			// The release acts only when the matching touch-down hit a target.
			if (pressState == 1) {
				pressState = 2;
				handleRelease(posX, posY);
			}
		}
	}

}
