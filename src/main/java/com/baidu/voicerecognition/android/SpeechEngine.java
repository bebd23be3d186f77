/*
 * Drives a native speech-detection engine from VoiceRecorder callbacks and reports to a
 * RecognitionCallback. start launches a new recorder, and its onStart initializes the engine for
 * the speech mode and may play a start prompt. Each audio chunk has prompt-time samples trimmed,
 * goes to the listener, is fed to the engine, and its detect result is reported with callback
 * bytes. onRecordEnd reports a final result and stops the engine.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.baidu.android.common.logging.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

final class SpeechEngine
        implements VoiceRecorderListener
{
    private static final String LOG_TAG = SpeechEngine.class.getSimpleName();

    /**
     * playState uses these values as literals: -1 before any prompt, 0 while the prompt plays, 1
     * once it completes.
     */
    final int stateUnset = -1; final int stateIdle = 0; final int stateActive = 1;
    volatile int playState;
    boolean speechStarted;
    private boolean promptPlayed;
    long playEndTime;
    long playDuration;
    /**
     * Samples still to drop from incoming audio; the prompt-completion listener adds to it and
     * onAudioData consumes it.
     */
    long skipSamples;
    private byte[] callbackBuffer;
    private boolean recording;
    private boolean engineStarted;
    /**
     * The previous chunk's detect result, reset to 0 on engine start; onRecordEnd uses it to
     * choose between a final detect and result 3.
     */
    private int lastDetectState;
    private Context context;
    MediaPlayer mediaPlayer;
    RecognitionCallback listener;
    VoiceRecognitionConfig config;
    private JNI engine;
    volatile VoiceRecorder recorder;
    private int sourceId;
    private String sessionTime;
    private int cvn;

    /**
     * Loads the native library from the directory in the system property when set, otherwise by
     * library name; only Exception subclasses are caught and logged.
     */
    static
    {
        String libPath = System.getProperty("com.baidu.voicerecognition.android.VoiceProcessEngine.libpath");
        try
        {
            if (TextUtils.isEmpty(libPath))
                System.loadLibrary("BDVoiceRecognitionClient_V1");
            else
            {
                System.load(libPath + "/libBDVoiceRecognitionClient_V1.so");
            }
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "Exception: loadLibrary error!");
            e.printStackTrace();
        }
    }

    public SpeechEngine()
    {
        this.mediaPlayer = null;
        this.playState = -1;

        this.speechStarted = false;

        this.promptPlayed = false;
        this.playEndTime = 0L;
        this.playDuration = 0L;
        this.skipSamples = 0L;
        this.callbackBuffer = new byte[8192];

        this.recording = false;
        this.engineStarted = false;

        this.lastDetectState = 0;

        this.sourceId = -1;

        this.cvn = -1;
        this.engine = new JNI();
        this.sessionTime = new SimpleDateFormat("MM_dd_HH_mm_ss").format(
                new Date());
    }

    /**
     * A sample rate of 16000 selects encode format 4, and any other rate selects 0. Modes 0 and 1
     * each set their own parameters, then run init, cvn, open and start. The result is true only
     * if init, open and start all return 0, and false for a null recorder or any other mode.
     */
    private synchronized boolean startEngine(VoiceRecorder recorder, int sourceId)
    {
        boolean started = false;
        if ((recorder != null) && (recorder.getAudioRecord() != null))
        {
            int sampleRate = recorder.getAudioRecord().getSampleRate();
            int encodeFormat;
            if (sampleRate == 8000)
                encodeFormat = 0;
            else if (sampleRate == 16000)
                encodeFormat = 4;
            else {
                encodeFormat = 0;
            }

            this.engine.mfeSetParam(8, 0);

            if (sourceId == 0)
            {
                this.engine.mfeSetParam(10, 0);

                this.engine.mfeSetParam(2, 900);
                int nRet0 = this.engine.mfeInit(sampleRate, encodeFormat);
                boolean isInitOK = nRet0 == 0;

                if ((this.cvn >= 0) && (this.cvn < 256))
                {
                    this.engine.mfePutCvn((byte)this.cvn);
                    Log.e(LOG_TAG, "...." + (int)(byte)this.cvn);
                }
                nRet0 = this.engine.mfeOpen();
                boolean isOpenOK = nRet0 == 0;

                nRet0 = this.engine.mfeStart();
                boolean isStartOK = nRet0 == 0;

                started = (isInitOK) && (isOpenOK) && (isStartOK);
            }
            else if (sourceId == 1)
            {
                if (sampleRate == 16000)
                    this.engine.mfeSetParam(12, 5);
                else if (sampleRate == 8000) {
                    this.engine.mfeSetParam(12, 5);
                }
                this.engine.mfeSetParam(10, 1);

                this.engine.mfeSetParam(1, 250);
                this.engine.mfeSetParam(2, 1875);

                this.engine.mfeSetParam(3, 10);
                this.engine.mfeSetParam(4, 5);
                this.engine.mfeSetParam(8, 0);

                if (this.config.logEnabled)
                {
                    this.engine.mfeSetParam(17, 1);
                }

                int nRet0 = this.engine.mfeInit(sampleRate, encodeFormat);
                boolean isInitOK = nRet0 == 0;

                if ((this.cvn >= 0) && (this.cvn < 256))
                {
                    this.engine.mfePutCvn((byte)this.cvn);
                    Log.e(LOG_TAG, "...." + (int)(byte)this.cvn);
                }
                nRet0 = this.engine.mfeOpen();
                boolean isOpenOK = nRet0 == 0;

                nRet0 = this.engine.mfeStart();
                boolean isStartOK = nRet0 == 0;

                started = (isInitOK) && (isOpenOK) && (isStartOK);
            }
        } else {
            Log.e(LOG_TAG, "recorder or recorder.getAudioRecord() is null");
        }

        return started;
    }

    /**
     * Returns true only when this call starts the engine; an engine already running makes it
     * return false, which onStart reports as an init failure.
     */
    private boolean startEngineIfIdle(VoiceRecorder recorder, int sourceId) {
        if (!this.engineStarted) {
            this.engineStarted = startEngine(recorder, sourceId);
            this.lastDetectState = 0;
            return this.engineStarted;
        }
        return false;
    }

    /**
     * An UnsatisfiedLinkError from the native calls is ignored, so engineStarted is still cleared.
     */
    private synchronized void stopEngine() {
        if (this.engineStarted) {
            try {
                this.engine.mfeStop();
                this.engine.mfeClose();
                this.engine.mfeExit();
            }
            catch (UnsatisfiedLinkError e)
            {
            }
            this.engineStarted = false;
        }
    }

    /**
     * Plays the start sound at most once per start call. If MediaPlayer.create returns null or the
     * resource is missing, nothing plays and playState and promptPlayed keep their values.
     */
    public void playPrompt() {
        if ((this.config.beginSoundEnabled) && (!this.promptPlayed)) {
            try {
                this.mediaPlayer = MediaPlayer.create(this.context, this.config.beginSoundEffectId);
            }
            catch (Resources.NotFoundException e)
            {
            }
            if (this.mediaPlayer != null)
            {
                this.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener2(this));
                this.mediaPlayer.start();
                this.playState = 0;
                this.listener.onStatus(0);
                this.promptPlayed = true;
            }
        }
    }

    public void setCvn(int cvn)
    {
        if ((cvn >= 0) && (cvn <= 255))
            this.cvn = cvn;
    }

    /**
     * Stops any running engine and stops the old recorder with true, as cancel does; the engine
     * itself is started later, from the new recorder's onStart.
     */
    void start(Context context, VoiceRecognitionConfig config) {
        int sourceId = config.speechMode;
        if (this.engineStarted) {
            stopEngine();
        }

        this.recording = true;
        this.sourceId = sourceId;

        this.promptPlayed = false;

        this.context = context;

        this.config = config;

        if (this.recorder != null) {
            this.recorder.stop(true);
        }
        this.recorder = new VoiceRecorder(context, this, config);
        this.recorder.start2();
    }

    public void setListener(RecognitionCallback callback) {
        this.listener = callback;
    }

    /**
     * Acts only for the current recorder while recording is still set. After detect result 1 it
     * flushes with an empty chunk, detects once more and reports that result; after 0 it reports
     * result 3 with no bytes. The recorder is then dropped and the engine stopped; speechStarted
     * is reset for any recorder.
     */
    @Override
    public synchronized void onRecordEnd(VoiceRecorder recorder) {
        if (this.recorder == recorder) {
            if (this.recording) {
                if (this.lastDetectState == 1) {
                    this.engine.mfeSendData(null, 0);
                    int ret = this.engine.mfeDetect();
                    int rc = 0;
                    rc = this.engine.mfeGetCallbackData(this.callbackBuffer, this.callbackBuffer.length);

                    if (this.listener != null)
                    {
                        this.listener.onResult(ret, this.lastDetectState, this.callbackBuffer, rc);
                    }
                }
                else if ((this.lastDetectState == 0) && (this.listener != null))
                {
                    this.listener.onResult(3, this.lastDetectState, this.callbackBuffer, 0);
                }
            }
            this.recorder = null;
            stopEngine();
        }
        this.speechStarted = false;
    }

    @Override
    public void onProgress(VoiceRecorder recorder, long timeInMs)
    {
        if ((this.recorder == recorder) &&
                (this.recording) &&
                (this.listener != null))
            this.listener.onProgress(timeInMs);
    }

    @Override
    public synchronized void onAudioData(VoiceRecorder recorder, short[] data, int size)
    {
        if (recorder.finished) {
            SpeechLogger.logE("recorder " + recorder + "has been canceled");
            return;
        }

        // Drop samples recorded while the start prompt was still playing
        if ((this.config.beginSoundEnabled) && (this.config.useDefaultAudioSource) && (
                (this.skipSamples > 0L) || (this.playState == 0)))
        {
            // While the prompt plays, each chunk is dropped and skipSamples goes negative by its
            // size. The completion listener then adds the prompt time, leaving only samples not
            // yet dropped: at 16000 Hz, 500 ms and 6400 dropped leave 8000 - 6400 = 1600.
            if (this.playState == 0) {
                this.skipSamples -= size;
                return;
            }

            // With 1600 to skip and 1024-sample chunks, the first chunk is dropped, leaving 576.
            // The second keeps its last 448 samples, moved to the front of data with size 448.
            if (this.skipSamples > size) {
                this.skipSamples -= size;

                return;
            }

            int start = (int)this.skipSamples;

            int numSubsamples = size - start;
            short[] mData = new short[numSubsamples];
            System.arraycopy(data, start, mData, 0, numSubsamples);

            System.arraycopy(mData, 0, data, 0, numSubsamples);

            this.skipSamples = 0L;

            size = numSubsamples;
        }
        else if (this.listener != null) {
            if (!this.speechStarted) {
                this.speechStarted = true;
                this.listener.onStatus(2);
            }
        }

        if ((recorder == this.recorder) && (this.recording))
        {
            if ((this.listener != null) && (data != null) && (size > 0))
            {
                this.listener.onAudio(data, size);
            }

            // A nonzero return from feeding the engine cancels recording before any detect or
            // result for this chunk.
            if (this.engine.mfeSendData(data, size) != 0) {
                cancel();
                return;
            }

            int ret = -1;

            int rc = -1;
            // Callback bytes are fetched only for results 0, 1 and 2; otherwise rc stays -1 and
            // the listener gets the reused buffer unchanged.
            ret = this.engine.mfeDetect();

            if (ret == 0) {
                rc = this.engine.mfeGetCallbackData(this.callbackBuffer, this.callbackBuffer.length);
            }
            else if (ret == 1) {
                rc = this.engine.mfeGetCallbackData(this.callbackBuffer, this.callbackBuffer.length);
            }
            else if (ret == 2) {
                rc = this.engine.mfeGetCallbackData(this.callbackBuffer, this.callbackBuffer.length);
            }

            if (this.listener != null)
            {
                this.listener.onResult(ret, this.lastDetectState, this.callbackBuffer, rc);
            }

            // The listener above saw the previous state; the new result is stored only afterwards,
            // even when cancelling.
            if (ret > 1) {
                cancel();
            }

            this.lastDetectState = ret;
        }
    }

    /**
     * A finished recorder returns false with no status. Otherwise the engine starts only when
     * inSession is true, and on success it adopts the recorder and plays the prompt; any false
     * result sends status 3 to a set listener.
     */
    @Override
    public boolean onStart(VoiceRecorder recorder, boolean inSession)
    {
        boolean OK = false;
        if (recorder.finished) {
            SpeechLogger.logE("recorder " + recorder + "has been canceled");
            return OK;
        }
        this.sessionTime = new SimpleDateFormat("MM_dd_HH_mm_ss").format(new Date());

        SpeechLogger.logD("created recorder: " + recorder);
        if (inSession) {
            OK = startEngineIfIdle(recorder, this.sourceId);
            if (OK) {
                this.recorder = recorder;
                playPrompt();
            }
        }
        if ((inSession) && (!OK)) {
            Log.e(LOG_TAG, "init engine failure");
        }
        if ((this.listener != null) && (!OK)) {
            this.listener.onStatus(3);
        }
        return OK;
    }

    /**
     * Clears recording first, so later onAudioData calls feed nothing and onRecordEnd reports no
     * final result, then stops the recorder with true.
     */
    void cancel() {
        this.recording = false;

        SpeechLogger.logD("cancel, mRecorder " + this.recorder);
        if (this.recorder != null)
            this.recorder.stop(true);
    }

    /**
     * Keeps recording set, so onRecordEnd still flushes a final result; the recorder is stopped
     * with false.
     */
    void stop()
    {
        if (this.recorder != null) {
            this.recorder.stop(false);
        }
    }

    /**
     * Stops the engine and drops the recorder whichever recorder reports; listener must be set
     * before any error arrives.
     */
    @Override
    public void onError(int errNo)
    {
        stopEngine();
        this.listener.onError(errNo);

        this.recorder = null;
    }
}
