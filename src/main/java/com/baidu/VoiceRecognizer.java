/*
 * Routes voice recognition calls through one static instance to one of two engines:
 * VoiceRecognitionClient when recognizerType is 0, and the easr VoiceRecognizer otherwise.
 * getInstance stores the given Context in a static field on every call, and each later method
 * fetches its engine with that Context, so the most recent caller's Context is the one used. Set
 * the type and the punctuation option before starting. Stop, speakFinish and the level meter go to
 * whichever engine the type names at the time of the call.
 */
package com.baidu;

import android.content.Context;

import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionClient.VoiceClientStatusChangeListener;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;

public class VoiceRecognizer {
	public static VoiceRecognizer instance;

	private static Context mContext;

	// 0 selects VoiceRecognitionClient, any other value the easr recognizer
	public int recognizerType;

	private boolean punctuationEnabled = true;

	private VoiceRecognizer() {
	}

	public static VoiceRecognizer getInstance(Context context) {
		mContext = context;
		if (instance == null) {
			instance = new VoiceRecognizer();
		}
		return instance;
	}

	/**
	 * Releases the client engine always and the easr engine only when
	 * VoiceInputController.voiceEnabled is set. The wrapper instance itself is kept.
	 */
	public static void releaseInstance() {
		VoiceRecognitionClient.releaseInstance();
		if (VoiceInputController.voiceEnabled) {
			com.baidu.input.ime.voicerecognize.easr.VoiceRecognizer
					.releaseInstance();
		}
	}

	public void setPunctuationEnabled(boolean value) {
		punctuationEnabled = value;
	}

	public void setRecognizerType(int type) {
		recognizerType = type;
	}

	public long getCurrentDBLevelMeter() {
		if (recognizerType == 0) {
			return VoiceRecognitionClient.getInstance(mContext)
					.getCurrentDBLevelMeter();
		} else {
			return com.baidu.input.ime.voicerecognize.easr.VoiceRecognizer
					.getInstance(mContext).getCurrentDBLevelMeter();
		}
	}

	public void speakFinish() {
		if (recognizerType == 0) {
			VoiceRecognitionClient.getInstance(mContext).speakFinish();
		} else {
			com.baidu.input.ime.voicerecognize.easr.VoiceRecognizer.getInstance(
					mContext).speakFinish();
		}
	}

	/**
	 * For the client engine, punctuation is turned off by changing the caller's config. For easr,
	 * it is passed as a symbols flag. Returns the engine's code unchanged.
	 */
	public int startVoiceRecognition(
			VoiceClientStatusChangeListener statusChangeListener,
			VoiceRecognitionConfig config) {
		int code;
		if (recognizerType == 0) {
			if (!punctuationEnabled) {
				config.disablePunctuation();
			}
			code = VoiceRecognitionClient.getInstance(mContext)
					.startVoiceRecognition(statusChangeListener, config);
		} else {
			com.baidu.input.ime.voicerecognize.easr.VoiceRecognizer.getInstance(
					mContext).setUseSymbols(punctuationEnabled);
			code = com.baidu.input.ime.voicerecognize.easr.VoiceRecognizer
					.getInstance(mContext).startVoiceRecognition(
							statusChangeListener, config);
		}
		return code;
	}

	public void stopVoiceRecognition() {
		if (recognizerType == 0) {
			VoiceRecognitionClient.getInstance(mContext)
					.stopVoiceRecognition();
		} else {
			com.baidu.input.ime.voicerecognize.easr.VoiceRecognizer
					.getInstance(mContext).stopVoiceRecognition();
		}
	}
}
