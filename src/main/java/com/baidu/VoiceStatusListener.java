/*
 * Receives recognizer callbacks and turns them into controller and panel updates. Status 0 marks
 * recognition as running, starts the level poll and acquires a wake lock; 2 and 4 advance the
 * panel; 10 applies partial results. Status 5 applies final results, then finishes, resets and
 * counts the session; 61440 resets. onError stores the detail code, and a later status 65535 maps
 * that stored code to a panel state before resetting.
 */
package com.baidu;

import android.os.PowerManager;

import com.baidu.input.plugin.PluginManager;
import com.baidu.input_epd.R;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;

class VoiceStatusListener
  implements VoiceRecognitionClient.VoiceClientStatusChangeListener
{
  /**
   * Set only by onError and read on status 65535, so the most recently reported error code decides
   * the state shown.
   */
  private int lastError;
  final VoiceInputController owner;

  VoiceStatusListener(VoiceInputController paramVoiceInputController)
  {
    this.owner = paramVoiceInputController;
  }

  @Override
  public void onClientStatusChange(int paramInt, Object paramObject)
  {
    switch (paramInt)
    {
    case 0:
      this.owner.recognizing = true;
      this.owner.statusView.setState((byte)2, R.string.multimedia_inputting);
      // The new poll replaces the field, so updates from any earlier poll are ignored.
      this.owner.pollThread = new LevelPollThread(this.owner);
      this.owner.pollThread.start();
      this.owner.startMillis = System.currentTimeMillis();
      PowerManager localPowerManager = (PowerManager)this.owner.imeState.service.getSystemService("power");
      // The lock stays held until resetRecognition or message 12 releases it.
      this.owner.wakeLock = localPowerManager.newWakeLock(26, "imevoice");
      if ((this.owner.wakeLock != null) && (!this.owner.wakeLock.isHeld()))
        this.owner.wakeLock.acquire();
      break;
    case 2:
      // Panel state 0, which the error branches set, is left as it is rather than being
      // overwritten.
      if (this.owner.statusView.getVoiceState() != 0)
        this.owner.statusView.setState((byte)3, 0);
      break;
    case 4:
      if (this.owner.statusView.getVoiceState() != 0)
        this.owner.statusView.setState((byte)4, R.string.multimedia_processing);
      break;
    case 5:
      // Clearing the field first makes queued level updates return, so they cannot change the
      // panel after finishInput sets state 5.
      if (this.owner.pollThread != null)
      {
        this.owner.pollThread.interrupt();
        this.owner.pollThread = null;
      }
      // Order matters: results are written while composing text is still open, finishInput reads
      // the text before the cursor, and only then does resetRecognition end composing.
      this.owner.applyResults(paramObject, true);
      this.owner.finishInput();
      this.owner.resetRecognition();
      this.owner.reportStats();
      break;
    case 10:
      this.owner.applyResults(paramObject, false);
      break;
    case 61440:
      this.owner.resetRecognition();
      this.owner.statusView.setState((byte)5, R.string.waiting);
      break;
    case 65535:
      // Example: onError(x, 131075) followed by status 65535 shows state 0 with code -14.
      if (this.lastError == 131072)
      {
        this.owner.statusView.setState((byte)0, -13);
      }
      else if (this.lastError == 131074)
      {
        this.owner.statusView.setState((byte)0, -13);
      }
      else if (this.lastError == 131075)
      {
        this.owner.statusView.setState((byte)0, -14);
      }
      else if ((this.lastError == 262144) || (this.lastError == 262145) || (this.lastError == 262146))
      {
        this.owner.resetRecognition();
        if ((VoiceInputController.voiceEnabled) && (!PrefConfig.cantoneseVoice))
        {
          if ((PluginManager.getInstance() != null) && (PluginManager.getInstance().hasPlugin("com.baidu.input.plugin.kit.offlinevoicerec")))
            this.owner.statusView.setState((byte)6, 1);
          else
            this.owner.statusView.setState((byte)6, 0);
        }
        else
        {
          this.owner.statusView.setState((byte)0, -12);
        }
      }
      else if (this.lastError == 262148)
      {
        this.owner.statusView.setState((byte)0, -13);
      }
      else if (this.lastError == 196608)
      {
        this.owner.statusView.setState((byte)0, -22);
      }
      else if (this.lastError == 196609)
      {
        this.owner.statusView.setState((byte)0, -22);
      }
      else if (this.lastError == 196610)
      {
        this.owner.statusView.setState((byte)0, -21);
      }
      else if ((this.lastError == 327680) || (this.lastError == 339969) || (this.lastError == 339970) || (this.lastError == 339971) || (this.lastError == 339972) || (this.lastError == 339973))
      {
        this.owner.statusView.setState((byte)0, -13);
      }
      else if (this.lastError != 131073)
      {
        this.owner.statusView.setState((byte)4, R.string.multimedia_processing);
      }
      this.owner.resetRecognition();
      break;
    default:
      break;
    }
  }

  @Override
  public void onError(int paramInt1, int paramInt2)
  {
    // Only the second argument is kept; the first is not read.
    this.lastError = paramInt2;
    this.owner.recognizing = false;
    this.owner.resetRecognition();
  }

  @Override
  public void onNetworkStatusChange(int paramInt, Object paramObject)
  {
  }
}
