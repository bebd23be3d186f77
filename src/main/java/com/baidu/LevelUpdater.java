package com.baidu;

/**
 * Runs on the handler thread. An update posted by a poll that has since been stopped or replaced
 * changes nothing, and the update is skipped while the panel is in state 0, 4 or 5.
 */
class LevelUpdater
  implements Runnable
{
  final LevelPollThread pollThread;

  LevelUpdater(LevelPollThread paramLevelPollThread)
  {
    this.pollThread = paramLevelPollThread;
  }

  @Override
  public void run()
  {
    if (this.pollThread.owner.pollThread != this.pollThread)
      return;
    // The level is read before the state check, so it is read on every poll.
    long l = VoiceRecognizer.getInstance(this.pollThread.owner.mContext).getCurrentDBLevelMeter();
    if ((this.pollThread.owner.statusView.getVoiceState() == 0) || (this.pollThread.owner.statusView.getVoiceState() == 5) || (this.pollThread.owner.statusView.getVoiceState() == 4))
      return;
    this.pollThread.owner.statusView.setState((byte)3, (int)l);
  }
}
