/*
 * Coordinates offline speech recognition: it loads the native engine on a worker thread, then
 * starts an AudioRecordTask and a RecognitionTask that exchange audio through its
 * RecognizerHandler. startVoiceRecognition triggers the load when engineState is 0 and does not
 * record until loading finishes. After loading, message 0 calls it again with the listener kept in
 * the static clientListener. speakFinish and stopVoiceRecognition end capture and push a
 * zero-filled chunk so the decoder finishes; stopVoiceRecognition also cancels the recognition
 * task. engineState, startTime and clientListener are static and shared with IdleReleaseTask and
 * RecognizerHandler.
 */
package com.baidu.input.ime.voicerecognize.easr;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.SysFileManager;
import com.baidu.speech.easr.easrNativeJni;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class VoiceRecognizer {

    private static String outputPath;
    private static String audioDir;
    private static int dbLevel;
    /**
     * 0 means not loaded, 1 loading and 2 ready; IdleReleaseTask resets it to 0.
     */
    static int engineState = 0;
    /**
     * Uptime in ms of the last start; IdleReleaseTask measures idle time from it.
     */
    static long startTime;
    static VoiceRecognitionClient.VoiceClientStatusChangeListener clientListener;
    private static VoiceRecognizer instance;
    private boolean initialized = false;
    private boolean starting = false;
    private Context context;
    private AudioRecordTask recorder = null;
    RecognitionTask recognitionTask = null;
    private boolean useSymbols = true;
    private Handler handler = new RecognizerHandler(this);
    Handler mainHandler = new Handler();

    public VoiceRecognizer(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the first instance, which keeps the first context passed.
     */
    public static VoiceRecognizer getInstance(Context context) {
        if (instance == null)
            instance = new VoiceRecognizer(context);
        return instance;
    }

    public static void setDbLevel(int i) {
        dbLevel = i;
    }

    private final String readMaxCpuFreq() {
        byte abyte0[] = SysFileManager.open("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq", false);
        // Returns "0" if the file cannot be read, which initEngine then counts as a slow CPU.
        return abyte0 != null ? (new String(abyte0)).trim() : "0";
    }

    public static long readMemTotal() {
        BufferedReader bufferedreader1 = null;
        String s = null;
        try {
            bufferedreader1 = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            s = bufferedreader1.readLine();
        } catch (FileNotFoundException filenotfoundexception) {
            filenotfoundexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        } finally {
            if (bufferedreader1 != null)
                try {
                    bufferedreader1.close();
                } catch (IOException ioexception2) {
                    ioexception2.printStackTrace();
                }
        }
        // Parses the first line between ':' and 'k'; for "MemTotal:  1024000 kB" this returns
        // 1024000, the total in kB.
        return Integer.parseInt(s.substring(s.indexOf(':') + 1, s.indexOf('k')).trim());
    }

    public static void releaseInstance() {
        Handler handler = new Handler();
        Runnable task = new IdleReleaseTask();
        // Posts on the caller's looper; if release is called at uptime 100000 and a start follows
        // at 105000, the task at 108000 sees only 3000 ms and keeps the engine.
        handler.postAtTime(task, SystemClock.uptimeMillis() + 8000L);
    }

    public void setUseSymbols(boolean flag) {
        useSymbols = flag;
    }

    boolean fileExists(String path) {
        String path1 = path;
        // Only the part before the first ':' is checked, so baseDir + "s_1:f_1" tests the file
        // baseDir + "s_1".
        if (path.contains(":")) {
            String as[] = path.split(":");
            path = as[0];
            path1 = path;
        }
        return (new File(path1)).exists();
    }

    public long getCurrentDBLevelMeter() {
        return dbLevel;
    }

    public void initEngine() {
        // Set first so that startVoiceRecognition does not spawn another load thread while this
        // one runs.
        engineState = 1;
        String baseDir = Environment.getExternalStorageDirectory() + "/baidu/ime/plugins/"
                + "com.baidu.input.plugin.kit.offlinevoicerec"
                + "/";

        String netTreePath = baseDir+"s_1:f_1";
        String dicPath = baseDir+"s_1:f_3";
        String petPath = baseDir+"s_1:f_4";
        String nmlPath = baseDir+"s_1:f_5";
        String expPath = baseDir+"s_1:f_6";
        audioDir = baseDir+"/audio-data/";
        String commonPath = baseDir+"s_1:c_a";
        String customPath = baseDir+"s_1:c_b";
        String userPath = baseDir+"s_1:c_c";
        File folderObject = new File(audioDir);
        if (!folderObject.exists())
            folderObject.mkdirs();

        // Frees any engine left from an earlier load before configuring a new one.
        easrNativeJni.Free();
        easrNativeJni.SetSampleRateMode(2);
        easrNativeJni.SetLogLevel(0);
        String licensePath = baseDir+"license-android-easr-ime.dat";
        // Copy the bundled license out of the assets on first use
        if (!fileExists(licensePath)) {
            InputStream in = null;
            File license = new File(licensePath);
            try {
                in = context.getAssets().open("license-android-easr-ime.dat");
                if (in == null)
                    return;
                int length = in.available();
                if (length > 0) {
                    byte abyte0[] = new byte[length];
                    in.read(abyte0);
                    in.close();
                    FileOutputStream fos = new FileOutputStream(license);
                    fos.write(abyte0);
                    fos.close();
                    license.setLastModified(System.currentTimeMillis());
                }
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        // Starts positive so VerifyLicense runs when the license file already exists; GetLicense
        // is tried only if the file is still missing, and its result then decides whether
        // verification runs.
        int checkResult = 10;
        byte key[] = new byte[32];
        byte keyBytes[] = "4535352".getBytes();
        for (int i = 0; i < keyBytes.length; i++)
            key[i] = keyBytes[i];

        if (!fileExists(licensePath))
            checkResult = easrNativeJni.GetLicense(context, "baidu", "baiduime", licensePath);
        if (checkResult > 0)
            easrNativeJni.VerifyLicense(context, "baidu", licensePath, key);
        boolean slowDevice = false;
        int maxCpuFreq = Integer.valueOf(readMaxCpuFreq()).intValue();
        // scaling_max_freq is in kHz and 0x7d000 is 512000 kB, so a 1000000 kHz CPU with 500000 kB
        // of memory is treated as slow.
        if (maxCpuFreq < 1200000 && readMemTotal() <= 0x7d000L)
            slowDevice = true;
        else
            slowDevice = false;
        // On failure, message 7 goes to the front of the queue, engineState stays 1 and
        // initialized stays false.
        if (easrNativeJni.Initial(nmlPath, expPath, dicPath, petPath, slowDevice) != 0) {
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(7));
            return;
        }
        // The extra language-model resources load only when all three files exist.
        if (fileExists(customPath) && fileExists(userPath) && fileExists(commonPath))
            easrNativeJni.LoadRes(commonPath, "$ngram_LM_LOOP_CORE", customPath, userPath);
        if (easrNativeJni.BuildNet(-1, netTreePath) != 0) {
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(7));
            return;
        }
        easrNativeJni.InitialDecoder(0, 0, 2000, 15000D);
        easrNativeJni.InitialVAD(0, 12F, 1.6F);
        initialized = true;
        engineState = 2;
        // Message 0 makes the handler call startVoiceRecognition again, so a start requested
        // before loading finished now goes ahead.
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    public void speakFinish() {
        if (recorder != null)
            recorder.recording = false;
        // Only a running task is ended: status 4 is reported, taskState 2 marks the end of speech,
        // and 256 zero samples give decodeLoop a last chunk that Decode treats as final.
        if (recognitionTask != null && recognitionTask.taskState == 1) {
            clientListener.onClientStatusChange(4, null);
            recognitionTask.taskState = 2;
            short padding_data[] = new short[256];
            for (int i = 0; i < 256; i++)
                padding_data[i] = 0;

            @SuppressWarnings({"unchecked", "rawtypes"})
            AudioSamples padding_audio = new AudioSamples(padding_data);
            recognitionTask.enqueue(padding_audio);
        }
    }

    @SuppressWarnings("unchecked")
    public int startVoiceRecognition(VoiceRecognitionClient.VoiceClientStatusChangeListener listener, VoiceRecognitionConfig voicerecognitionconfig) {
        int i = 0;
        startTime = SystemClock.uptimeMillis();
        if (listener != null)
            clientListener = listener;
        // The new thread sets engineState itself, but initialized is still false, so this call
        // returns 0 without recording.
        if (engineState == 0) {
            Thread t = new Thread(new EngineInitTask(this));
            t.start();
        }
        if (engineState == 2 && initialized && !starting) {
            // A second start while recording is ignored.
            if (recorder != null && recorder.recording)
                return 0;
            starting = true;
            easrNativeJni.ResetVAD(0);
            easrNativeJni.ResetDecoder(0);
            easrNativeJni.SetCurrNetTreeID(0, 0, 0);
            // Returns 1 without starting anything when external storage is not mounted.
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                outputPath = audioDir + System.currentTimeMillis() + ".pcm";
                File outputFile = new File(outputPath);
                // The recognition task is assigned before the recorder starts, so any chunk the
                // handler receives already has a task to go to.
                recognitionTask = new RecognitionTask(handler);
                recognitionTask.taskState = 1;

                recognitionTask.usePunctuation = useSymbols;

                // On API 11 and later, plain execute runs AsyncTasks one at a time and decodeLoop
                // would block the recorder, so both tasks use the thread pool.
                if (AppState.sdkVersion >= 11) {
                    recognitionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    recognitionTask.execute();
                }
                recorder = new AudioRecordTask(handler);
                recorder.outputFile = outputFile;
                recorder.recording = true;
                if (AppState.sdkVersion >= 11) {
                    recorder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    recorder.execute();
                }
                // Message 5 reports status 0 to the listener once both tasks have started.
                Message message = new Message();
                message.what = 5;
                handler.sendMessage(message);
                starting = false;
            } else {
                starting = false;
                i = 1;
            }

            return i;
        } else {
            return 0;
        }

    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void stopVoiceRecognition() {
        // Cancelling first makes decodeLoop exit at its next check and makes decode return 0;
        // decodeLoop still posts message 3 afterwards.
        if (recognitionTask != null)
            recognitionTask.cancel(false);
        if (recorder != null)
            recorder.recording = false;
        if (recognitionTask != null && recognitionTask.taskState == 1) {
            clientListener.onClientStatusChange(4, null);
            recognitionTask.taskState = 2;
            short padding_data[] = new short[256];
            for (int i = 0; i < 256; i++)
                padding_data[i] = 0;

            AudioSamples padding_audio = new AudioSamples(padding_data);
            recognitionTask.enqueue(padding_audio);
        }

    }
}
