/*
 * Key-feedback contract: prepare from preferences, arm with setEnabled, then play once with
 * playFeedback.
 */
package com.baidu;

import android.content.Context;

public interface FeedbackHandler {
	void playWithVolume(Context ctx, float vol);

	void playFeedback(Context ctx, int key);

	void prepare(Context ctx);

	void setEnabled(int n);

	int classifyKey(int key);

	int getVariant(int key);
}
