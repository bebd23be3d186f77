package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.common.logging.Log;
import com.baidu.android.common.net.ConnectManager;
import com.baidu.location.BDLocation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Speech recognition client for Android.
 * <p>
 * Obtain the shared instance with {@link #getInstance(Context)} and release it with {@link #releaseInstance()}.
 * </p>
 * <p>
 * Usage:
 * <code>
 * VoiceRecognitionClient vrClient = VoiceRecognitionClient.getInstance(context);<br />
 * vrClient.setTokenApis("your apiKey", "your apiSecretKey");<br />
 * vrClient.startVoiceRecognition(listener, config);
 * </code>
 * </p>
 *
 * @see VoiceRecognitionClient#getInstance(Context)
 * @see VoiceRecognitionConfig
 */
public final class VoiceRecognitionClient implements NoProGuard {
    /**
     * Client status values arrive at handleClientStatus; error and cancel both end the session
     * through cleanUp.
     */
    public static final int CLIENT_STATUS_ERROR = 0xffff;
    public static final int CLIENT_STATUS_FINISH = 5;
    public static final int CLIENT_STATUS_NONE = 1;
    public static final int CLIENT_STATUS_SPEECH_START = 2;
    public static final int CLIENT_STATUS_START_RECORDING = 0;
    public static final int CLIENT_STATUS_SPEECH_END = 4;
    public static final int CLIENT_STATUS_USER_CANCELED = 0xf000;
    public static final int CLIENT_STATUS_PLAY_BEGINE_TONE_START = 6;
    public static final int CLIENT_STATUS_PLAY_BEGINE_TONE_END = 7;
    public static final int CLIENT_STATUS_PLAY_END_TONE_START = 8;
    public static final int CLIENT_STATUS_PLAY_END_TONE_END = 9;
    public static final int CLIENT_STATUS_UPDATE_RESULTS = 10;
    public static final int CLIENT_STATUS_AUDIO_DATA = 11;
    public static final int ERROR_BLUETOOTH_UNAVAILABLE = 0x30003;
    public static final int ERROR_CLIENT = 0x20000;
    public static final int ERROR_CLIENT_NO_SPEECH = 0x20002;
    public static final int ERROR_CLIENT_UNKNOWN = 0x20001;
    public static final int ERROR_CLIENT_TOO_SHORT = 0x20003;
    public static final int ERROR_CLIENT_JNI_EXCEPTION = 0x20004;
    public static final int ERROR_CLIENT_WHOLE_PROCESS_TIMEOUT = 0x20006;
    public static final int ERROR_NETWORK = 0x40000;
    public static final int ERROR_NETWORK_CONNECT_ERROR = 0x40002;
    public static final int ERROR_NETWORK_PARSE_EERROR = 0x40004;
    public static final int ERROR_NETWORK_PARSE_ERROR = 0x40004;
    public static final int ERROR_NETWORK_TIMEOUT = 0x40005;
    public static final int ERROR_NETWORK_UNUSABLE = 0x40001;
    public static final int ERROR_RECORDER = 0x30000;
    public static final int ERROR_RECORDER_INTERCEPTED = 0x30002;
    public static final int ERROR_RECORDER_UNAVAILABLE = 0x30001;
    public static final int ERROR_SERVER = 0x50000;
    public static final int ERROR_SERVER_BACKEND_ERROR = 0x53002;
    public static final int ERROR_SERVER_PARAMETER_ERROR = 0x53001;
    public static final int ERROR_SERVER_RECOGNITION_ERROR = 0x53003;
    public static final int ERROR_SERVER_INVALID_APP_NAME = 0x53004;
    public static final int ERROR_SERVER_SPEECH_QUALITY_ERROR = 0x53005;
    public static final int ERROR_SERVER_SPEECH_TOO_LONG = 0x53006;
    public static final int NETWORK_STATUS_FINISH = 0x10002;
    public static final int NETWORK_STATUS_START = 0x10001;
    public static final int START_WORK_RESULT_NET_UNUSABLE = 1;
    public static final int START_WORK_RESULT_NULL_LISTENER = 2;
    public static final int START_WORK_RESULT_RECOGNITING = 4;
    public static final int START_WORK_RESULT_RECORDER_UNUSABLE = 3;
    public static final int START_WORK_RESULT_RELEASED = 5;
    public static final int START_WORK_RESULT_WORKING = 0;
    private static final String TAG = VoiceRecognitionClient.class.getSimpleName();
    private static VoiceRecognitionClient instance;
    private static SpeechEngine speechEngine;
    /**
     * Static, so it is shared by every instance. In practice 0 is idle, 2 is recording, 3 is
     * speech, 4 is speech end and 1/5 are tone playback.
     */
    static int clientState;
    long audioLevel;

    /**
     * The voice recognition client status change listener.
     */
    VoiceClientStatusChangeListener listener;
    private EngineCallbackAdapter callbackAdapter;
    private VoiceRecognitionConfig config;
    private Context context;
    private List candidates;
    private LocationProvider locationProvider;
    private int networkState;
    private int sessionCode;
    private SdkSettings sdkSettings;
    private Handler timeoutHandler;
    private String serverUniqueId;
    MediaPlayer mediaPlayer;
    RecognitionSession session;
    Handler statusHandler;

    boolean pendingFlag;
    boolean speechEnded;

    private VoiceRecognitionClient(Context context) {
        networkState = 0;
        mediaPlayer = null;
        callbackAdapter = new EngineCallbackAdapter(this);
        candidates = null;
        serverUniqueId = "";
        sessionCode = -1;
        pendingFlag = false;
        speechEnded = false;
        Utility.init(context);
        sdkSettings = SdkSettings.getInstance();
        sdkSettings.init(context.getApplicationContext());
        locationProvider = LocationProvider.getInstance(context.getApplicationContext());
        this.context = context;
        statusHandler = new StatusHandler(this, context.getMainLooper());
        timeoutHandler = new TimeoutHandler(this, context.getMainLooper());
        speechEngine = new SpeechEngine();
        clientState = 0;
    }

    /**
     * Get the shared instance of {@code VoiceRecognitionClient}, creating it on first use.
     *
     * @param context the context of uses.
     * @return a instance of VoiceRecognitionClient
     */
    public static synchronized VoiceRecognitionClient getInstance(Context context) {
        // The first caller's context is kept; contexts passed to later calls are ignored until
        // releaseInstance.
        if (instance == null) instance = new VoiceRecognitionClient(context);
        return instance;
    }

    /**
     * Stop any running recognition and release the shared instance.
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.stopVoiceRecognition();
            // A null context makes startRecognition return START_WORK_RESULT_RELEASED on any
            // reference still held.
            instance.context = null;
            instance = null;
        }
    }

    /**
     * Feed an audio buffer to the SDK.
     *
     * @param buffer buffer of the data you wanna feed
     * @param offset offset of bytes
     * @param length length of the data you wanna feed
     */
    public void feedAudioBuffer(byte[] buffer, int offset, int length) {
        // Fed audio is dropped unless a custom audio source was started by startRecognition.
        if (SyncManager.getInstance().isRunning()) {
            SyncManager.getInstance().feed(buffer, offset, length);
        }
    }

    /**
     * Get the DB level of the current capturing voice in real time.
     * Always returns 0 when voice power is disabled in the current config.
     *
     * @return DB level of the current capturing voice, from 0 to 100.
     * @see VoiceRecognitionConfig
     */
    public long getCurrentDBLevelMeter() {
        long level = 0L;
        if (config == null || config.voicePowerEnabled) {
            level = audioLevel;
            // Clamps the level to 5000 and then scales it to 0..100, e.g. 2600 gives 52 and 9000
            // gives 100.
            if (level > 5000L) level = 5000L;
            level /= 50L;
        }
        return level;
    }

    /**
     * Get the version of voice recognition lib.
     *
     * @return lib version
     */
    public String getLibVer() {
        return "1.6.1.0-11793+";
    }

    /**
     * Get the session unique ID reported by the server.
     *
     * @return A string which represents the session unique ID
     */
    public String getServerUniqueID() {
        return serverUniqueId;
    }

    final void handleClientStatus(int s) {
        VoiceClientStatusChangeListener listener = this.listener;
        List wordList = null;
        switch (s) {
            // Keeps the latest partial results, then runs on into the recording case so the
            // timeout is scheduled again.
            case CLIENT_STATUS_UPDATE_RESULTS:
                if (session != null) {
                    serverUniqueId = session.getCorpusNo();
                    wordList = session.getResult().items;
                    candidates = wordList;
                }
                // falls through

            case CLIENT_STATUS_START_RECORDING:
            case CLIENT_STATUS_NONE:
                // Only mode 0 arms the 45 s whole-process timeout; it is removed again in cleanUp.
                if (config.speechMode == 0) {
                    // schedules the timeout message
                    Message msg = timeoutHandler.obtainMessage(393216);
                    timeoutHandler.sendMessageDelayed(msg, 45000L);
                }

                clientState = 2;
                break;

            case CLIENT_STATUS_SPEECH_START:
            case 3:
                clientState = 3;
                break;

            case VoiceRecognitionClient.CLIENT_STATUS_SPEECH_END:
                speechEnded = true;
                clientState = 4;
                break;

            case VoiceRecognitionClient.CLIENT_STATUS_FINISH:
                if (session != null) {
                    // Only results not taken from the kernel, with NLU off, have their last
                    // result's trailing comma swapped for a full stop.
                    if (!session.isOffline() && !config.nluEnabled) {
                        wordList = session.getParsedResults();
                        if (wordList != null) {
                            wordList.size();
                            if (wordList.size() > 0) {
                                // replace a trailing comma of the last result's words with a full stop
                                List currentWordList = (List) wordList.get(wordList.size() - 1);
                                for (int i = 0; i < currentWordList.size(); i++) {
                                    String word = ((Candidate) currentWordList.get(i)).getWord();
                                    if (word.endsWith("，")) {
                                        word = word.substring(0, word.lastIndexOf("，"));
                                        word += "。";
                                    }

                                    ((Candidate) ((List) wordList.get(wordList.size() - 1)).get(i)).setWord(word);
                                }

                            }
                        }
                    } else {
                        serverUniqueId = session.getCorpusNo();
                        wordList = session.getResult().items;
                        candidates = wordList;
                    }
                }
                // Finish always ends the session, so the listener is notified from a local copy
                // made before cleanUp clears the field.
                cleanUp();
                break;

            case 6:
                clientState = 1;
                break;

            case 7:
                // End of the begin tone moves to recording only if no other status arrived while
                // it played.
                if (clientState == 1) {
                    clientState = 2;
                }
                break;

            case 8:
                clientState = 5;
                break;

            case 9:
                if (clientState == 5) {
                    clientState = 4;
                }
                break;

            case CLIENT_STATUS_USER_CANCELED:
                if (session != null)
                    session.stop();
                cleanUp();
                break;

            case CLIENT_STATUS_ERROR:
                cleanUp();
                break;

            default:
                break;
        }

        if (listener != null) {
            listener.onClientStatusChange(s, wordList);
        }

        // The end tone plays only after speech end, and only when it is enabled in a config that
        // is still present.
        if (s != CLIENT_STATUS_SPEECH_END || config == null || !config.endSoundEnabled) {
            return;
        }
        mediaPlayer = MediaPlayer.create(context, config.endSoundEffectId);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            mediaPlayer.start();
            // Recursive call that moves the state to 5; the completion listener is expected to
            // report the end of the tone.
            handleClientStatus(CLIENT_STATUS_PLAY_END_TONE_START);
        }
    }

    void handleError(int errorCode, int errorState) {
        if (session != null) {
            serverUniqueId = session.getCorpusNo();
        }

        if (errorCode == 3) {
            networkState = 3;
        }

        // In mode 1, results already gathered are delivered as a normal finish instead of an
        // error.
        if (config.speechMode == 1 && session != null && session.getParsedResults().size() != 0) {
            handleClientStatus(5);
        } else {
            listener.onError(errorCode, errorState);
            handleClientStatus(65535);
        }
    }

    void handleNetworkStatus(int networkStatus, Bundle networkParams) {
        if (networkStatus == 65537) {
            networkState = 1;
            listener.onNetworkStatusChange(networkStatus, null);
        } else if (networkStatus == 65538) {
            networkState = 2;
            listener.onNetworkStatusChange(networkStatus, null);
            // When the network finishes before speech end was seen, speech end is sent first so
            // listeners see the usual order.
            if (session.speechStarted && !speechEnded) {
                handleClientStatus(4);
            }

            handleClientStatus(5);
        } else {
            if (networkStatus == 65539) {
                handleClientStatus(10);
            }
        }
    }

    final synchronized void putData(byte[] buff, boolean lastBuff, boolean recordingEnd, boolean recordingError) {
        if (session != null)
            session.postAudio(buff, lastBuff, recordingEnd, recordingError);
    }

    void handleAudioData(Object obj, int i) {
        if (listener == null || obj == null || !(obj instanceof short[])) return;

        short buffer[] = (short[]) (short[]) obj;
        // Only the first i samples are copied, and never more than the buffer holds; they become
        // native-order bytes.
        int maxCount = Math.min(buffer.length, i);
        ByteBuffer byteBuffer = ByteBuffer.allocate(maxCount * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        for (int j = 0; j < maxCount; j++) {
            short word0 = buffer[j];
            byteBuffer.putShort(j * 2, word0);
        }

        listener.onClientStatusChange(CLIENT_STATUS_AUDIO_DATA, byteBuffer.array());
    }

    private int startRecognition(VoiceClientStatusChangeListener listener, VoiceRecognitionConfig config, RecognitionSession session) {
        speechEnded = false;
        candidates = null;
        int startResult;
        // Checks run in order. A null config is reported with the null-listener code.
        if (context == null) {
            startResult = START_WORK_RESULT_RELEASED;
        } else if (listener == null) {
            startResult = START_WORK_RESULT_NULL_LISTENER;
        } else if (config == null) {
            startResult = START_WORK_RESULT_NULL_LISTENER;
        } else if (clientState != CLIENT_STATUS_START_RECORDING) {
            startResult = START_WORK_RESULT_RECOGNITING;
        } else {
            if (ConnectManager.isNetworkConnected(context)) {
                this.config = config;
                this.listener = listener;

                if (speechEngine == null) Log.e("NullPointer", "mVREngine is null");
                speechEngine.setListener(callbackAdapter);
                speechEngine.setCvn(SettingsStore.load(context));
                if (session == null) {
                    this.session = new RecognitionSession(context, config);
                } else {
                    this.session = session;
                }
                this.session.setHandler(statusHandler);

                // Text input skips the engine and recorder entirely and is sent through the
                // session's error-flag path.
                if (!config.text.equals("")) {
                    putData(null, false, false, true);
                    return START_WORK_RESULT_WORKING;
                }

                if (speechEngine != null) {
                    speechEngine.start(context, config);
                    // Marks the client busy before recording begins, so a second start call is
                    // rejected.
                    clientState = CLIENT_STATUS_SPEECH_START;
                }
                if (this.config == null) Log.e("NullPointer", "mConfig is null");
                if (!this.config.useDefaultAudioSource) {
                    SyncManager.getInstance().start();
                }

                startResult = START_WORK_RESULT_WORKING;
            } else {
                startResult = START_WORK_RESULT_NET_UNUSABLE;
            }
        }

        return startResult;
    }

    /**
     * Order matters: the session is closed while the listener is still set, so closeSession can
     * report the network finish.
     */
    private void cleanUp() {
        closeSession();

        speechEngine.cancel();
        BluetoothScoManager.getInstance(context).stop();
        callbackAdapter.reset();
        listener = null;

        timeoutHandler.removeMessages(393216);
        config = null;
        audioLevel = 0L;
        networkState = 0;
        clientState = 0;

        // Settings are restored only for a session code in 0..255; the default of -1 skips this.
        if (sessionCode >= 0 && sessionCode < 256) {
            SettingsStore.restore(context, sessionCode);
        }
    }

    private synchronized void closeSession() {
        if (session != null) {
            session.stop();
            if (networkState == 1) {
                networkState = 2;
                listener.onNetworkStatusChange(NETWORK_STATUS_FINISH, null);
            }
            session = null;
        }
    }

    /**
     * Set the browser user agent.
     *
     * @param userAgent browser user agent
     */
    public void setBrowserUa(String userAgent) {
        sdkSettings.setBrowserUa(userAgent);
    }

    /**
     * Set the API key and secret key used for authorization.
     *
     * @param apiKey    the API key
     * @param secretKey the secret key
     */
    public void setTokenApis(String apiKey, String secretKey) {
        AuthStore.getInstance(context).apiKey = apiKey;
        AuthStore.getInstance(context).secretKey = secretKey;
        AuthStore.getInstance(context).update();
    }

    /**
     * Notify the recognition engine that the speaker has finished speaking.
     */
    public void speakFinish() {
        // Only valid while recording or during speech; otherwise it does nothing.
        if (clientState != 2 && clientState != 3)
            return;
        if (speechEngine != null) {
            speechEngine.stop();
        }
    }

    /**
     * Start a voice recognition task.
     *
     * @param listener voice recognition status change listener
     * @param config   voice recognition config
     * @return START_WORK_RESULT_*
     * @see VoiceRecognitionClient.VoiceClientStatusChangeListener
     * @see VoiceRecognitionConfig
     */
    public int startVoiceRecognition(VoiceRecognitionClient.VoiceClientStatusChangeListener listener, VoiceRecognitionConfig config) {
        return startRecognition(listener, config, null);
    }

    /**
     * Stop voice recognition service.
     */
    public void stopVoiceRecognition() {
        handleClientStatus(CLIENT_STATUS_USER_CANCELED);
    }

    /**
     * Update the location used by the client.
     *
     * @param location current location
     */
    public void updateLocaiton(BDLocation location) {
        locationProvider.onLocation(location);
    }

    public interface VoiceClientStatusChangeListener {
        /**
         * Invoked when voice recognition status changed.
         *
         * @param clientStatus voice recognition status, see CLIENT_STATUS_* constants
         * @param obj          when clientStatus is CLIENT_STATUS_AUDIO_DATA, the byte array of voice data;
         *                     otherwise the result list, which can be null.
         */
        void onClientStatusChange(int clientStatus, Object obj);

        /**
         * Invoked when network status changed.
         *
         * @param networkStatus network status, see NETWORK_STATUS_* constants
         * @param st            can be null.
         */
        void onNetworkStatusChange(int networkStatus, Object st);

        /**
         * Invoked when voice recognition request failed.
         *
         * @param errorType   voice recognition error type, see ERROR_* constants above
         * @param errorStatus error status
         * @see VoiceRecognitionClient#ERROR_BLUETOOTH_UNAVAILABLE
         * @see VoiceRecognitionClient#ERROR_CLIENT
         * @see VoiceRecognitionClient#ERROR_NETWORK
         * @see VoiceRecognitionClient#ERROR_RECORDER
         * @see VoiceRecognitionClient#ERROR_SERVER
         */
        void onError(int errorType, int errorStatus);
    }
}
