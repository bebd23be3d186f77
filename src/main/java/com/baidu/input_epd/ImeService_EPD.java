/*
 * Runs the keyboard as an InputMethodService. It ties the framework callbacks to shared static
 * state in AppState, PrefConfig and BoardSkin, and to the controller, views and candidate managers
 * built in onCreate and onInitializeInterface. Each session runs onStartInput, where
 * applyInputFlags turns the editor's type and options into AppState.configFlags and applies any
 * pending ciKuMode skin or key-map rebuild. onStartInputView then picks soft mode (netMode 1), and
 * resetSysState rebuilds the board; prepareHardkeyMode instead enters hardware-key mode (netMode
 * 2). The service is its own Runnable: startRunner posts run() on the handler, which applies
 * queued rebuilds or page reloads on the main thread. onWindowHidden, onFinishInput and
 * onUnbindInput tear the session down, save2Core persists the stores, and onDestroy ends the
 * process.
 */
package com.baidu.input_epd;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.baidu.EmojiLoader;
import com.baidu.EmojiManager;
import com.baidu.CharPickerView;
import com.baidu.PrefConfig;
import com.baidu.CandidateManager;
import com.baidu.CandidateBarView;
import com.baidu.InputController;
import com.baidu.ModeState;
import com.baidu.AtModeHelper;
import com.baidu.KeyMapper;
import com.baidu.PlaybackState;
import com.baidu.KeyHintController;
import com.baidu.WordFrequencyCache;
import com.baidu.PhraseStore;
import com.baidu.HandwritingRecorder;
import com.baidu.ActionLogger;
import com.baidu.RecordBuffer;
import com.baidu.CandidateList;
import com.baidu.CandidateView;
import com.baidu.EngineState;
import com.baidu.DirectKeyCandidateList;
import com.baidu.ScrollArrowPanel;
import com.baidu.KeyHandler;
import com.baidu.DirectKeyHandler;
import com.baidu.ModifierKeyHandler;
import com.baidu.InsertTextHelper;
import com.baidu.BoardTouchPanel;
import com.baidu.BoardView;
import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.ConfigUpdateHandler;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.BaseStationInfo;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.EventReceiver;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.KeySequence;
import com.baidu.input.pub.PrefStore;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.ZipLoader;
import com.baidu.input.theme.ThemeFileUtil;
import com.baidu.input.theme.ThemeList;
import com.baidu.CandidateView3;
import com.baidu.KeyMapBase;
import com.baidu.BoardSkin;
import com.baidu.KeyLayout;
import com.baidu.TaskManager;
import com.baidu.DialogHelper;
import com.baidu.NotificationCenter;
import com.baidu.CrashLogTask;
import com.baidu.MaintenanceTask;
import com.baidu.UpdateNotifyTask;
import com.baidu.sapi2.SapiCache;
import com.baidu.NetCheckTask;
import com.baidu.FontMetricsTask;
import com.baidu.BackgroundSyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ImeService_EPD extends InputMethodService implements Runnable {
	/**
	 * Written into AppState.stateCounter by run() when a list page reloads while the list popup is
	 * open.
	 */
	private static final int SEEK_RESET = -1;

	public static boolean started = false;
	/**
	 * Held statically and created in onCreate; most session methods call it without a null check,
	 * so it must exist before any input starts.
	 */
	public static CandidateManager inputCore = null;
	/**
	 * Created on a fresh onStartInput when pref flag 1813 is set, saved by save2Core and dropped
	 * in onDestroy.
	 */
	public static RecordBuffer diyEmojiSync = null;
	/** Counts kept while the process lives: cloudSuggestCount, cloud suggestions that came back. */
	public static final Stats stats = new Stats();
	/**
	 * Copied from EditorInfo.fieldId by applyInputFlags and passed back to it when a hardware key
	 * forces a re-apply in onKeyDown.
	 */
	public int fieldId = 0;
	/**
	 * Holds imeOptions as reduced by applyInputFlags: either the low action byte, or only the
	 * option bits above it when the action is ignored.
	 */
	public int inputFlags = 0;
	/**
	 * Raw EditorInfo.inputType of the current editor; onKeyDown and onKeyUp pass keys straight
	 * through when it is exactly 2 (plain number) or 3 (plain phone).
	 */
	public int inputType;
	/**
	 * Recreated by every onInitializeInterface and installed as the input view, so references to
	 * an older BoardView go stale after a configuration change.
	 */
	public BoardView keyboardView = null;
	/**
	 * Candidates view, recreated alongside keyboardView; switchCandHandler decides which candidate
	 * bar drives it.
	 */
	public EngineState candView = null;
	/**
	 * List popup created once in onCreate; copyFirstWord and run() use it when
	 * imeSettings.pendingState marks a list as open.
	 */
	public CandidateView3 popupView = null;
	public ModeState imeSettings = null;
	public InputController inputController = null;
	public PlaybackState sessionState = null;
	public InsertTextHelper sessionTracker = null;
	/**
	 * Built by applyInputFlags when ciKuMode bit 1 is pending in hardware mode: DirectKeyHandler
	 * for hardkeyMode 1, ModifierKeyHandler otherwise. It stays null until then, and key routing
	 * checks for that.
	 */
	public KeyHandler hardkeyHandler = null;
	/** The composition bar over the candidates (inputController.symbolView once created). */
	public CandidateBarView composingView = null;
	/**
	 * showBackKeyHint spends one per toast, so this is the number of back-key hints still allowed.
	 */
	public byte backKeyCount = 0;
	/**
	 * Slots used here: 0 editor had inputType 0 when the mode was last picked, 1 a configuration
	 * change is pending, 2 portrait at the last rebuild, 3 first-init tasks still due, 5 inside
	 * onStartInputView, 6 a configuration change was handled, 7 the password state changed.
	 */
	public boolean[] stateFlags = new boolean[9];

	private Resources resources = null;
	private CandidateList sublistView = null;
	private CandidateView hardCandHandler = null;
	/**
	 * Snapshot of the configuration taken in onStartInput; onConfigurationChanged skips its work
	 * in hardware mode when the new configuration equals it.
	 */
	private Configuration lastConfig = null;
	/**
	 * Built from the hardware candidate layout in applyInputFlags and applied to sublistView by
	 * resetSysState in hardware mode.
	 */
	private KeyLayout keyMapState = null;
	/**
	 * Last target package checked by isHomeApp, so each package switch is examined only once.
	 */
	private String lastPackage = null;
	/**
	 * Package names of home activities; grows only, and becomes null when a query fails so the
	 * next check tries again.
	 */
	private ArrayList homePackages = null;
	/**
	 * Created in onStartInput and dropped in onFinishInput; while it is null startRunner does
	 * nothing.
	 */
	private Handler handler = null;
	private ImeAppRecommendReceiver appRecReceiver = null;
	private EventReceiver eventReceiver = null;
	private Toast toast = null;
	private String backKeyToast = null;
	/**
	 * Set by hideSoft and consumed by the next onStartInputView, which may then show the remind
	 * dialog once.
	 */
	private boolean needsReset = true;
	/**
	 * Toggled by fresh starts without a selection, so the network checks in onStartInput run on
	 * every second such start.
	 */
	private boolean pendingNetCheck = false;
	/**
	 * Bit 0x10000000 of imeOptions (EditorInfo.IME_FLAG_NO_EXTRACT_UI); when set,
	 * onEvaluateFullscreenMode never goes fullscreen.
	 */
	private boolean privateImeFlag = false;

	/**
	 * Persists a theme choice in three places: the skin directory in shared prefs as
	 * "selectSavePath" (committed synchronously), the skin type in PrefStore slot 33, and the
	 * token in the theme.token system file. A null token deletes that file instead.
	 */
	private final void saveThemeSelection(String skinSubDir, byte skinType, String token) {
		SharedPreferences prefs = AppState.getPrefs(this);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("selectSavePath", skinSubDir);
				editor.commit();
			}
		}
		// The PrefStore is created here if missing, because this runs during onCreate before
		// anything else may have made it.
		if (AppState.prefs == null) {
			AppState.prefs = new PrefStore(false);
		}
		AppState.prefs.setData(33, skinType);
		AppState.prefs.save(true);
		if (token == null) {
			SysFileManager.delete(AppState.sysFilePath + "theme.token");
		} else {
			SysFileManager.save(AppState.sysFilePath + "theme.token", token.getBytes());
		}
	}

	/**
	 * Maps an editor input type to the mode code given to diyEmojiSync.recordEvent. A search
	 * action gives 1, a number, phone or datetime class gives 3, a URI variation gives 2, the
	 * three password variations give 5, and anything else gives 0. For example, 129 (text,
	 * variation 128) gives 5, while 0x12 (number class, variation 16) gives 3 because the class is
	 * checked first.
	 */
	private final int inputModeFor(int inputType) {
		int mode = 0;
		if (AppState.configFlags[21]) {
			mode = 1;
		} else {
			switch (inputType & 15) {
			case 2:
			case 3:
			case 4:
				mode = 3;
				break;
			default:
				switch (inputType & 4080) {
				case 16:
					mode = 2;
					break;
				case 128:
				case 144:
				case 224:
					mode = 5;
				}
			}
		}
		return mode;
	}

	/**
	 * Switches the session into hardware-key mode (netMode 2) and rebuilds for it. When a
	 * maintenance cycle runs (cycleCount above 0), it backs out instead: netMode returns to 0 and
	 * hardkeyReady is cleared, so later keys fall through to the framework.
	 */
	private final void prepareHardkeyMode(int inputType) {
		PrefConfig.showDragLine = false;
		this.inputController.keyEvent.reset();
		if (AppStrings.hardSymbols == null) {
			AppStrings.hardSymbols = SysFileManager.read(this, "hardsym");
		}

		AppState.netMode = 2;
		// Remembered so onStartInputView re-picks the keyboard mode for an editor that declares no
		// input type.
		this.stateFlags[0] = inputType == 0;
		this.inputController.updateKeyboardMode(inputType);
		this.sessionState.shortcutEnabled = PrefConfig.hardInput;
		// Mode group 16 never gets the side-bar shortcut, whatever the preference says.
		if (this.imeSettings != null && this.imeSettings.modeGroup == 16) {
			this.sessionState.shortcutEnabled = false;
		}

		if (this.sessionState.shortcutEnabled) {
			// The shortcut needs the side bar of skin slot 0; without it both flags are turned
			// off.
			if (BoardSkin.skins[0].sideBar == null) {
				this.sessionState.hasSideBar = false;
				this.sessionState.shortcutEnabled = false;
			} else {
				this.sessionState.hasSideBar = true;
				AppState.layoutDefaults =  BoardSkin.skins[0].sideBar;
			}
		}

		if (AppState.cycleCount == 0) {
			this.resetSysState();
			// A phrase operation still running after the rebuild drops out of hardware mode again.
			if (AppState.phraseBusy) {
				AppState.netMode = 0;
			}
		} else {
			AppState.netMode = 0;
			AppState.hardkeyReady = false;
		}

		this.stateFlags[1] = false;
	}

	/**
	 * Resets the selection to no directory, skin type 0 and no token, then makes sure the theme
	 * directory exists. It always returns 0.
	 */
	private byte applyDefaultTheme(ThemeFileUtil theme) {
		this.saveThemeSelection((String)null, (byte)0, (String)null);
		SysFileManager.createSysDir(false, AppStrings.fileNames[31]);
		return (byte)0;
	}

	/**
	 * Deletes the token first, so a failed unzip leaves no token behind. The selection is saved
	 * only when the package unpacks into the freshly created theme directory; the result is always
	 * 0.
	 */
	private byte installTheme(ThemeFileUtil theme) {
		SysFileManager.delete(AppState.sysFilePath + "theme.token");
		String fileName = ThemeList.normalizeFileName(theme.path);
		if (fileName != null) {
			theme.load(fileName, true);
			String themeDir = SysFileManager.createSysDir(true, AppStrings.fileNames[31]);
			if (ZipLoader.unzipPackage(theme.path, themeDir)) {
				this.saveThemeSelection(theme.extractDir, theme.type, theme.token);
			}
		}

		return (byte)0;
	}

	/**
	 * Turns the editor's type and options into AppState.configFlags for the session. It also
	 * applies any pending ciKuMode rebuild of skins and the hardware key map, and prepares the
	 * symbol view. The flags are cleared first, so nothing carries over from the previous editor.
	 */
	private final void applyInputFlags(int type, int options, int fieldId) {
		this.fieldId = fieldId;
		this.inputFlags = options;
		this.privateImeFlag = (this.inputFlags & 268435456) == 268435456;
		AppState.configFlags[17] = false;
		AppState.configFlags[21] = false;
		AppState.configFlags[23] = false;
		AppState.configFlags[27] = false;
		AppState.configFlags[46] = false;
		AppState.configFlags[40] = false;
		AppState.configFlags[43] = false;
		// The old password flag is kept so a change between editors can be seen below and recorded
		// in stateFlags[7].
		boolean origPassword = AppState.configFlags[28];
		AppState.configFlags[28] = false;
		// 0x20000 is TYPE_TEXT_FLAG_MULTI_LINE; in multi-line editors the action byte is ignored
		// and only the option bits above it are kept.
		if ((131072 & type) == 0) {
			// 0x60000000 is IME_FLAG_NO_ACCESSORY_ACTION | IME_FLAG_NO_ENTER_ACTION. When neither
			// is set, the action picks a flag: GO(2) gives 23, SEARCH(3) gives 21, SEND(4) gives
			// 27 and NEXT(5) gives 17. For example, options 0x3 leave inputFlags at 3 and set
			// configFlags[21].
			if ((1610612736 & options) == 0) {
				switch (inputFlags = 255 & options) {
				case 2:
					AppState.configFlags[23] = true;
					break;
				case 3:
					AppState.configFlags[21] = true;
					break;
				case 4:
					AppState.configFlags[27] = true;
					break;
				case 5:
					AppState.configFlags[17] = true;
				}
			} else {
				this.inputFlags = options & ~255;
			}

			// A URI variation (16 in mask 0xFF0) is treated like a GO action.
			if ((type & 4080) == 16) {
				AppState.configFlags[23] = true;
			}
		} else {
			this.inputFlags = options & ~255;
		}

		// Class (mask 15) is checked before variation (mask 0xFF0). Number, phone or datetime
		// gives 43, URI gives 46, email (32) gives 40, and password, visible password or web
		// password (128, 144, 224) gives 28. For example, type 0x21 (text with email) sets only
		// configFlags[40].
		switch (type & 15) {
		case 2:
		case 3:
		case 4:
			AppState.configFlags[43] = true;
			break;
		default:
			switch (type & 4080) {
			case 16:
				AppState.configFlags[46] = true;
				break;
			case 32:
				AppState.configFlags[40] = true;
				break;
			case 128:
			case 144:
			case 224:
				AppState.configFlags[28] = true;
			}
		}

		// OR-ed in, so a change stays recorded until onStartInputView clears it after re-picking
		// the mode.
		stateFlags[7] |= AppState.configFlags[28] != origPassword;
		AppState.pendingText = null;
		inputCore.setChoices(null);
		this.inputController.reset();
		DeviceInfo.getSysParam(this.resources);
		// Hardware readiness survives only for editors with a non-zero input type: type 0 always
		// clears it.
		AppState.hardkeyReady = type != 0 & AppState.hardkeyReady;
		// enableHints is used once and then cleared, so settings reload with hints only after
		// something sets it (a configuration change or theme install).
		PrefConfig.loadSettings(this, AppState.enableHints);
		AppState.enableHints = false;
		KeyMapper.refreshKeys();
		if (this.inputController.choicePopup == null) {
			this.inputController.choicePopup = new CharPickerView(this);
		}

		// A pending rebuild is applied only when no maintenance cycle runs, and ciKuMode is zeroed
		// before the work so it is not repeated. Bit 2 resets all skins and the emoji loader.
		// Otherwise bit 4 releases keys and disables every skin slot except 0, re-enabling slot 0
		// in hardware mode.
		if (AppState.ciKuMode != 0 && AppState.cycleCount == 0) {
			byte pendingFlags = AppState.ciKuMode;
			AppState.ciKuMode = 0;
			if ((pendingFlags & 2) != 0) {
				this.sessionState.skinChanged = false;
				this.sessionState.layoutChanged = false;
				this.cleanKeyMaps(true);
				BoardSkin.setSkinEnabled((byte) 0, true);
				EmojiLoader.getInstance().reset();
			} else if ((pendingFlags & 4) != 0) {
				this.cleanKeyMaps(false);
				for (int index = BoardSkin.skinTypeCount - 1; index > 0; --index) {
					BoardSkin.setSkinEnabled((byte) index, false);
				}
				if (AppState.hardkeyMode != 0) {
					BoardSkin.setSkinEnabled((byte) 0, true);
					if (hardCandHandler != null && BoardSkin.currentSkin != null) {
						hardCandHandler.setLayout(BoardSkin.currentSkin.topBar);
					}
				}
			}

			byte[] keyData;
			StringBuilder builder;
			// Bit 1 in hardware mode loads the key map: from the system file when bdtId differs
			// from the default id, otherwise from the bundled file named by hardkeyMode (1 picks
			// entry 26, others entry 27).
			if ((pendingFlags & 1) != 0 && AppState.hardkeyMode != 0) {
				builder = new StringBuilder();
				if (!PrefConfig.bdtId.equals(AppStrings.defaultId)) {
					keyData = SysFileManager.open(builder.append(AppState.sysFilePath).append(AppStrings.fileNames[12]).toString(), false);
				} else {
					builder.append(AppStrings.fileNames[11]);
					if (AppState.hardkeyMode == 1) {
						builder.append(AppStrings.fileNames[26]);
					} else {
						builder.append(AppStrings.fileNames[27]);
					}

					keyData = SysFileManager.load(this, builder.toString());
				}

				if (AppState.hardkeyMode == 1) {
					this.hardkeyHandler = new DirectKeyHandler(this);
				} else {
					this.hardkeyHandler = new ModifierKeyHandler(this);
				}

				this.hardkeyHandler.keyMap.parse(keyData, true);
				BoardSkin.setSkinEnabled((byte) 0, true);
				// The candidate handler and sub list are created only once; later rebuilds reuse
				// them and only reset their layout.
				if (hardCandHandler == null) {
					if (AppState.hardkeyMode == 1) {
						hardCandHandler = new DirectKeyCandidateList();
					} else {
						hardCandHandler = new ScrollArrowPanel();
					}
				}

				if (sublistView == null) {
					sublistView = new CandidateList();
				}

				if (BoardSkin.skins[0] != null) {
					hardCandHandler.setLayout( BoardSkin.skins[0].topBar);
					AppState.skinConfig =  BoardSkin.skins[0].bottomBar;
				}

				// resetSysState later applies this layout to sublistView to size the hardware
				// candidate list.
				keyMapState = KeyLayout.createFor(hardCandHandler.layout);
			}

			// Orientation at rebuild time; onConfigurationChanged compares it with the new
			// orientation to detect rotation.
			this.stateFlags[2] = AppState.isPortrait;
		}

		// Clearing fastMode makes onStartInputView skip a second apply, until something sets it
		// again (onCreate, onConfigurationChanged, onFinishInput, onKeyDown's switch or the theme
		// install).
		AppState.fastMode = false;
		AppState.configFlags[9] = false;
		CandidateView.scrollOffset = 0;
		this.inputController.createSymbolView();
		// composingView is only an alias of the symbol view just made, so it changes whenever this
		// runs.
		this.composingView = this.inputController.symbolView;
		if (AppState.hardkeyMode != 0 && AppStrings.hardTips == null) {
			AppStrings.hardTips = resources.getStringArray(R.array.hardtip);
		}
	}

	private final boolean hasActiveOverlay() {
		// Returns true when configFlags[4] is set, the gesture layer is visible, the controller
		// has something open, or the editor popup shows with type 8 or 15. The ternary negates a
		// conjunction of the opposite tests. Callers swallow back and menu keys while this holds.
		return !AppState.configFlags[4]
				&& (this.keyboardView == null || this.keyboardView.gestureHandler == null || !this.keyboardView.gestureHandler.visible)
				&& (this.keyboardView == null || this.keyboardView.inputController == null || !this.keyboardView.inputController.isOpen())
				&& (AppState.editor == null
				|| !AppState.editor.isShowing()
				|| AppState.editor.getType() != 8 && AppState.editor.getType() != 15) ? false : true;
	}

	/**
	 * Shows the back-key hint toast while hints remain, spending one each time. The string is
	 * loaded once and cached.
	 */
	private final boolean showBackKeyHint() {
		boolean shown = false;
		if (this.backKeyCount > 0) {
			--this.backKeyCount;
			if (this.backKeyToast == null) {
				this.backKeyToast = this.getString(R.string.toast_backkey);
			}

			this.makeToast(this.backKeyToast, 0);
			// Gravity 81 is BOTTOM | CENTER_HORIZONTAL. The y offset stacks the board, candidate,
			// input-bar heights and fontOS, so the toast sits just above the keyboard.
			this.toast.setGravity(81, 0, AppState.boardH + AppState.candBackH + AppState.inputBarH + AppState.fontOS);
			shown = true;
		}

		return shown;
	}

	/**
	 * Returns true only on the first call after the target package switches to a home app. A
	 * second call for the same package returns false, so onStartInput sends the launcher broadcast
	 * once per switch.
	 */
	private final boolean isHomeApp() {
		boolean isHome = false;
		// Only checked when the target package has changed since the last call
		if (this.lastPackage == null || !this.lastPackage.equals(AppState.userDataDir)) {
			if (this.homePackages == null) {
				this.updateHomePackages();
			}

			this.lastPackage = AppState.userDataDir;
			if (this.homePackages != null && this.homePackages.contains(AppState.userDataDir)) {
				isHome = true;
			}
		}

		return isHome;
	}

	private final void sendLauncherBroadcast() {
		Intent intent = new Intent();
		// The timestamp extra lets receivers tell one entry from the next.
		intent.putExtra("timestamp", System.currentTimeMillis());
		intent.setAction("com.baidu.input.entry.launcer");
		this.sendBroadcast(intent);
	}

	/**
	 * Shows or hides the candidate view. Hiding is skipped when candidates are kept at position
	 * type 2 or the board's sub list sits, locked, in the candidate view (kind 2).
	 */
	public final void changeCandState(boolean isShow) {
		// A board whose sub list lives in the candidate view (kind 2), while not locked,
		// reinitialises that view first. Boards with modeIndex above 1 are redrawn to match.
		if (this.sessionState.kind == 2 && !this.sessionState.locked) {
			this.candView.init();
			if (this.imeSettings.modeIndex > 1 && this.keyboardView != null) {
				this.keyboardView.update();
			}
		}

		if (isShow) {
			// Shown only once candidates are ready, when they belong to the candidate view
			// (position type 2 or kind 2), and only if not already visible.
			if (this.sessionState.popupReady && (AppState.candPosType == 2 || this.sessionState.kind == 2) && !this.candView.isShown()) {
				this.setCandidatesViewShown(true);
				// The area that holds the candidates takes their visibility only when the
				// framework lays out the extract view again.
				this.setExtractViewShown(false);
				this.setExtractViewShown(true);
			}
		} else {
			this.inputController.dismissPart();
			// Hiding is skipped when candidates are kept (type 2 with isKeepCand) or when a locked
			// kind-2 sub list owns the view.
			if ((AppState.candPosType != 2 || !AppState.isKeepCand) && (!this.sessionState.locked || this.sessionState.kind != 2)) {
				this.setCandidatesViewShown(false);
				this.inputController.onHide();
			}
		}
	}

	/**
	 * Drops the built key maps so the next rebuild lays keys out again: lastSoftH 0 and
	 * keyRectsDirty force new key rectangles. With isReset it also disables every skin slot
	 * including 0 and frees candidate bitmaps and theme caches. It also clears the code table so
	 * resetSysState reloads "sptable", and sets lastType -1.
	 */
	public final void cleanKeyMaps(boolean isReset) {
		AppState.lastSoftH = 0;
		AppState.keyRectsDirty = true;
		if (this.keyboardView != null) {
			this.keyboardView.destroy();
		}

		if (this.popupView != null) {
			this.popupView.clearCandidates();
		}
		BoardSkin.releaseKeys();
		if (isReset) {
			// Unlike the loops in applyInputFlags and onKeyboardHeightChanged, which stop above
			// index 0, this also disables slot 0; callers re-enable it when needed.
			for (int index = BoardSkin.skinTypeCount - 1; index >= 0; --index) {
				BoardSkin.setSkinEnabled((byte) index, false);
			}

			AppState.skinConfig = null;
			AppState.layoutDefaults = null;
			CandidateView.releaseBitmaps();
			BoardSkin.resetThemeCache();
			BoardSkin.release();
			this.sessionState.lastType = -1;
			if (inputCore.codeTable != null) {
				inputCore.codeTable = null;
			}
		}

	}

	public final void copyFirstWord() {
		// pendingState 1 means the list popup is open, so its first word is copied instead of the
		// candidate bar's.
		if (this.imeSettings.pendingState == 1) {
			this.popupView.copyFirstWord();
		} else {
			this.candView.copyFirstWord();
		}

	}

	public final void handleShiftStat() {
		// Needs hardkeyHandler to exist; the shift state is sent only when it is currently 0.
		if (this.hardkeyHandler.getShiftState() == 0) {
			this.hardkeyHandler.sendShiftState();
		}
	}

	/**
	 * Ends the visible session. It flushes the input core, closes the overlay and its caches, and
	 * hides the window. With isMainBoard it also asks the framework to hide the IME. netMode
	 * becomes 0 and lastType -1, so the next rebuild starts from scratch.
	 */
	public final void hideSoft(boolean isMainBoard) {
		AppState.logCikuByte((byte) 8, (byte) 7, (byte) 0);
		inputCore.flushAll();
		if (this.imeSettings.modeIndex > 0) {
			this.inputController.dismissCandList();
		}
		if (this.sessionState.overlayShown) {
			this.sessionState.overlayShown = false;
			if (this.keyboardView != null) {
				this.keyboardView.setEventEnabled(false);
			}
			AppState.recentStrings = null;
			AppState.stringCache = null;
		}
		// Lets the next onStartInputView show the remind dialog again.
		this.needsReset = true;
		this.hideWindow();
		if (isMainBoard) {
			this.requestHideSelf(0);
		}

		AppState.netMode = 0;
		this.sessionState.lastType = -1;
	}

	public final boolean isMmEdit() {
		// True only while an input connection exists and sendMode is 1; that gates the
		// "ime_on"/"ime_off" private commands.
		return this.inputController.inputConn != null ? AppState.sendMode == 1 : false;
	}

	/**
	 * A null msg cancels and forgets the current toast; otherwise a new one replaces the field.
	 * type is the Toast duration, where 0 is LENGTH_SHORT.
	 */
	public final void makeToast(String msg, int type) {
		if (msg == null) {
			if (this.toast != null) {
				this.toast.cancel();
				this.toast = null;
			}
		} else {
			this.toast = Toast.makeText(this, msg, type);
			this.toast.show();
		}

	}

	@Override
	public final void onBindInput() {
		// Every newly bound client starts with all controller popups closed.
		this.inputController.closeAll();
	}

	@Override
	public final void onComputeInsets(Insets outInsets) {
		// Outside fullscreen the content inset is moved up to the visible inset, so the app lays
		// out around the full visible IME window.
		super.onComputeInsets(outInsets);
		if (!this.isFullscreenMode()) {
			outInsets.contentTopInsets = outInsets.visibleTopInsets;
		}

	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		// A language change reloads strings and the prefs language. It also closes and reopens the
		// core while holding the AppState.core monitor, so no other holder of that lock uses a
		// half-closed core.
		String langTag = AppState.getLangTag(newConfig.locale.getLanguage());
		if (!AppState.userToken.equals(langTag)) {
			AppState.userToken = langTag;
			AppStrings.reload(this);
			AppState.prefs.applyLanguage(AppState.userToken);
			synchronized (AppState.core) {
				AppState.closeCore();
				AppState.reloadCore(this);
			}
		}
		if (AppState.editor != null && AppState.editor.isShowing()) {
			AppState.editor.dismiss();
		}
		// Marks the change for onStartInputView and asks the next applyInputFlags to reload
		// settings with hints.
		stateFlags[1] = true;
		AppState.enableHints = true;
		// In hardware mode an unchanged configuration needs nothing; any other case tears down
		// open UI and schedules a rebuild.
		if (AppState.netMode != 2 || this.lastConfig == null || !this.lastConfig.equals(newConfig)) {
			if (AppState.netMode == 1) {
				this.keyboardView.cancelHold();
				this.sessionState.editing = false;
				if (this.imeSettings.modeIndex != 0 && this.keyboardView.gestureHandler != null) {
					this.keyboardView.gestureHandler.relayout();
				}
			}
			this.makeToast((String) null, 0);
			this.inputController.dismissSettings();
			this.inputController.closeAll();
			if (this.imeSettings.hasPending() && this.popupView != null) {
				this.popupView.dismiss();
			}
			AppState.prefs.save(false);
			// Orientation 1 is ORIENTATION_PORTRAIT. A rotation against the value saved at rebuild
			// time queues a full rebuild (ciKuMode 3) and drops connection restoring. Otherwise,
			// when the hard keyboard is not hidden (2 is HARDKEYBOARDHIDDEN_YES), only the
			// hardware key map is reloaded (bit 1). For example, saved portrait plus new
			// orientation 2 gives ciKuMode 3.
			if (this.stateFlags[2] != (newConfig.orientation == 1)) {
				AppState.restoreConnection = false;
				AppState.ciKuMode = 3;
			} else if (newConfig.hardKeyboardHidden != 2) {
				AppState.ciKuMode |= 1;
			}

			// fastMode makes the next onStartInputView reapply the editor flags with the new
			// configuration.
			AppState.fastMode = true;
			super.onConfigurationChanged(newConfig);
			// onUnbindInput passes this to hideSoft, so a session after a configuration change
			// ends with a request to hide; onStartInput clears it.
			this.stateFlags[6] = true;
		}
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		// initStage[10] records start-up progress: 0 and 1 around device setup, 2 at the end of
		// onCreate, then 3 to 4 in onInitializeInterface and 5 in onDestroy.
		AppState.initStage[10] = 0;
		this.resources = this.getResources();
		AppStrings.init(this, false);
		DeviceInfo.initStorageDirs(this);
		DeviceInfo.getSysParam(this.resources);
		DeviceInfo.initAppInfo(this);
		AppState.initStage[10] = 1;
		// The core must be initialised before the prefs language is applied and before the
		// managers below are built on it.
		AppState.initCore(this);
		AppState.prefs.applyLanguage(AppState.userToken);
		AppState.stringTable = new CoreString();
		AppState.lastError = this.resources.getString(R.string.maninfo);
		// inputCore, imeSettings, sessionState and inputController must exist before KeyMapper,
		// BoardTouchPanel and CandidateView bind to them on the next lines.
		inputCore = new CandidateManager(this);
		this.imeSettings = new ModeState();
		this.sessionState = new PlaybackState();
		this.inputController = new InputController(this);
		KeyMapper.setKeyboard(this.imeSettings);
		BoardTouchPanel.bindState(this);
		CandidateView.attach(this);
		// ciKuMode 3 with fastMode makes the first input apply a full skin rebuild and, in
		// hardware mode, load the key map.
		AppState.ciKuMode = 3;
		AppState.fastMode = true;
		// Both timers start now, so the network check in onStartInput waits at least 10 minutes
		// (600000 ms past timestamps[3]). The NetCheckTask also waits 6 hours (21600000 ms past
		// timestamps[2]).
		long now = System.currentTimeMillis();
		AppState.timestamps[3] = now;
		AppState.timestamps[2] = now;
		KeyMapBase.setContext(this);
		AbsLinkHandler.setContext(this);
		this.popupView = new CandidateView3(this);

		// If registration fails the receiver field stays null; registerDiyRec and registerMmRec
		// create a new one later.
		try {
			this.eventReceiver = new EventReceiver(this);
			this.registerReceiver(this.eventReceiver, new IntentFilter("android.intent.action.ACTION_SHUTDOWN"));
			this.registerReceiver(this.eventReceiver, new IntentFilter("com.baidu.input.mm"));
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PACKAGE_ADDED");
			filter.addAction("android.intent.action.PACKAGE_CHANGED");
			filter.addAction("android.intent.action.PACKAGE_REMOVED");
			filter.addDataScheme("package");
			this.registerReceiver(this.eventReceiver, filter);
		} catch (Exception e) {
			this.eventReceiver = null;
		}

		this.updateHomePackages();
		AppState.imeService = this;
		AppState.resetObserver = new BoardResetObserver(this);
		// Lets the first onInitializeInterface start the crash-log and font tasks.
		this.stateFlags[3] = true;
		AppState.initStage[10] = 2;
		com.baidu.input_epd.wxapi.WxShareHelper.init(this);
		if (AppState.accountManager == null) {
			AppState.accountManager = new AccountManager();
		}

		if (AppState.cellLocation == null) {
			AppState.cellLocation = new BaseStationInfo(this);
		}

		// Failures reading device parameters or account info are ignored so start-up continues.
		try {
			DeviceInfo.initDeviceParams(this.getApplicationContext());
			AppState.loadAccountInfo(this);
		} catch (Exception e) {
		}

		this.sessionTracker = new InsertTextHelper();

			// With an SD card, copies the initial assets and loads the bundled default theme. It
			// resets the selection, then installs the theme, and queues a full skin reset
			// (ciKuMode bits 4 and 2) plus a hint reload for the first input. Any exception leaves
			// the theme as far as it got.
			try {
				if (AppState.hasSDcard && "496e6a73bbcfac88bd464f59a6f462d4" != null) {
					SysFileManager.copyInitialAssets(this);
					String themePath = AppStrings.fileNames[8] + AppStrings.fileNames[31] + "496e6a73bbcfac88bd464f59a6f462d4" + AppStrings.fileExts[11];
					ThemeFileUtil theme = new ThemeFileUtil((byte) 2);
					theme.load(themePath, true);
					this.applyDefaultTheme(theme);
					this.installTheme(theme);
					AppState.ciKuMode |= 4;
					AppState.ciKuMode |= 2;
					AppState.fastMode = true;
					AppState.enableHints = true;
				}
			} catch (Exception e) {
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Passing false hides the window without asking the framework to hide the IME again.
		this.hideSoft(false);
		this.cleanKeyMaps(true);
		this.save2Core(true);
		this.unregisterReceiver(this.eventReceiver);
		this.registerAppRec(false);
		TaskManager.clearAll();
		// The core is closed under its own monitor so a concurrent holder of the lock never sees
		// it half closed.
		synchronized (AppState.core) {
			AppState.closeCore();
			AppState.core = null;
		}

		AppState.destroyEncrypt();
		if (diyEmojiSync != null) {
			diyEmojiSync = null;
		}

		AppState.initStage[10] = 5;
		// Ends the whole process, so all static state here starts fresh when the service is
		// created again.
		System.exit(0);
	}

	@Override
	public final boolean onEvaluateFullscreenMode() {
		// Screen type 1 always goes fullscreen and type 2 never does. Other types go fullscreen
		// only when the exView preference is on, the device is not in pad mode, the framework
		// agrees, and the editor did not set IME_FLAG_NO_EXTRACT_UI. Without a board it is never
		// fullscreen.
		boolean fullscreen = false;
		if (this.keyboardView != null) {
			switch (this.keyboardView.getScreenType()) {
				case 1:
					fullscreen = true;
					break;
				case 2:
					break;
				default:
					if (!PrefConfig.exView || AppState.isPadMode) {
						fullscreen = false;
					} else {
						fullscreen = super.onEvaluateFullscreenMode() && !this.privateImeFlag;
					}
			}
		}

		return fullscreen;
	}

	@Override
	public final boolean onEvaluateInputViewShown() {
		boolean shown = false;
		// While a maintenance cycle runs the input view is never shown, and a shown one is hidden.
		if (AppState.cycleCount > 0) {
			if (this.isInputViewShown()) {
				this.hideSoft(true);
			}
		} else if (AppState.netMode != 2) {
			// Pref 1888 at exactly 3 is bumped (to 4) and action 36 is launched instead of showing
			// the board, so this happens once.
			if (AppState.prefs.getData(1888) == 3) {
				AppState.prefs.addByte(1888);
				ImeIntentFactory.launchAction(this, (byte) 36, (String) null);
			} else if (super.onEvaluateInputViewShown()) {
				shown = true;
			} else {
				// The framework declined to show the view, so the session drops out of soft mode.
				AppState.netMode = 0;
			}
		}

		return shown;
	}

	@Override
	public final void onFinishInput() {
		super.onFinishInput();
		// Removing callbacks stops a posted run() from touching views after the input ends. With
		// the handler null, startRunner is a no-op until the next onStartInput.
		if (this.handler != null) {
			this.handler.removeCallbacks(this);
			this.handler = null;
		}

		if (this.sessionState.overlayShown) {
			this.sessionState.overlayShown = false;
			this.keyboardView.setEventEnabled(false);
			AppState.recentStrings = null;
			AppState.stringCache = null;
		}

		this.makeToast((String) null, 0);
		this.inputController.closeAll();
		// Makes the next onStartInputView reapply the editor flags.
		AppState.fastMode = true;
		// Key maps are released only when no maintenance cycle is using them.
		if (AppState.cycleCount == 0) {
			this.cleanKeyMaps(false);
		}

		if (!this.isInputViewShown()) {
			AppState.netMode = 0;
		}

		AppState.switchStates = null;
	}

	@Override
	public final void onInitializeInterface() {
		// Called by the framework at start and after configuration changes. It closes the old
		// overlay and popups, then builds a new BoardView and candidates view and installs them.
		AppState.initStage[10] = 3;
		this.inputController.resetKeys(false);
		this.inputController.dismissPart();
		if (this.keyboardView != null && this.sessionState.overlayShown) {
			this.keyboardView.setOverlayVisible(false);
		}

		this.inputController.dismissSettings();
		this.inputController.closeAll();
		this.keyboardView = new BoardView(this);
		this.setInputView(this.keyboardView);
		this.candView = new EngineState(this);
		this.setCandidatesView(this.candView);
		if (AppState.editor == null) {
			AppState.editor = new EditorPopup(this);
		}

		this.sessionState.overlayShown = false;
		// The flag is cleared only together with starting the crash-log task, so while pref 1800
		// is set, the online check and font task run on every interface init.
		if (this.stateFlags[3]) {
			if (!AppState.prefs.getFlag(1800)) {
				this.stateFlags[3] = false;
				new CrashLogTask().start();
			}

			DeviceInfo.isOnline(this.getApplicationContext());
			new FontMetricsTask(this).start();
		}

		if (AppState.keySequence == null) {
			AppState.keySequence = new KeySequence();
		}

		// The key sequence object is made once but reloaded on every interface init.
		AppState.keySequence.load();
		AppState.initStage[10] = 4;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		boolean handled = false;
		// While a phrase operation or playback runs, every key is swallowed.
		if (AppState.phraseBusy || this.sessionState.isPlaying()) {
			return true;
		}
		switch (keyCode) {
			case 4:
				// In an "mm" edit with a search action, back is not reported as consumed after
				// hiding, so the app also receives it.
				int mmBack = this.isMmEdit() && AppState.configFlags[21] ? 1 : 0;
				switch (AppState.netMode) {
					case 1:
						// In soft mode with configFlags[4] set, a remaining back-key hint is shown
						// and the key swallowed. Otherwise an active overlay swallows it. If
						// neither applies, the soft board is hidden.
						if (!AppState.configFlags[4] ? this.hasActiveOverlay() : this.showBackKeyHint()) {
							return true;
						}

						this.inputController.onHideSoft();
						if (mmBack == 0) {
							handled = consumed;
						}

						return handled;
					case 2:
						// In hardware mode back hides only a visible sub list; otherwise it goes
						// to the framework (false).
						if (AppState.configFlags[4] && this.showBackKeyHint()) {
							return true;
						}

						if (this.candView.hasVisibleSublist()) {
							this.inputController.onHideSoft();
							if (mmBack == 0) {
								handled = consumed;
							}

							return handled;
						}

						return false;
					default:
						return false;
				}
			// Keycodes 19 to 23 are the d-pad and its center, handled entirely by the controller.
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
				return this.inputController.handleDpad(keyCode);
			// Volume up/down, camera, focus and search are never taken; false lets the app or
			// system handle them.
			case 24:
			case 25:
			case 27:
			case 80:
			case 84:
				return handled;
			// Menu (82) is swallowed in soft mode while an overlay is active; otherwise it goes on
			// to the routing below.
			case 82:
				if (AppState.netMode == 1 && this.hasActiveOverlay()) {
					return true;
				}
				break;
			default:
				// Plain number (2) and phone (3) editors get every other key unhandled.
				if (this.inputType == 3 || this.inputType == 2) {
					return handled;
				}
		}

		// A printable hardware key switches the IME into hard keyboard mode
		if (this.imeSettings.extraFlag && AppState.netMode != 2 && !AppState.hardkeyReady && PrefConfig.switchFlags[3]
				&& event.getUnicodeChar() >= 32 && keyCode <= 127) {
			// usePopup is kept only when no hardware mode is configured. Bit 1 asks
			// applyInputFlags to load the hardware key map. hardkeyReady is set after that call
			// because applyInputFlags clears it for editors with input type 0.
			AppState.usePopup = AppState.hardkeyMode == 0;
			AppState.ciKuMode |= 1;
			this.applyInputFlags(this.inputType, this.inputFlags, this.fieldId);
			AppState.hardkeyReady = true;
			this.prepareHardkeyMode(this.inputType);
			// The layout is redone only when the board already has a height.
			if (AppState.boardH > 0) {
				this.updateInputViewShown();
				this.keyboardView.requestLayout();
			}
		}

		// Keys go to the framework when no hardware mode is set, when hardware input is not ready
		// in a type-0 editor, or when no handler was built. Otherwise, at netMode 0, any key but
		// menu or search first enters hardware mode. The handler sees keys only outside netMode 0,
		// and keys it does not take fall back to the framework.
		if (AppState.hardkeyMode == 0) {
			return super.onKeyDown(keyCode, event);
		} else if (!AppState.hardkeyReady && this.inputType == 0) {
			return super.onKeyDown(keyCode, event);
		} else if (this.hardkeyHandler == null) {
			return super.onKeyDown(keyCode, event);
		} else {
			if (AppState.netMode == 0 && keyCode != 82 && keyCode != 84) {
				this.prepareHardkeyMode(this.inputType);
			}

			if (AppState.netMode == 0 || !this.hardkeyHandler.onKeyDown(keyCode, event)) {
				consumed = super.onKeyDown(keyCode, event);
			}

			return consumed;
		}
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		boolean result;
		// Mirrors onKeyDown: busy states swallow the key, the same system keys and plain number or
		// phone editors pass through, and menu or back with an active soft overlay is swallowed.
		if (!AppState.phraseBusy && !this.sessionState.isPlaying()) {
			switch (keyCode) {
				case 4:
				case 82:
					if (AppState.netMode == 1 && this.hasActiveOverlay()) {
						return true;
					}
					break;
				case 24:
				case 25:
				case 27:
				case 80:
				case 84:
					return handled;
				default:
					if (this.inputType == 3 || this.inputType == 2) {
						return handled;
					}
			}

			// Back always goes to the framework on release; other keys follow the same handler
			// routing as onKeyDown.
			if (keyCode != 4 && AppState.hardkeyMode != 0) {
				if (!AppState.hardkeyReady && this.inputType == 0) {
					result = super.onKeyUp(keyCode, event);
				} else if (this.hardkeyHandler == null) {
					result = super.onKeyUp(keyCode, event);
				} else if (AppState.netMode != 0 && this.hardkeyHandler.onKeyUp(keyCode, event)) {
					result = true;
				} else {
					result = super.onKeyUp(keyCode, event);
				}
			} else {
				result = super.onKeyUp(keyCode, event);
			}
		} else {
			result = true;
		}

		return result;
	}

	public final void onKeyboardHeightChanged(int adjustment) {
		// The adjustment is offset by 3, so 3 means size 0 and 5 means 2. Only a real change drops
		// the key maps, disables skins above slot 0, rebuilds, and relayouts both views.
		int sizeAdjust = adjustment - 3;
		if (PrefConfig.sizeAdjust != sizeAdjust) {
			PrefConfig.sizeAdjust = (byte) sizeAdjust;
			this.cleanKeyMaps(false);

			for (int index = BoardSkin.skinTypeCount - 1; index > 0; --index) {
				BoardSkin.setSkinEnabled((byte) index, false);
			}

			this.resetSysState();
			this.keyboardView.requestLayout();
			this.candView.requestLayout();
		}

	}

	@Override
	public final void onStartInput(EditorInfo info, boolean restarting) {
		// An input-type-0 field in com.android.systemui is treated as 129 (TYPE_CLASS_TEXT |
		// TYPE_TEXT_VARIATION_PASSWORD), so it gets the password flags.
		if (!TextUtils.isEmpty(AppState.userDataDir) && AppState.userDataDir.equals("com.android.systemui") && info.inputType == 0) {
			info.inputType = 129;
		}

		// initStage[8] records how far start-up of the input got
		AppState.initStage[8] = 0;
		// A restart while the list popup is showing (pendingState 2), or in mode 50, only rebinds
		// the connection and keeps all session state.
		if (AppState.restoreConnection && restarting && (this.imeSettings.pendingState == 2 && this.popupView.isShowing() || this.imeSettings.currentMode == 50)) {
			this.inputController.inputConn = this.getCurrentInputConnection();
		} else {
			if (this.lastConfig == null) {
				this.lastConfig = new Configuration();
			}

			if (this.resources == null) {
				this.resources = this.getResources();
			}

			this.lastConfig.updateFrom(this.resources.getConfiguration());
			this.inputController.resetKeys(false);
			this.inputController.reset();
			this.sessionState.enabledFlag = false;
			this.sessionState.popupReady = false;
			AppState.initStage[8] = 1;
			// A new input, or one after a configuration change, leaves soft/hard mode; a plain
			// restart keeps it.
			if (!restarting || this.stateFlags[1]) {
				AppState.netMode = 0;
			}

			this.inputController.closeAll();
			AppState.initStage[8] = 2;
			this.inputController.cancelComposing();
			this.inputController.resetInput();
			AppState.initStage[8] = 3;
			if (this.inputController.completer != null) {
				this.inputController.completer.clean();
				this.inputController.completer = null;
			}

			if (inputCore != null) {
				inputCore.flushAll();
			}

			this.inputType = info.inputType;
			// userDataDir holds the target app's package name; isHomeApp and the usage counters
			// read it.
			AppState.userDataDir = info.packageName.trim();
			AppState.initStage[8] = 4;
			// Editors that report no selection (both -1) count as having no text cursor. They
			// leave hardware mode, and a device with no keys (keyboard 1) and a hidden hard
			// keyboard (2) also stops using the popup.
			this.imeSettings.extraFlag = info.initialSelStart >= 0 || info.initialSelEnd >= 0;
			if (!this.imeSettings.extraFlag) {
				if (AppState.netMode == 2) {
					AppState.netMode = 0;
				}

				if (this.lastConfig.keyboard == 1 && this.lastConfig.hardKeyboardHidden == 2) {
					AppState.usePopup = false;
				}
			}

			this.applyInputFlags(info.inputType, info.imeOptions, info.fieldId);
			AppState.initStage[8] = 5;
			// The handler is created here, so run() can only be posted after the first
			// onStartInput.
			if (this.handler == null) {
				this.handler = new Handler();
			}

			if (AppState.sharedQueue == null) {
				AppState.sharedQueue = new NotificationCenter(this.getApplicationContext());
			}

			AppState.sharedQueue.loadFromDisk();
			AppState.initStage[8] = 6;
			this.sessionState.setModifier((byte) 10, false);
			// The sync buffer starts only on a fresh input, not on restarts.
			if (!restarting && AppState.prefs.getFlag(1813)) {
				if (diyEmojiSync == null) {
					diyEmojiSync = new RecordBuffer();
				}

				diyEmojiSync.start();
			}

			AppState.initStage[8] = 7;
			// Each log sink is created once and started on every input while its preference holds.
			if (AppState.prefs.getFlag(1814)) {
				if (AppState.logSinkA == null) {
					AppState.logSinkA = new ActionLogger(AppStrings.fileNames[44]);
				}

				AppState.logSinkA.start();
			}

			if (!restarting && this.imeSettings.extraFlag) {
				AppState.logCikuLong((byte) 22, System.currentTimeMillis());
			}

			if (AppState.prefs.getFlag(1814)) {
				if (AppState.logSinkB == null) {
					AppState.logSinkB = new ActionLogger(AppStrings.fileNames[93]);
				}

				AppState.logSinkB.start();
			}

			if (PrefConfig.skinRecorded) {
				if (AppState.logSinkC == null) {
					AppState.logSinkC = new ActionLogger(AppStrings.fileNames[96]);
				}

				AppState.logSinkC.start();
				if (!restarting && this.imeSettings.extraFlag) {
					AppState.logLong((byte) 22, System.currentTimeMillis());
				}
			}

			AppState.initStage[8] = 8;
			if (AppState.prefs.getFlag(1812) && AppState.handwritingRecorder == null) {
				AppState.handwritingRecorder = new HandwritingRecorder();
			}

			AppState.initStage[8] = 9;
			if (AppState.prefs.getFlag(1822) && AppState.phraseStore == null) {
				AppState.phraseStore = new PhraseStore();
			}

			AppState.initStage[8] = 10;
			// On a fresh input, the per-app usage count is recorded; search (configFlags[21]) and
			// GO (configFlags[23]) editors also bump their own counters. appCount then feeds the
			// sync event, the logs and the emoji loader type.
			if (!restarting) {
				if (AppState.wordFrequencyCache == null) {
					AppState.wordFrequencyCache = new WordFrequencyCache(this);
				}

				int appCount = AppState.wordFrequencyCache.recordWord(AppState.userDataDir);
				if (AppState.configFlags[21]) {
					AppState.prefs.addShort(1907);
					AppState.wordFrequencyCache.bumpCount((byte) 8, AppState.userDataDir);
				} else if (AppState.configFlags[23]) {
					AppState.prefs.addShort(1906);
					AppState.wordFrequencyCache.bumpCount((byte) 4, AppState.userDataDir);
				}

				if (AppState.prefs.getFlag(1813) && diyEmojiSync != null && this.imeSettings.extraFlag && appCount > 0) {
					int inputMode = this.inputModeFor(info.inputType);
					diyEmojiSync.recordEvent(1, appCount, inputMode);
				}

				if (this.imeSettings.extraFlag) {
					if (appCount > 0) {
						AppState.logCikuByte((byte) 21, (byte) 11, (byte) appCount);
					}

					AppState.logCikuByte((byte) 21, (byte) 17, ActionLogger.getFlagsByte());
				}

				if (this.imeSettings.extraFlag) {
					if (appCount > 0) {
						AppState.logByte((byte) 21, (byte) 11, (byte) appCount);
					}

					AppState.logByte((byte) 21, (byte) 17, ActionLogger.getFlagsByte());
				}

				EmojiLoader.getInstance().setType(appCount);
			}

			AppState.initStage[8] = 11;
			if (inputCore.multimediaItem != null) {
				inputCore.multimediaItem = null;
			}

			// Suggestion and selection state from the previous editor are cleared; separators load
			// once.
			inputCore.suggestionShown = false;
			inputCore.selectionActive = false;
			if (inputCore.separators == null) {
				inputCore.loadSeparators(this);
			}

			// A running phrase operation skips the rest, including maintenance, hardware mode and
			// network work.
			if (!AppState.phraseBusy) {
				AppState.initStage[8] = 12;
				// With pref 1800 set, maintenance starts only with an SD card and no other cycle.
				// Raising cycleCount blocks skin rebuilds elsewhere while it runs. Without the
				// flag, the update notice runs once: pref 1935 goes from 1 to 2 when online.
				if (AppState.prefs.getFlag(1800)) {
					if (AppState.hasSDcard && AppState.cycleCount == 0 && MaintenanceTask.isIdle()) {
						AppState.prefs.setFlag(1800, false);
						++AppState.cycleCount;
						new MaintenanceTask(this).start();
					}
				} else if (UpdateNotifyTask.isIdle() && AppState.prefs.getData(1935) == 1) {
					DeviceInfo.isOnline(this);
					if (AppState.netStat > 0) {
						AppState.prefs.setData(1935, 2);
						if (AppState.isHandModeOn(this) && AppState.markHandWritingReady()) {
							new UpdateNotifyTask(this).start();
						}
					}
				}

				// SapiCache is initialised at most once per process.
				if (!AppState.sapiInitialized && AppState.prefs.getFlag(23) && AccountManager.initStatus) {
					AppState.sapiInitialized = true;
					SapiCache.init(this.getApplicationContext());
				}

				AppState.initStage[8] = 13;
				if (AppState.hardkeyReady) {
					this.prepareHardkeyMode(info.inputType);
				}

				AppState.initStage[8] = 14;
				this.sessionTracker.handleInputResult(false);
				// The first qualifying fresh start arms pendingNetCheck and the second runs the
				// check; a start with a selection disarms it. The check then also needs 10 minutes
				// since the last one. The NetCheckTask needs 6 hours since its last run and a time
				// past the value in pref 1784.
				if (!restarting && !AppState.phraseBusy) {
					if (!this.imeSettings.extraFlag) {
						if (this.pendingNetCheck) {
							this.pendingNetCheck = false;
							long now = System.currentTimeMillis();
							if (now > 600000L + AppState.timestamps[3]) {
								DeviceInfo.isOnline(this);
								AppState.timestamps[3] = now;
								if (!AppState.needsInit) {
									new BackgroundSyncTask(this, true).start();
								}

								if (AppState.netStat > 0 && (AppState.prefs.getFlag(2439) || !AppState.isLaunchCountLow(this))) {
									if (now > 0L + AppState.prefs.toLong((short) 1784)
											&& now > AppState.timestamps[2] + 21600000L) {
										AppState.timestamps[2] = now;
										new NetCheckTask(this).start();
									}

									if (AppState.accountManager.isLogin() && !AppState.prefs.getFlag(2506)) {
										new ConfigUpdateHandler(this, (INetListener) null, (byte) 2).connect();
									}
								}
							}
						} else {
							this.pendingNetCheck = true;
						}
					} else {
						this.pendingNetCheck = false;
					}
				}

				AppState.initStage[8] = 15;
				if (AppState.emojiManager == null) {
					AppState.emojiManager = new EmojiManager(this);
				}

				AppState.initStage[8] = 16;
				// The configuration change has been absorbed, so the next unbind does not ask to
				// hide.
				this.stateFlags[6] = false;
				if (AppState.hasHardKey) {
					com.baidu.input_epd.wxapi.WxShareHelper.checkPending();
				}

				if (AppState.hardkeyEnabled && com.baidu.input_epd.wxapi.WxShareHelper.handler != null && com.baidu.input_epd.wxapi.WxShareHelper.pendingTask != null) {
					com.baidu.input_epd.wxapi.WxShareHelper.handler.postDelayed(com.baidu.input_epd.wxapi.WxShareHelper.pendingTask, 2000L);
				}

				// Only the first start after switching to a home app broadcasts.
				if (this.isHomeApp()) {
					this.sendLauncherBroadcast();
				}

				AppState.initStage[8] = 17;
				AtModeHelper.updateAutoState();
			}

		}
	}

	@Override
	public final void onStartInputView(EditorInfo info, boolean restarting) {
		// Same mapping as onStartInput: an input-type-0 systemui field is handled as a text
		// password field.
		if (!TextUtils.isEmpty(AppState.userDataDir) && AppState.userDataDir.equals("com.android.systemui") && info.inputType == 0) {
			info.inputType = 129;
		}

		DialogHelper.updatePending = true;
		// Once per hide (needsReset from hideSoft) the board shows the remind dialog, unless pref
		// 2438 is set.
		if (this.needsReset && !AppState.prefs.getFlag(2438)) {
			this.needsReset = false;
			this.keyboardView.showRemindDialog = true;
		}

		// restoreConnection is consumed here. When the list popup or mode 50 survived a restart,
		// only the connection is rebound and the board relaid.
		if (AppState.restoreConnection) {
			AppState.restoreConnection = false;
			if (restarting && (this.imeSettings.pendingState == 2 && this.popupView.isShowing() || this.imeSettings.currentMode == 50)) {
				this.inputController.inputConn = this.getCurrentInputConnection();
				this.keyboardView.requestLayout();
				return;
			}
		}

		this.stateFlags[5] = true;
		this.imeSettings.extraFlag = info.initialSelStart >= 0 || info.initialSelEnd >= 0;
		// fastMode set by onFinishInput, onConfigurationChanged or a theme install makes the flags
		// be applied again here.
		if (AppState.fastMode) {
			this.applyInputFlags(info.inputType, info.imeOptions, info.fieldId);
		}

		// Enters soft mode unless in hardware mode. On a restart already in soft mode, the mode is
		// re-picked only after a configuration change, for a type-0 editor, or after a
		// password-state change.
		if (AppState.netMode != 2 && (!restarting || AppState.netMode != 1 || this.stateFlags[1] || this.stateFlags[0] || this.stateFlags[7])) {
			AppState.netMode = 1;
			this.stateFlags[7] = false;
			this.stateFlags[0] = info.inputType == 0;
			this.inputController.updateKeyboardMode(info.inputType);
		}

		// Pairs with "ime_off" in onWindowHidden, telling the app that the board is up.
		if (this.isMmEdit()) {
			this.getCurrentInputConnection().performPrivateCommand("ime_on", null);
		}

		BoardTouchPanel.hotLetterDirty = true;
		if (!restarting) {
			AppState.timestamps[4] = System.currentTimeMillis();
			if (AppState.counters != null) {
				AppState.counters[0] = 0;
				AppState.counters[3] = 0;
				AppState.counters[2] = 0;
			}

			AppState.cloudString = null;
			if (AppState.prefs.getFlag(1709)) {
				AppState.counters[1] = 1;
			}

			// counters[0] takes the queue size and counters[2] the entries of type 10. With pref
			// 2150, counters[3] copies counters[0], plus one when pref 2162 is set and type-10
			// entries exist.
			if (AppState.sharedQueue != null) {
				if (AppState.counters == null) {
					AppState.counters = new int[4];
				}

				AppState.counters[0] = AppState.sharedQueue.getCount();
				AppState.counters[2] = AppState.sharedQueue.countType(10);
				if (AppState.prefs.getFlag(2150)) {
					AppState.counters[3] = AppState.counters[0];
					if (AppState.prefs.getFlag(2162) && AppState.counters[2] > 0) {
						++AppState.counters[3];
					}
				}

				AppState.cloudString = AppState.sharedQueue.getEntry();
			}

			// The notification threshold depends on netStat: 0 gives 6, 1 or 2 give 4, 3 gives 2,
			// and others 10. When pref 1913 reaches it, the counter resets and the "notification"
			// file, read as UTF-16LE, is posted.
			int threshold = 10;
			switch (AppState.netStat) {
				case 0:
					threshold = 6;
					break;
				case 1:
				case 2:
					threshold = 4;
					break;
				case 3:
					threshold = 2;
			}

			if (AppState.prefs.getData(1913) >= threshold) {
				AppState.prefs.setData(1913, 0);
				byte[] content = SysFileManager.open(AppState.sysFilePath + "notification", true);
				if (content != null && content.length > 0) {
					try {
						String text = new String(content, "UTF-16LE");
						NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
						Notification notification = new Notification(R.drawable.noti, this.getString(R.string.ciku_biword), System.currentTimeMillis());
						// 16 is FLAG_AUTO_CANCEL; posting with id 68 replaces any earlier notice
						// of this kind.
						notification.flags = 16;
						PendingIntent pendingIntent = PendingIntent.getActivity(this, -1, ImeIntentFactory.createUpdateIntent(this, 4, -1, true), PendingIntent.FLAG_UPDATE_CURRENT);
						notification.setLatestEventInfo(this, this.getString(R.string.ciku_biword), text, pendingIntent);
						notificationManager.notify(68, notification);
					} catch (Exception e) {
					}
				}
			}
		}

		this.sessionState.setModifier((byte) 6, false);
		AppState.configFlags[14] = false;
		// The board is rebuilt on every input view start unless maintenance runs.
		if (AppState.cycleCount == 0) {
			this.resetSysState();
			this.keyboardView.requestLayout();
		}

		// A pending export is run once, through action 1 and a posted run(), when no list popup
		// shows and no configuration change is pending.
		if (AppState.exportPending && !this.popupView.isShowing() && !this.stateFlags[1]) {
			AppState.exportPending = false;
			this.inputController.dispatchAction(1);
			AppState.configFlags[47] = true;
			this.startRunner(0);
		}

		// Cleared only after the mode decision above has read it.
		this.stateFlags[1] = false;
		this.sessionTracker.handleInputResult(true);
		if (!restarting) {
			AppState.logCikuByte((byte) 22, (byte) 4, this.sessionState.lastType);
		}

		if (!restarting) {
			AppState.logByte((byte) 22, (byte) 4, this.sessionState.lastType);
		}

		// A popup state is asked from the hint controller only when none is set.
		if (this.inputController.eventSink != null && this.sessionState.state == 0) {
			this.sessionState.state = this.inputController.eventSink.matchContractHint(info);
		}

		this.stateFlags[5] = false;
		// With a hardware key, the combined board and candidate height goes into pref 2441 when it
		// lies in 230 to 320 dp. This happens only when no height is stored yet or the named
		// process got a different pid. Pids are kept as their low 15 bits to fit a short: 40000
		// becomes 7232. At density 2.0 the range is 460 to 639 px.
		if (AppState.hasHardKey) {
			// Find the pid of the WeChat process, -1 if it is not running
			ActivityManager activityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
			List processes = activityManager.getRunningAppProcesses();
			int pid = -1;
			Iterator iterator;
			if (processes != null) {
				iterator = processes.iterator();

				while(iterator.hasNext()) {
					ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo)iterator.next();
					if ("com.tencent.mm".equals(process.processName)) {
						pid = process.pid;
						break;
					}
				}
			}

			if (AppState.prefs.getShort(2441) <= 0 || AppState.prefs.getShort(2443) != (pid & 32767)) {
				int height = AppState.boardH + AppState.candViewH;
				int minHeight = (int)TypedValue.applyDimension(1, 230.0F, this.getResources().getDisplayMetrics());
				int maxHeight = (int)TypedValue.applyDimension(1, 320.0F, this.getResources().getDisplayMetrics());
				if (height >= minHeight && height < maxHeight) {
					AppState.prefs.setShort(2441, height);
				}
			}

			// The pid is stored only when the process was found; the -1 default is never saved.
			if (pid > 0 && AppState.prefs.getShort(2443) != (pid & 32767)) {
				AppState.prefs.setShort(2443, pid & 32767);
			}
		}

	}

	@Override
	public final void onUnbindInput() {
		// Maintenance may also start here, after the storage directories are refreshed, under the
		// same conditions as in onStartInput.
		AppState.usePopup = false;
		if (AppState.prefs.getFlag(1800) && MaintenanceTask.isIdle() && AppState.cycleCount == 0) {
			DeviceInfo.initStorageDirs(this);
			if (AppState.hasSDcard) {
				++AppState.cycleCount;
				AppState.prefs.setFlag(1800, false);
				new MaintenanceTask(this).start();
			}
		}

		this.inputController.closeAll();
		// stateFlags[6] asks the framework to hide when a configuration change was handled during
		// this session.
		this.hideSoft(this.stateFlags[6]);
	}

	@Override
	public final void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		// The controller and the handwriting pad see every selection change before
		// auto-capitalisation is checked.
		if (this.inputController != null) {
			this.inputController.onSelectionChanged(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
			this.inputController.checkSelectionChange(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		}

		if (this.keyboardView != null && this.keyboardView.writePad != null) {
			this.keyboardView.writePad.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		}

		// In mode group 16 with a collapsed cursor, shift follows canAutoCap. If auto-cap applies
		// and neither flag 1 nor 2 is set, action 10 turns it on. If it no longer applies while a
		// flag is set, shift is reset or turned off. While the editor popup shows, both changes
		// are deferred through pendingDismiss.
		if (PrefConfig.capFirstWord) {
			if (this.imeSettings.modeGroup == 16) {
				if (newSelStart == newSelEnd && (!this.sessionState.editing || newSelStart == 0)) {
					if (AppState.editor != null) {
						AppState.editor.pendingDismiss = false;
					}

					boolean autoCap = this.inputController.canAutoCap();
					if (autoCap && !AppState.configFlags[1] && !AppState.configFlags[2]) {
						if (AppState.editor != null && AppState.editor.isShowing()) {
							AppState.editor.pendingDismiss = true;
						} else {
							this.inputController.dispatchAction(10);
							this.inputController.update();
						}
					} else if (!autoCap && (AppState.configFlags[1] || AppState.configFlags[2])) {
						if (AppState.configFlags[9]) {
							this.inputController.resetInput();
						} else if (AppState.editor != null && AppState.editor.isShowing()) {
							AppState.editor.pendingDismiss = true;
						} else if ((this.inputController.compState != 1 || !this.imeSettings.modeLocked || this.imeSettings.pendingState != 0) && AppState.configFlags[1]) {
							this.inputController.setShiftOff();
						}
					}
				}
			}
		}

		// A completer that reports a changed range skips the one update flagged by
		// selectionSyncing. It is dropped while the controller is selecting, and any exception in
		// its update also drops it.
		if (this.inputController.completer != null && this.inputController.completer.setSelectionRange(newSelStart, newSelEnd)) {
			if (this.inputController.completer.selectionSyncing) {
				this.inputController.completer.selectionSyncing = false;
			} else if (this.inputController.completer.isReady()) {
				if (this.inputController.selecting) {
					this.inputController.completer.clean();
				} else {
					try {
						this.inputController.completer.onSelectionUpdate(oldSelStart, oldSelEnd, newSelStart, newSelEnd);
					} catch (Exception e) {
						this.inputController.completer.clean();
					}
				}
			}
		}

	}

	@Override
	public final void onWindowHidden() {
		if (this.isMmEdit()) {
			this.getCurrentInputConnection().performPrivateCommand("ime_off", null);
		}

		AppState.logCikuByte((byte) 19, (byte) 7, (byte) 0);
		// With pref 1815, each hide bumps counter 2 for the current app.
		if (AppState.prefs.getFlag(1815) && AppState.wordFrequencyCache != null) {
			AppState.wordFrequencyCache.bumpCount((byte) 2, AppState.userDataDir);
		}

		this.inputController.resetKeys(true);
		if (AppState.editor != null && AppState.editor.isShowing()) {
			AppState.editor.dismiss();
		}

		// Unfinished composing text is cancelled only in soft mode.
		if (AppState.netMode == 1) {
			this.inputController.cancelComposing();
			this.sessionState.editing = false;
		}

		this.makeToast((String) null, 0);
		this.inputController.dismissPart();
		this.inputController.closeAll();
		this.inputController.reset();
		if (this.inputController.completer != null) {
			this.inputController.completer.clean();
			this.inputController.completer = null;
		}

		if (AppState.netMode == 1 && this.sessionState.overlayShown) {
			this.keyboardView.setOverlayVisible(false);
		}

		this.inputController.dismissSettings();
		this.inputController.resetInput();
		// If the input view is still shown, soft mode stays. Otherwise the page mode and list
		// state reset, so the next session starts without an open list.
		if (this.isInputViewShown()) {
			AppState.netMode = 1;
		} else {
			this.sessionState.mode = 0;
			this.imeSettings.pendingState = 0;
			if (AppState.netMode == 1) {
				AppState.netMode = 0;
			}
		}

		// A pending list edit opens ImeListEditorActivity once, with the mode group and the
		// board's label. 268435456 is FLAG_ACTIVITY_NEW_TASK, which starting an activity from a
		// service requires.
		if (this.imeSettings.active) {
			this.imeSettings.active = false;
			Intent intent = new Intent();
			intent.setClass(this, ImeListEditorActivity.class);
			intent.setFlags(268435456);
			intent.putExtra("langtype", this.imeSettings.modeGroup);
			intent.putExtra("label", this.keyboardView.keyboard.candidateList);
			this.startActivity(intent);
		}

		AppState.restoreConnection = false;
		BoardSkin.releaseKeys();
		// Stores are saved with false on every hide; onDestroy saves with true.
		this.save2Core(false);
	}

	/**
	 * Sets configFlags[37] and re-detects the active slot. It marks candidate content dirty, and
	 * updateMode 1 makes the update redraw fully.
	 */
	public final void refreshSwitchWithHW(boolean isAdd) {
		AppState.configFlags[37] = isAdd;
		KeyMapper.detectActiveSlot(this.imeSettings.currentMode);
		CandidateView.contentDirty = true;
		AppState.updateMode = 1;
		this.inputController.update();
	}

	/**
	 * Registers the package add/change receiver once and unregisters it on false; repeated calls
	 * in either direction do nothing.
	 */
	public final void registerAppRec(boolean isOn) {
		if (isOn) {
			if (this.appRecReceiver == null) {
				this.appRecReceiver = new ImeAppRecommendReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.PACKAGE_ADDED");
				filter.addAction("android.intent.action.PACKAGE_CHANGED");
				filter.addDataScheme("package");
				this.registerReceiver(this.appRecReceiver, filter);
			}
		} else if (this.appRecReceiver != null) {
			this.unregisterReceiver(this.appRecReceiver);
			this.appRecReceiver = null;
		}

	}

	/**
	 * Saves prefs first, then registers the shared event receiver for the diy-emoji action,
	 * creating the receiver if registration in onCreate failed.
	 */
	public final void registerDiyRec() {
		if (AppState.prefs != null) {
			AppState.prefs.save(true);
		}

		if (this.eventReceiver == null) {
			this.eventReceiver = new EventReceiver(this);
		}

		this.registerReceiver(this.eventReceiver, new IntentFilter("com.baidu.input.diyemoji"));
	}

	public final void registerMmRec() {
		if (this.eventReceiver == null) {
			this.eventReceiver = new EventReceiver(this);
		}

		this.registerReceiver(this.eventReceiver, new IntentFilter("com.baidu.input.mm"));
	}

	/**
	 * Queues a full skin rebuild: lastType 0 first dispatches action 4, and with isChangeType the
	 * feature-32 preference is toggled and stored. Skins are reset with slot 0 enabled.
	 * enabledFlag plus startRunner(0) make run() call resetSysState on the main thread.
	 */
	public final void reloadSkin(boolean isChangeType) {
		if (this.sessionState.lastType == 0) {
			this.inputController.dispatchAction(4);
		}

		if (isChangeType) {
			PrefConfig.feature32Enabled = !PrefConfig.feature32Enabled;
			AppState.prefs.setFlag(32, PrefConfig.feature32Enabled);
		}

		this.sessionState.setModifier((byte) 5, true);
		this.sessionState.skinChanged = false;
		this.sessionState.layoutChanged = false;
		this.cleanKeyMaps(true);
		BoardSkin.setSkinEnabled((byte) 0, true);
		AppState.configFlags[14] = false;
		this.sessionState.enabledFlag = true;
		this.startRunner(0);
	}

	/**
	 * Rebuilds the board for the current mode and netMode, in order. It sets up the core's
	 * shuangpin table, then the page or hardware candidate layout. Next come the candidate handler
	 * and visibility, then the mode-specific hints, and finally settings are saved and the
	 * controller updated.
	 */
	public final void resetSysState() {
		// initStage[16] records how far the reset got
		AppState.initStage[16] = 0;
		if (this.inputController.eventSink == null && AppState.hasCoreFile()) {
			this.inputController.eventSink = new KeyHintController(this);
		}

		BoardSkin.langMode = this.imeSettings.layoutVariant;
		BoardSkin.caseMode = this.imeSettings.currentMode;
		// The core's key map is cleaned only when no list is pending, so an open list keeps its
		// keys.
		if (!this.imeSettings.hasPending()) {
			AppState.core.PlCleanKeyMap();
		}

		AppState.initStage[16] = 1;
		if (AppState.core != null) {
			// With shuangpin on and supported, the core gets versionName for variant 1 under
			// altShuangpin, otherwise lastInput. The "sptable" code table loads once and stays
			// until cleanKeyMaps(true). An empty string turns shuangpin off.
			if (PrefConfig.shuangpin && this.imeSettings.supportsShuangpin()) {
				if (AppState.altShuangpin && this.imeSettings.layoutVariant == 1) {
					AppState.core.PlSetSP(AppState.versionName);
				} else {
					AppState.core.PlSetSP(AppState.lastInput);
				}

				if (inputCore.codeTable == null) {
					byte[] table = SysFileManager.load(this.inputController.service, "sptable");
					if (table != null) {
						inputCore.loadCodeTable(table);
					}
				}
			} else {
				AppState.core.PlSetSP("");
			}
		}

		AppState.initStage[16] = 2;
		BoardSkin.updateLayoutScale(this.imeSettings.currentMode == 36 || this.imeSettings.currentMode == 37);
		// Soft mode loads the board page. Hardware mode sizes the candidate sub list from
		// keyMapState and commits input state unless a list is pending; lastSoftH 0 forces a soft
		// relayout later.
		if (AppState.netMode == 1) {
			AppState.initStage[16] = 3;
			this.keyboardView.loadPageForState();
		} else {
			AppState.initStage[16] = 4;
			this.sessionState.hardBoardActive = true;
			if (this.sublistView != null) {
				this.sublistView.setLayout(this.keyMapState);
				this.sessionState.hardCandHeight = (short) this.sublistView.height;
			}

			if (!this.imeSettings.hasPending()) {
				AppState.directHardkey = AppState.hardkeyMode == 1;
				this.imeSettings.commitInputState(this.inputController);
			}

			AppState.lastSoftH = 0;
		}

		// The drag threshold is a third of moveAdjustSize; 30 gives 10.
		BoardView.minMoveSize = AppState.moveAdjustSize / 3;
		AppState.initStage[16] = 5;
		this.inputController.resetKeys(false);
		this.makeToast((String) null, 0);
		this.inputController.selecting = false;
		// The character picker is rebuilt only after a skin or layout change.
		if (this.sessionState.skinChanged || this.sessionState.layoutChanged) {
			this.inputController.choicePopup.init();
		}

		AppState.initStage[16] = 6;
		inputCore.updateInlineMode();
		if (this.sessionState.shortcutEnabled) {
			this.inputController.symbolView.init();
		}

		AppState.initStage[16] = 7;
		if (this.keyboardView.writePad != null && AppState.configFlags[39] && this.sessionState.mode == 0) {
			this.keyboardView.writePad.reset();
		}

		inputCore.maxItems = 63;
		AppState.initStage[16] = 8;
		this.switchCandHandler();
		AppState.initStage[16] = 9;
		// Kept candidates (type 2 with isKeepCand, or a locked kind-2 list) are shown again. In
		// hardware mode this happens only when the side-bar shortcut is on.
		if (this.sessionState.popupReady && (AppState.candPosType == 2 && AppState.isKeepCand || this.sessionState.kind == 2 && this.sessionState.locked)) {
			if (AppState.netMode == 2) {
				if (this.sessionState.shortcutEnabled) {
					this.changeCandState(true);
				}
			} else {
				this.changeCandState(true);
			}
		}

		AppState.initStage[16] = 10;
		this.inputController.updateLayout();
		AppState.initStage[16] = 11;
		switch (AppState.netMode) {
			case 1:
				boolean showHint = true;
				// The soft-mode popup kind is picked only with pref 2438 set and no alert dialog
				// showing.
				if (!AppState.prefs.getFlag(2438) || AppState.alertDialog != null && AppState.alertDialog.isShowing()) {
					showHint = false;
				}

				if (showHint && this.inputController.eventSink != null) {
					this.sessionState.state = this.inputController.eventSink.pickPopupKind();
				}

				this.updateFullscreenMode();
				break;
			case 2:
				// In hardware mode with the default id and a text cursor, the controller's hint is
				// shown as a toast when non-empty.
				if (PrefConfig.bdtId.equals(AppStrings.defaultId) && this.imeSettings.extraFlag && this.inputController.eventSink != null) {
					String hint = this.inputController.eventSink.buildHardkeyHint();
					if (hint.length() > 0) {
						this.makeToast(hint, 0);
					}
				}

				AppState.softInputActive = false;
				this.inputController.hideSymbolView();
				if (this.hardkeyHandler != null) {
					this.hardkeyHandler.refreshKeyMap(AppState.hardkeyMode == 1);
				}
				break;
			default:
				break;
		}
		AppState.initStage[16] = 12;
		// In hardware mode the layout variant follows hardkeyMode before the settings are saved.
		if (AppState.netMode == 2) {
			this.imeSettings.layoutVariant = AppState.hardkeyMode;
		}
		this.imeSettings.saveSettings(this.inputController.skipReset, this.getApplicationContext());
		this.inputController.inputConn = this.getCurrentInputConnection();
		AppState.updateMode = 1;
		AppState.initStage[16] = 13;
		this.inputController.update();
		AppState.initStage[16] = 14;
	}

	@Override
	public final void run() {
		if (AppState.netMode != 0) {
			if (this.sessionState.enabledFlag) {
				this.sessionState.enabledFlag = false;
				AppState.prefs.addByte(1912);
				this.resetSysState();
				this.keyboardView.requestLayout();
				AppState.logCikuByte((byte) 8, (byte) 4, this.sessionState.lastType);
				AppState.logByte((byte) 8, (byte) 4, this.sessionState.lastType);
			}

			if (this.sessionState.mode != 0) {
				// For example, mode 5 (binary 101) gives case 1, and mode 6 gives case 2.
				switch ((byte)(this.sessionState.mode & 3)) {
				case 1:
					AppState.initStage[18] = 1;
					this.keyboardView.loadPageForState();
					this.sessionState.mode = 0;
					this.sessionState.dirty = false;
					this.inputController.candKey.reset();
					this.inputController.keyEvent.reset();
					AppState.initStage[18] = 2;
					switch (this.imeSettings.modeIndex) {
						case 1:
						case 2:
							// An open list popup (pendingState 1) resets stateCounter on boards 1
							// and 2 always, and on boards 3 and 4 only with repeatMode.
							if (this.imeSettings.pendingState == 1) {
								AppState.stateCounter = SEEK_RESET;
							}
							break;
						case 3:
						case 4:
							if (this.imeSettings.pendingState == 1 && AppState.repeatMode) {
								AppState.stateCounter = SEEK_RESET;
							}
							break;
						default:
							break;
					}
					AppState.initStage[18] = 3;
					this.popupView.reloadList();
					// A page of another type (the layout key's 9-key and 26-key boards) brings its
					// own candidate bar, which the candidate view then drives.
					if (this.sessionState.kind == 2 || this.candView.candidates != this.keyboardView.candidateBar) {
						this.switchCandHandler();
						this.keyboardView.requestLayout();
					}
					AppState.initStage[18] = 4;
					// The list popup opens over the board only for a list (1 more candidates, 2
					// symbols), with the renderer of the list skin the board names (label).
					if (this.imeSettings.hasPending()) {
						this.popupView.selectMode();
						this.popupView.showOn(this.keyboardView);
					}
					AppState.initStage[18] = 5;
					AppState.initStage[21] = this.imeSettings.pendingState;
					this.keyboardView.initInput();
					break;
				case 2:
					// Negative initStage[18] markers distinguish redraw progress from page-reload
					// progress.
					AppState.initStage[18] = -1;
					this.inputController.candKey.reset();
					this.inputController.keyEvent.reset();
					AppState.initStage[18] = -2;
					if (this.sessionState.popupReady) {
						this.candView.postInvalidate();
					}
					AppState.initStage[18] = -3;
					this.keyboardView.postInvalidate();
					AppState.initStage[18] = -4;
					AppState.initStage[21] = 0;
				default:
					break;
				}
			}
		}
		// Runs on every call, even at netMode 0, so composing text never outlives a posted
		// refresh.
		this.inputController.cancelComposing();
	}

	public final void save2Core(boolean isNet) {
		// Flushes the core, then saves prefs and every optional store that exists and whose
		// preference flag is on. isNet is passed through unchanged: onDestroy uses true and
		// onWindowHidden false.
		inputCore.flushIfNeeded(isNet);
		AppState.prefs.save(true);
		if (AppState.prefs.getFlag(1812) && AppState.handwritingRecorder != null) {
			AppState.handwritingRecorder.save(isNet);
		}

		if (inputCore != null) {
			AppState.wordHistory.save(isNet);
		}

		if (AppState.prefs.getFlag(1813) && diyEmojiSync != null) {
			diyEmojiSync.save(isNet);
		}

		if (AppState.prefs.getFlag(1814) && AppState.logSinkA != null) {
			AppState.logSinkA.save(isNet);
		}

		if (AppState.prefs.getFlag(1814) && AppState.logSinkB != null) {
			AppState.logSinkB.save(isNet);
		}

		if (PrefConfig.skinRecorded && AppState.logSinkC != null) {
			AppState.logSinkC.save(isNet);
		}

		if (AppState.prefs.getFlag(1815) && AppState.wordFrequencyCache != null) {
			AppState.wordFrequencyCache.save(isNet);
		}

		if (AppState.errorHandler != null) {
			AppState.errorHandler.save(isNet);
		}

		if (AppState.fallbackErrorHandler != null) {
			AppState.fallbackErrorHandler.save(isNet);
		}

		if (AppState.prefs.getFlag(1822) && AppState.phraseStore != null) {
			AppState.phraseStore.save(isNet);
		}

	}

	/**
	 * Has the posted run() bring the board up to date after background work changed its data: full
	 * rebuilds it through resetSysState, otherwise only the page is loaded again.
	 */
	public final void refresh(boolean full) {
		if (full) {
			this.sessionState.enabledFlag = true;
		} else {
			this.sessionState.mode = 1;
		}
		this.startRunner(0);
	}

	/**
	 * 0 posts run() at once, a negative delay cancels a pending post, and a positive one delays it
	 * in milliseconds. Without a handler (before onStartInput or after onFinishInput) nothing
	 * happens.
	 */
	public final void startRunner(int delayMs) {
		if (this.handler != null) {
			if (delayMs == 0) {
				this.handler.post(this);
			} else if (delayMs < 0) {
				this.handler.removeCallbacks(this);
			} else {
				this.handler.postDelayed(this, delayMs);
			}
		}

	}

	public final void switchCandHandler() {
		// configFlags[42] always gives the board's candidate bar. In soft mode a pending list
		// detaches the handler only for kind 2 and otherwise keeps the current one; no list gives
		// the board's bar. Hardware mode marks candidates ready and hands the sub list and
		// hardware handler over.
		if (AppState.configFlags[42]) {
			this.candView.setCandler(this.keyboardView.candidateBar);
		} else {
			switch (AppState.netMode) {
				case 1:
					if (this.imeSettings.hasPending()) {
						if (this.sessionState.kind == 2) {
							this.candView.setCandler(null);
						}
					} else {
						this.candView.setCandler(this.keyboardView.candidateBar);
					}
					break;
				case 2:
					this.sessionState.popupReady = true;
					this.inputController.setSublist(this.sublistView);
					this.candView.setCandler(this.hardCandHandler);
			}
		}

		this.candView.init();
	}

	public final void switchKeymapByOptionId(byte optionId) {
		// Works only while the board is shown. Nothing happens when the inactive slot is unset or
		// already holds optionId. The active slot is changed only when it too differs. For
		// example, inactive 2, active 1 and option 3 set slot key 3, apply the bit mode and
		// dispatch action 118.
		if (this.keyboardView != null && this.keyboardView.isShown()) {
			byte inactiveKey = KeyMapper.getInactiveKey();
			if (inactiveKey >= 0 && inactiveKey != optionId) {
				byte activeKey = KeyMapper.getActiveKey();
				if (activeKey >= 0 && activeKey != optionId) {
					KeyMapper.setSlotKey(optionId);
				}

				this.imeSettings.applyBitMode(optionId);
				this.inputController.dispatchAction(118);
				this.inputController.update();
			}
		}

	}

	/**
	 * Queries MAIN/HOME activities with 65536 (MATCH_DEFAULT_ONLY) and adds each new package name
	 * once. Any exception leaves the list null, and isHomeApp then queries again.
	 */
	public final void updateHomePackages() {
		try {
			PackageManager packageManager = this.getPackageManager();
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.HOME");
			List resolved = packageManager.queryIntentActivities(intent, 65536);
			if (this.homePackages == null) {
				this.homePackages = new ArrayList();
			}

			for (Object item : resolved) {
				ResolveInfo resolveInfo = (ResolveInfo) item;
				if (!this.homePackages.contains(resolveInfo.activityInfo.packageName)) {
					this.homePackages.add(resolveInfo.activityInfo.packageName);
				}
			}
		} catch (Exception e) {
			this.homePackages = null;
		}

	}

	/**
	 * Holder for the process-wide counters kept in the static stats field.
	 */
	public static final class Stats {
		public int cloudSuggestCount;
	}
}
