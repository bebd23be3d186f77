/*
 * No-op handler returned by FeedbackFactory for out-of-range types; its void methods do nothing
 * and its int queries return 0.
 */
package com.baidu;

import android.content.Context;

final class NullFeedback implements FeedbackHandler {

	@Override
	public void prepare(Context ctx) {
	}

	@Override
	public void playWithVolume(Context ctx, float vol) {
	}

	@Override
	public void setEnabled(int keyType) {
	}

	@Override
	public int classifyKey(int key) {
		return 0;
	}

	@Override
	public int getVariant(int key) {
		return 0;
	}

	@Override
	public void playFeedback(Context ctx, int key) {

	}

}
