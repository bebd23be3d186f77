/*
 * Runs a background loop that posts a LevelUpdater to the owner's handler every 100 ms, until it
 * is interrupted or the owner's panel starts animating.
 */
package com.baidu;

class LevelPollThread extends Thread
{
  final VoiceInputController owner;
  private boolean interrupted = false;

  LevelPollThread(VoiceInputController paramVoiceInputController)
  {
    super();
    this.owner = paramVoiceInputController;
  }

  @Override
  public void interrupt()
  {
    // The flag is set before interrupting, so the loop ends even when the interrupt arrives
    // outside the sleep.
    this.interrupted = true;
    super.interrupt();
  }

  @Override
  public void run()
  {
    while ((!this.interrupted) && (!this.owner.statusView.isAnimating))
    {
      try
      {
        this.owner.mHandler.post(new LevelUpdater(this));
        Thread.sleep(100L);
      }
      catch (InterruptedException localInterruptedException)
      {
        break;
      }
    }
  }
}
