/*
 * Runnable that calls initEngine on its recognizer, so that startVoiceRecognition can load the
 * native engine on a separate thread.
 */
package com.baidu.input.ime.voicerecognize.easr;

class EngineInitTask implements Runnable {

    final VoiceRecognizer owner;

    EngineInitTask(VoiceRecognizer recognizer) {
        super();
        owner = recognizer;
    }

    @Override
    public void run() {
        owner.initEngine();
    }
}
