/*
 * Stops and releases each media player when its playback completes, and notifies the owning client
 * when that player is the client's current one.
 */
package com.baidu.voicerecognition.android;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final VoiceRecognitionClient client;

    PlaybackCompletionListener(VoiceRecognitionClient client) {
        this.client = client;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the client's current player sends status message 9 (when the client state is 5) and
        // clears the reference; every finished player is still stopped and released.
        if (mp == this.client.mediaPlayer) {
            if (this.client.statusHandler != null && VoiceRecognitionClient.clientState == 5) {
                this.client.statusHandler.obtainMessage(9).sendToTarget();
            }
            this.client.mediaPlayer = null;
        }
        mp.stop();
        mp.release();
    }
}
