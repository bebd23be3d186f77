/*
 * Drives one voice-input session for the input method. startVoiceInput shows the voice panel,
 * picks a mode through resolveRecognitionMode, then calls init and startRecognition. The
 * recognizer reports back through VoiceStatusListener, which calls applyResults for partial and
 * final text, then finishInput, resetRecognition and reportStats. State shared with that listener,
 * the level poll thread and VoiceInputHandler lives in package-private fields such as statusView,
 * pollThread, wakeLock and recognizing. init must run before startRecognition, because it sets
 * inputAllowed and useHighSampleRate, which startRecognition reads.
 */
package com.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;
import com.baidu.voicerecognition.android.Candidate;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public final class VoiceInputController
{
  /**
   * Read by resolveRecognitionMode and VoiceStatusListener. When false, mode resolution skips
   * every network check and yields 0.
   */
  public static boolean voiceEnabled = true;
  private static DetectThread instance = null;
  /**
   * Selection start captured by init; finishInput writes it into the completer's segment start
   * offset.
   */
  private int cursorPos;
  /**
   * Set by updateInputFlags. It turns punctuation on or off in startRecognition, controls string
   * stripping in applyResults and controls the trailing-text step in finishInput.
   */
  private boolean inputAllowed = true;
  /**
   * True from listener status 0 until a reset or error. While it is true, startRecognition ends
   * speech instead of starting again.
   */
  public boolean recognizing = false;
  /**
   * Offset in the completer's segments where the next final candidate list starts;
   * resetRecognition sets it back to 0.
   */
  private int committedLength = 0;
  private VoiceStatusListener statusListener = new VoiceStatusListener(this);
  InputController imeState;
  /**
   * Acquired by the listener when recording starts; released and nulled by resetRecognition or by
   * message 12.
   */
  PowerManager.WakeLock wakeLock;
  StringBuilder resultBuffer;
  long startMillis;
  private long requestMillis;
  Handler mHandler;
  String sessionText = null;
  /**
   * Mode returned by resolveRecognitionMode, kept so that reportStats can count by mode; -1 until
   * the first start.
   */
  private int recognizeResult = -1;
  /**
   * Current level poll. LevelUpdater compares itself against this field, so updates from a stopped
   * or replaced poll are ignored.
   */
  Thread pollThread;
  private final Handler uiHandler = new VoiceInputHandler(this);
  public VoiceRecognizer voiceEngine;
  private ExtractedText extractedText;
  VoicePanel statusView;
  /**
   * Chosen by init from the CPU max frequency and screen scale; it only matters when netStat is 3.
   */
  private boolean useHighSampleRate;
  Context mContext;
  /**
   * Closed and set to null by VoiceInputHandler on message 12.
   */
  FileWriter logWriter;
  public EditorPopup popup;

  public VoiceInputController(InputController paramInputController)
  {
    this.committedLength = 0;
    this.imeState = paramInputController;
    this.mContext = this.imeState.service;
    this.mHandler = new Handler();
    this.voiceEngine = VoiceRecognizer.getInstance(this.mContext);
    // The popup is taken from AppState.editor once, at construction.
    this.popup = AppState.editor;
  }

  /**
   * Writes recognizer results as composing text. With false, the object is a list of strings
   * (partial results), joined in order. With true, it is a list of candidate lists: the first
   * candidates are joined, and each first word is also appended to the completer's segments, with
   * alternatives registered at the running committedLength. Null, non-list or empty input does
   * nothing.
   */
  final void applyResults(Object paramObject, boolean paramBoolean)
  {
    if ((paramObject != null) && ((paramObject instanceof List)) && (((List)paramObject).size() > 0))
    {
      StringBuffer localStringBuffer = new StringBuffer();
      if (!paramBoolean)
      {
        for (String str : (List<String>)paramObject)
        {
          if ((str != null) && (str.length() > 0))
            localStringBuffer.append(str);
        }
      }
      else
      {
        for (List localList : (List<List>)paramObject)
        {
          if ((localList != null) && (localList.size() > 0))
          {
            localStringBuffer.append(((Candidate)localList.get(0)).getWord());
            if ((paramBoolean) && (this.imeState.completer != null) && (localList != null))
            {
              // When big5 is on, every candidate is converted in place, so the segment text and
              // the registered alternatives both use the converted form.
              if (PrefConfig.big5)
              {
                for (Candidate localCandidate : (List<Candidate>)localList)
                  localCandidate.setWord(transcodeChars(localCandidate.getWord()));
              }
              String str = ((Candidate)localList.get(0)).getWord();
              // Only when punctuation is not allowed is the fixed string removed from the segment;
              // the joined composing text built above keeps it.
              if (!this.inputAllowed)
                str = str.replace("\ufffd\ufffd", "").replace("\ufffd\ufffd", "");
              this.imeState.completer.segments.append(str);
              // Alternatives are registered only when a list holds more than one candidate.
              if (localList.size() > 1)
                this.imeState.completer.addCandidates(this.committedLength, str.length(), localList);
              // Example: final words "ab" then "cde" register their alternatives at offsets 0 and
              // 2, leaving committedLength at 5.
              this.committedLength += str.length();
            }
          }
        }
      }
      // Each call replaces the whole composing text with the joined string and places the cursor
      // after it.
      if (PrefConfig.big5)
        this.imeState.inputConn.setComposingText(transcodeChars(localStringBuffer.toString()), 1);
      else
        this.imeState.inputConn.setComposingText(localStringBuffer.toString(), 1);
    }
  }

  /**
   * Passes chars 1–127 through unchanged. Every other char, including 0, is mapped one at a time
   * through the core's PlFindFT lookup and the results are concatenated. An empty string is
   * returned as is.
   */
  private final String transcodeChars(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    int i = arrayOfChar.length;
    if (i > 0)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      for (int j = 0; j < i; j++)
        if ((arrayOfChar[j] <= 0) || (arrayOfChar[j] >= 128))
          localStringBuilder.append(AppState.core.PlFindFT(String.valueOf(arrayOfChar[j])));
        else
          localStringBuilder.append(arrayOfChar[j]);
      paramString = localStringBuilder.toString();
    }
    return paramString;
  }

  /**
   * Prepares a session: clears the skip flag, records the cursor position, recomputes inputAllowed
   * and chooses the sample rate.
   */
  private void init()
  {
    AppState.skipVoiceFinish = false;
    if ((this.imeState != null) && (this.imeState.inputConn != null))
      this.extractedText = this.imeState.inputConn.getExtractedText(new ExtractedTextRequest(), 0);
    // When the connection is null, extractedText, and so cursorPos, keep the values from the
    // previous call.
    if (this.extractedText != null)
      this.cursorPos = this.extractedText.selectionStart;
    updateInputFlags();
    String str = readCpuMaxFreq();
    try
    {
      // Examples: 1,000,000 gives the high rate. 700,000 gives the low rate with scale 1.5 and the
      // high rate with scale 1.0. Below 600,000 the field keeps its previous value.
      if (Integer.valueOf(str).intValue() >= 600000)
      {
        if ((Integer.valueOf(str).intValue() < 800000) && (AppState.selfScale >= 1.5D))
          this.useHighSampleRate = false;
        else
          this.useHighSampleRate = true;
      }
    }
    catch (NumberFormatException localNumberFormatException)
    {
      // A non-numeric reading, such as the "N/A" default, sets the high rate only for scales of
      // 1.5 or more; otherwise the previous value stays.
      if (AppState.selfScale >= 1.5D)
        this.useHighSampleRate = true;
    }
  }

  /**
   * Punctuation is refused in three cases: the autoAddPunc preference is off; the cache's last
   * index is positive but not in allowedCodes; or the masked input type or flags match one of the
   * listed values. Otherwise it is allowed.
   */
  private void updateInputFlags()
  {
    // 0xFF0 keeps the variation field of the platform's InputType layout, and 0xFF keeps the low
    // byte of the flags.
    int i = ((ImeService_EPD)this.mContext).inputType & 0xFF0;
    int j = ((ImeService_EPD)this.mContext).inputFlags & 0xFF;
    if (!PrefConfig.autoAddPunc)
    {
      this.inputAllowed = false;
      return;
    }
    // A last index of 0 or less skips the allowed-code check.
    int lastIndex = AppState.wordFrequencyCache.getLastIndex();
    if (lastIndex > 0)
    {
      boolean bool = false;
      for (int k = 0; k < WordFrequencyCache.allowedCodes.length; k++)
      {
        if (WordFrequencyCache.allowedCodes[k] == lastIndex)
        {
          bool = true;
          break;
        }
      }
      if (!bool)
      {
        this.inputAllowed = false;
        return;
      }
    }
    if ((i != 16) && (i != 160) && (i != 32) && (i != 128) && (i != 96) && (i != 112) && (i != 144) && (j != 3) && (j != 2))
      this.inputAllowed = true;
    else
      this.inputAllowed = false;
  }

  /**
   * Returns the first line of the CPU0 scaling_max_freq sysfs file, trimmed. If that file is
   * missing or unreadable it returns "N/A", which init then handles as a parse failure.
   */
  private final String readCpuMaxFreq()
  {
    String str = "N/A";
    try
    {
      FileReader localFileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
      str = new BufferedReader(localFileReader).readLine().trim();
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
    }
    catch (IOException localIOException)
    {
    }
    return str;
  }

  // Chooses the recognizer: -1 none available, 0 online, 1 offline.
  private int resolveRecognitionMode()
  {
    // Starts at 0, so voiceEnabled false or netStat 3 gives mode 0 with no further checks.
    int i = 0;
    if ((voiceEnabled) && (AppState.netStat != 3))
    {
      if (AppState.netStat == 1)
      {
        // With netStat 1, offline mode is considered only when preference flag 2481 is set. It
        // gives -1 when the offline plugin is missing (with a plugin manager present) or the CPU
        // lacks NEON, else 1. Without the flag the result stays 0.
        if (AppState.prefs.getFlag(2481))
          i = ((PluginManager.getInstance() != null) && (!PluginManager.getInstance().hasPlugin("com.baidu.input.plugin.kit.offlinevoicerec"))) || ((0x2 & readCpuFeatures()) == 0) ? -1 : 1;
      }
      else if (AppState.netStat == 0)
      {
        // With netStat 0, offline needs NEON and either no plugin manager or the plugin installed.
        // Otherwise the result is -1, except that Cantonese leaves it at 0.
        if (((PluginManager.getInstance() == null) || (PluginManager.getInstance().hasPlugin("com.baidu.input.plugin.kit.offlinevoicerec"))) && ((0x2 & readCpuFeatures()) != 0))
          i = 1;
        else if (!PrefConfig.cantoneseVoice)
          i = -1;
      }
      else
      {
        // Any other netStat value selects offline.
        i = 1;
      }
    }
    return i;
  }

  // Bit 0x1: ARM processor, bit 0x2: NEON support.
  protected static int readCpuFeatures()
  {
    int i = 0;
    File localFile = new File("/proc/cpuinfo");
    BufferedReader localBufferedReader = null;
    try
    {
      localBufferedReader = new BufferedReader(new FileReader(localFile));
      while (true)
      {
        String str2 = localBufferedReader.readLine();
        if (str2 == null)
          break;
        // A line containing "Processor" is checked only for ARM, so a line holding both words
        // never sets the NEON bit.
        if (str2.contains("Processor"))
        {
          if (str2.contains("ARM"))
            i |= 1;
        }
        else if ((str2.contains("Features")) && (str2.contains("neon")))
          i |= 2;
      }
      localBufferedReader.close();
    }
    catch (IOException localIOException1)
    {
      // On a read error the bits found so far are returned.
      localIOException1.printStackTrace();
    }
    finally
    {
      if (localBufferedReader != null)
        try
        {
          localBufferedReader.close();
        }
        catch (IOException localIOException2)
        {
        }
    }
    return i;
  }

  /**
   * Puts the panel in state 5. When punctuation is allowed and a fixed string sits just before the
   * cursor, it re-commits that string and drops the last completer segment. If skipVoiceFinish was
   * set, the flag is cleared and the method returns before the completer refresh.
   */
  final void finishInput()
  {
    this.statusView.setState((byte)5, 0);
    if ((this.inputAllowed) && (this.imeState.inputConn != null))
    {
      if (AppState.skipVoiceFinish)
      {
        AppState.skipVoiceFinish = false;
        return;
      }
      String str = "\ufffd\ufffd";
      CharSequence localCharSequence = this.imeState.inputConn.getTextBeforeCursor(1, 0);
      if ((localCharSequence != null) && (localCharSequence.equals(str)))
      {
        this.imeState.inputConn.deleteSurroundingText(1, 0);
        this.imeState.inputConn.commitText(str, 1);
        if (this.imeState.completer != null)
          this.imeState.completer.segments.removeLast();
      }
    }
    if (this.imeState.completer != null)
    {
      // Anchors the segments at the cursor position captured in init, then schedules a refresh.
      this.imeState.completer.segments.startOffset = this.cursorPos;
      this.imeState.completer.scheduleRefresh(true);
    }
  }

  /**
   * Ends a session: stops the level poll, zeroes committedLength, stops panel animation, clears
   * recognizing, finishes composing text and releases the wake lock. Each step is guarded, so
   * repeated calls from the listener only call finishComposingText again.
   */
  final void resetRecognition()
  {
    if (this.pollThread != null)
    {
      // Interrupting sets the poll's own stop flag. Nulling the field also makes any LevelUpdater
      // already queued return early.
      this.pollThread.interrupt();
      this.pollThread = null;
    }
    this.committedLength = 0;
    if (this.statusView != null)
      this.statusView.isAnimating = false;
    this.recognizing = false;
    if ((this.imeState != null) && (this.imeState.inputConn != null))
      this.imeState.inputConn.finishComposingText();
    if ((this.wakeLock != null) && (this.wakeLock.isHeld()))
    {
      this.wakeLock.release();
      this.wakeLock = null;
    }
  }

  /**
   * Adds usage counters for the mode chosen at start. Mode 0 counts by panel height setting and
   * Cantonese, mode 1 by panel height, and -1 adds nothing in the switch. The three calls after
   * the switch run for every mode.
   */
  final void reportStats()
  {
    switch (this.recognizeResult)
    {
    case 0:
      if (AppState.prefs != null)
      {
        if (VoicePanel.useTopKeyHeight)
        {
          if (PrefConfig.cantoneseVoice)
          {
            AppState.prefs.addCount((short)414);
            break;
          }
          AppState.prefs.addCount((short)412);
          break;
        }
        if (PrefConfig.cantoneseVoice)
        {
          AppState.prefs.addCount((short)398);
          break;
        }
        AppState.prefs.addCount((short)380);
      }
      break;
    case 1:
      if (AppState.prefs != null)
      {
        if (VoicePanel.useTopKeyHeight)
        {
          AppState.prefs.addCount((short)416);
          break;
        }
        AppState.prefs.addCount((short)382);
      }
      break;
    default:
      break;
    }
    AppState.prefs.addCount((short)230);
    AppState.prefs.addByte(1908);
    DeviceInfo.uploadIfNewDay((byte)2, (short)1856);
  }

  /**
   * Asks the engine to stop; with true it also releases the shared recognizer instance.
   */
  public void stopRecognition(boolean paramBoolean)
  {
    if (this.voiceEngine != null)
      this.voiceEngine.stopVoiceRecognition();
    if (paramBoolean)
      releaseEngine();
  }

  /**
   * Blocks the calling thread for 100 ms, then starts recognition. The flag is not read, and an
   * interrupt only shortens the wait.
   */
  public void restartAfterDelay(boolean paramBoolean)
  {
    try
    {
      Thread.sleep(100L);
    }
    catch (InterruptedException localInterruptedException)
    {
    }
    startRecognition();
  }

  public void dismissPopup()
  {
    if ((this.popup != null) && (this.popup.isShowing()))
      this.popup.dismiss();
  }

  /**
   * Stops the engine without releasing it and hides the popup. It then clears the keyboard's key
   * selection with a redraw, clears config flag 9 and dismisses the candidate list.
   */
  public final void closeVoiceInput()
  {
    stopRecognition(false);
    dismissPopup();
    if ((this.imeState.service.keyboardView != null) && (this.imeState.service.keyboardView.keyboard != null))
    {
      this.imeState.service.keyboardView.keyboard.clearKeySelection();
      // Set before postInvalidate, so the redraw it schedules sees the flag.
      KeyboardDrawState.needRedraw = true;
      this.imeState.service.keyboardView.postInvalidate();
    }
    AppState.configFlags[9] = false;
    this.imeState.dismissCandList();
  }

  /**
   * Toggles the voice panel. A showing popup is closed. Otherwise the popup switches to handler 6,
   * which becomes statusView, and the mode decides whether recognition starts online, starts
   * offline, or the panel shows state 6 or 0.
   */
  public void startVoiceInput()
  {
    if (this.popup != null)
    {
      if (this.popup.isShowing())
      {
        closeVoiceInput();
      }
      else
      {
        this.popup.setPopupHandler((byte)6);
        this.statusView = ((VoicePanel)AppState.editor.popupHandler);
        this.statusView.voiceController = this;
        this.statusView.setState((byte)1, R.string.waiting);
        // Its result is not used; resolveRecognitionMode below reads AppState.netStat.
        DeviceInfo.isOnline(this.imeState.service);
        this.recognizeResult = resolveRecognitionMode();
        switch (this.recognizeResult)
        {
        case -1:
          ((VoicePanel)this.popup.popupHandler).setState((byte)6, 0);
          break;
        case 0:
          if (AppState.prefs != null)
          {
            if (VoicePanel.useTopKeyHeight)
            {
              if (PrefConfig.cantoneseVoice)
                AppState.prefs.addCount((short)408);
              else
                AppState.prefs.addCount((short)406);
            }
            else if (PrefConfig.cantoneseVoice)
              AppState.prefs.addCount((short)396);
            else
              AppState.prefs.addCount((short)376);
          }
          // Mode 0 starts only when netStat is above 0. For example, netStat 0 with Cantonese on
          // and no offline support resolves to 0, and the panel ends in state 0 with code -17.
          if (AppState.netStat > 0)
          {
            this.voiceEngine.setRecognizerType(0);
            init();
            startRecognition();
            // An online start leaves isOfflineSwitching false; the offline branch below sets it
            // true.
            this.imeState.imeState.mode = 1;
            ((VoicePanel)this.popup.popupHandler).isOfflineSwitching = false;
            break;
          }
          ((VoicePanel)this.popup.popupHandler).setState((byte)0, -17);
          break;
        case 1:
          if (AppState.prefs != null)
          {
            if (VoicePanel.useTopKeyHeight)
              AppState.prefs.addCount((short)410);
            else
              AppState.prefs.addCount((short)378);
          }
          this.voiceEngine.setRecognizerType(1);
          init();
          startRecognition();
          this.imeState.imeState.mode = 1;
          ((VoicePanel)this.popup.popupHandler).isOfflineSwitching = true;
          break;
        default:
          break;
        }
        try
        {
          // Pauses the calling thread 35 ms before showing the popup, whichever branch ran, error
          // states included.
          Thread.sleep(35L);
        }
        catch (InterruptedException localInterruptedException)
        {
        }
        // Layout mode 2 anchors the popup to the keyboard view; otherwise it is anchored to the
        // candidate view.
        if (AppState.layoutMode == 2)
          this.popup.show(this.imeState.service.keyboardView);
        else
          this.popup.show(this.imeState.getCandView());
      }
    }
  }

  /**
   * Starts the engine with a config built from language and network state. If recognition is
   * already running, it asks the engine to finish speech, so a second call ends the current input
   * instead of starting another.
   */
  public final void startRecognition()
  {
    if (this.recognizing)
    {
      this.voiceEngine.speakFinish();
      return;
    }
    AppState.prefs.setFlag(2494, true);
    VoiceRecognitionConfig localObject;
    if (PrefConfig.cantoneseVoice)
    {
      // Config 593 is used for Cantonese and 592 otherwise; both use the same URL entry.
      localObject = new VoiceRecognitionConfig(593);
      localObject.setInputUrl(AppStrings.urls[14]);
    }
    else
    {
      localObject = new VoiceRecognitionConfig(592);
      localObject.setInputUrl(AppStrings.urls[14]);
    }
    // Punctuation follows inputAllowed, which init computes.
    this.voiceEngine.setPunctuationEnabled(this.inputAllowed);
    // 16 kHz is used only when netStat is 3 and init chose the high rate; every other case records
    // at 8 kHz.
    if ((AppState.netStat == 3) && (this.useHighSampleRate))
      localObject.setSampleRate(16000);
    else
      localObject.setSampleRate(8000);
    localObject.enableVoicePower(true);
    localObject.setSpeechMode(1);
    this.requestMillis = System.currentTimeMillis();
    int j = this.voiceEngine.startVoiceRecognition(this.statusListener, localObject);
    // A return of 1 shows code -12 for Cantonese. Otherwise it shows state 6 with 0 when offline
    // recognition is unavailable (plugin missing or no NEON), and with 1 when it is available.
    if (j == 1)
    {
      if (PrefConfig.cantoneseVoice)
        this.statusView.setState((byte)0, -12);
      else if (((PluginManager.getInstance() != null) && (!PluginManager.getInstance().hasPlugin("com.baidu.input.plugin.kit.offlinevoicerec"))) || ((0x2 & readCpuFeatures()) == 0))
        this.statusView.setState((byte)6, 0);
      else
        this.statusView.setState((byte)6, 1);
    }
    else if (j != 0)
    {
      // Nonzero codes other than 1 and 5 put the panel in state 5; a return of 0 leaves further
      // updates to VoiceStatusListener.
      if (j == 5)
      {
        // Retry once with a fresh recognizer instance
        this.voiceEngine = VoiceRecognizer.getInstance(this.mContext);
        this.voiceEngine.startVoiceRecognition(this.statusListener, localObject);
      }
      else
      {
        this.statusView.setState((byte)5, R.string.waiting);
      }
    }
  }

  /**
   * Ends the current speech input, as startRecognition does when recognition is already running.
   */
  public void stopSpeaking()
  {
    if (this.voiceEngine != null)
      this.voiceEngine.speakFinish();
  }

  /**
   * voiceEngine is not cleared here; the retry path in startRecognition fetches a new instance
   * with getInstance.
   */
  public void releaseEngine()
  {
    VoiceRecognizer.releaseInstance();
  }
}
