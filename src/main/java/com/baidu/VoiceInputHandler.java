/*
 * Handles two messages for the controller and ignores all others. Message 11 stores the session
 * text, opens voice input and then starts a fresh result buffer. Message 12 clears the session,
 * releases a held wake lock, closes voice input and closes the log writer.
 */
package com.baidu;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

class VoiceInputHandler extends Handler
{
  final VoiceInputController owner;

  VoiceInputHandler(VoiceInputController paramVoiceInputController)
  {
    super();
    this.owner = paramVoiceInputController;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 11:
      this.owner.sessionText = ((String)paramMessage.obj);
      this.owner.startVoiceInput();
      this.owner.resultBuffer = new StringBuilder();
      break;
    case 12:
      this.owner.sessionText = null;
      if ((this.owner.wakeLock != null) && (this.owner.wakeLock.isHeld()))
      {
        this.owner.wakeLock.release();
        this.owner.wakeLock = null;
      }
      this.owner.closeVoiceInput();
      if (this.owner.logWriter != null)
      {
        try
        {
          this.owner.logWriter.close();
        }
        catch (IOException localIOException)
        {
        }
        finally
        {
          // Nulled in finally, so a failed close still drops the writer.
          this.owner.logWriter = null;
        }
      }
      break;
    default:
      break;
    }
  }
}
