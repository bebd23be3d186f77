/*
 * Handles the end of the start prompt, but only when the finished player is still the engine's
 * current one. It then sets playState to 1 and sends status 1. If the default audio source is off,
 * it also sends status 2 once. Finally it grows skipSamples and stops and releases the player.
 */
package com.baidu.voicerecognition.android;

import android.media.MediaPlayer;

class PlaybackCompletionListener2
        implements MediaPlayer.OnCompletionListener
{
    final SpeechEngine engine;

    PlaybackCompletionListener2(SpeechEngine engine)
    {
        this.engine = engine;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        if (this.engine.mediaPlayer == mp) {
            this.engine.playState = 1;

            this.engine.listener.onStatus(1);

            if (!this.engine.config.useDefaultAudioSource) {
                if (!this.engine.speechStarted) {
                    this.engine.speechStarted = true;
                    this.engine.listener.onStatus(2);
                }

            }

            // Count the samples recorded during the prompt so they can be skipped
            this.engine.playEndTime = System.currentTimeMillis();
            this.engine.playDuration = (this.engine.playEndTime - this.engine.recorder.startTime > 0L ? this.engine.playEndTime - this.engine.recorder.startTime : 0L);

            int sampleRate = this.engine.recorder.getAudioRecord().getSampleRate();
            // The rate is divided to samples per millisecond with integer division: at 16000 Hz, a
            // 500 ms gap adds 16 * 500 = 8000 samples.
            this.engine.skipSamples += sampleRate / 1000 * this.engine.playDuration;

            this.engine.mediaPlayer.stop();
            this.engine.mediaPlayer.release();
        }
    }
}
