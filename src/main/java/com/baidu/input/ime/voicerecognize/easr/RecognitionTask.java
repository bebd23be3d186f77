/*
 * Consumes audio chunks on a background AsyncTask, feeds them to the native decoder, and posts
 * partial text and a final result to a Handler. enqueue runs on the handler thread, adds each
 * chunk to pendingChunks and runs voice detection on it. decodeLoop takes chunks in arrival order
 * and calls decode until one call returns a non-negative value. decode posts message 2 with the
 * current sentence after each chunk it decodes. Once a result is final, decode stores candidates,
 * which decodeLoop then sends as message 3.
 */
package com.baidu.input.ime.voicerecognize.easr;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.baidu.speech.easr.easrNativeJni;
import com.baidu.voicerecognition.android.Candidate;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RecognitionTask extends AsyncTask<Void, AudioSamples, Void> {

    List sentences;
    private List candidates;
    private ArrayList pendingChunks = new ArrayList();
    private Handler resultHandler;
    /**
     * Set to 1 when recognition starts and to 2 once end of speech is signaled; decodeLoop resets
     * it to 0 when it exits.
     */
    public volatile int taskState = 0;
    public boolean running = false;
    public boolean usePunctuation = true;

    public RecognitionTask(Handler handler) {
        pendingChunks.clear();
        resultHandler = handler;
    }

    @SuppressLint({"SdCardPath"})
    protected Void decodeLoop(Void avoid[]) {
        // Busy-polls the queue with no wait. pendingChunks is also filled from the handler thread,
        // so every access holds its lock.
        do {
            if (isCancelled())
                break;
            AudioSamples s = null;
            synchronized (pendingChunks) {
                if (pendingChunks.size() > 0) {
                    s = (AudioSamples) pendingChunks.get(0);
                    pendingChunks.remove(0);
                }
            }
            // Stop as soon as a chunk yields a final result
            if (s != null && decode(s.samples, s.length) >= 0)
                break;
        } while (true);
        // Chunks still queued after a final result or a cancellation are dropped.
        synchronized (pendingChunks) {
            pendingChunks.clear();
        }
        taskState = 0;
        // candidates is null here if no chunk produced a final result.
        Message message = resultHandler.obtainMessage(3, candidates);
        resultHandler.sendMessage(message);
        return null;
    }

    @SuppressWarnings("unchecked")
    public void enqueue(AudioSamples audioSamples) {
        synchronized (pendingChunks) {
            pendingChunks.add(audioSamples);
        }
        detectVoice(audioSamples.samples, audioSamples.length);
    }

    public int detectVoice(short[] samples, int length) {
        return easrNativeJni.VADDetect(0, samples, length, taskState == 2);
    }

    /**
     * Returns -1 for an empty chunk, 0 if cancelled, 3 for a final result and -3 otherwise;
     * decodeLoop stops on 0 or 3.
     */
    public int decode(short[] samples, int samplesNum) {
        int state = 0;
        if (samplesNum <= 0)
            return -1;
        byte bResult[][] = new byte[1][1000];
        boolean isPending;
        // A chunk counts as the last one when speech has ended and nothing else is queued; that
        // flag is passed to Decode.
        synchronized (pendingChunks) {
            isPending = (taskState == 2) && pendingChunks.isEmpty();
        }
        if (isCancelled())
            return 0;
        String srcSentence;
        int count = easrNativeJni.Decode(0, samples, samplesNum, bResult, 1, isPending);
        String sentence = "";
        if (count < 0)
        {
            srcSentence = easrNativeJni.GetImmeSentence(0);
            int t = srcSentence.indexOf("sil");
            // Keeps the text from index 7 up to the first "sil", and only when that marker starts
            // after index 8; otherwise the sentence stays empty.
            if (t > 8)
                sentence = srcSentence.substring(7, t);
        }
        if (count == 0) {
            easrNativeJni.GetImmeSentence(0);
        }
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                try {
                    srcSentence = new String(bResult[i], "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                    srcSentence = null;
                }
                String decSentence = srcSentence.substring(7, srcSentence.indexOf("sil"));
                sentence = sentence + decSentence;
            }
        }
        // A non-negative count or the last chunk makes this call final.
        if (count > -1 || isPending)
            state = 1;
        if (!usePunctuation)
            sentence = easrNativeJni.dY(sentence);
        sentence = easrNativeJni.dX(sentence);
        sentence = sentence.trim();
        sentences = new ArrayList();
        sentences.clear();
        sentences.add(sentence);
        Message message = resultHandler.obtainMessage(2, sentences);
        resultHandler.sendMessage(message);


        if (state != 0) {
            List wordList = new ArrayList();
            List word = new ArrayList();
            word.add(new Candidate(sentence, sentence.length()));
            wordList.add(word);
            candidates = wordList;
            return 3;
        } else {
            return -3;
        }
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        return decodeLoop(arg0);
    }
}
