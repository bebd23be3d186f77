package com.baidu;

import android.view.inputmethod.InputConnection;

class CommitTextTask implements Runnable
{
	private InputConnection connection;
	private String text;

	CommitTextTask(String t, InputConnection ic) {
		text = t;
		connection = ic;
	}

	/**
	 * Inside one batch edit, commits the text and then pastes from the clipboard, so both reach
	 * the editor as a single change.
	 */
	public void run() {
		if (connection != null && text != null) {
			connection.beginBatchEdit();
			connection.commitText(text, 1);
			// 通过系统粘贴
			connection.performContextMenuAction(android.R.id.paste);
			connection.endBatchEdit();
		}
	}
}
