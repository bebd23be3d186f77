// Stand-in (replacement) for com.baidu.speech.easr.easrNativeJni, the Java face of the maker's
// native offline speech engine, which is not available. Written from this project's callers; not
// the maker's code.
package com.baidu.speech.easr;

import android.content.Context;

/**
 * An engine that recognises nothing. Its licence check stays in force: no licence can be fetched
 * or verified here, so Initial fails and the recogniser reports that it could not start; the
 * decoding calls answer "no speech, no result" should they be reached.
 */
public class easrNativeJni {
    private static boolean licensed;
    private static boolean initialised;

    /** Fetching a licence needs the maker's licence server: always refused (0). */
    public static int GetLicense(Context context, String company, String product, String path) {
        return 0;
    }

    /** No licence can be verified by this stand-in: always refused (-1). */
    public static int VerifyLicense(Context context, String company, String path, byte[] key) {
        licensed = false;
        return -1;
    }

    public static void SetSampleRateMode(int mode) {
    }

    public static void SetLogLevel(int level) {
    }

    /** 0 on success; fails (-1) without a verified licence, which is always the case here. */
    public static int Initial(String nmlPath, String expPath, String dicPath, String petPath,
            boolean slowDevice) {
        initialised = licensed;
        return initialised ? 0 : -1;
    }

    public static int LoadRes(String commonPath, String slot, String customPath, String userPath) {
        return initialised ? 0 : -1;
    }

    public static int BuildNet(int id, String netTreePath) {
        return initialised ? 0 : -1;
    }

    public static int InitialDecoder(int id, int mode, int minMs, double maxMs) {
        return initialised ? 0 : -1;
    }

    public static int InitialVAD(int id, float threshold, float ratio) {
        return initialised ? 0 : -1;
    }

    public static void ResetVAD(int id) {
    }

    public static void ResetDecoder(int id) {
    }

    public static void SetCurrNetTreeID(int id, int tree, int sub) {
    }

    /** Voice activity of the samples: always 0, no speech heard. */
    public static int VADDetect(int id, short[] samples, int length, boolean last) {
        return 0;
    }

    /** Number of final results written to results: always 0. */
    public static int Decode(int id, short[] samples, int length, byte[][] results, int max,
            boolean last) {
        return 0;
    }

    /** The interim sentence: always empty. */
    public static String GetImmeSentence(int id) {
        return "";
    }

    /** Removes punctuation from a result sentence. */
    public static String dY(String sentence) {
        return sentence == null ? null : sentence.replaceAll("\\p{P}", "");
    }

    /** Final clean-up of a result sentence; this stand-in has none to make. */
    public static String dX(String sentence) {
        return sentence;
    }

    public static void Free() {
        initialised = false;
    }
}
