/*
 * Lists the user-added words that the input core reports for the mode given in the launching
 * intent, and deletes a tapped word after confirmation. Mode 0 closes the screen at once. Mode 20
 * deletes by passing the word's bytes, while every other mode deletes by index only. Loading and
 * removal both run in run(), posted to the main-thread handler behind a non-cancellable progress
 * dialog. reloadWords chooses between rebuilding the whole list and dropping only the row just
 * deleted.
 */
package com.baidu.input_epd;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;

import java.util.ArrayList;

public final class ImeCikuManActivity extends ListActivity implements DialogInterface.OnClickListener, Runnable {

	private AlertDialog confirmDialog;

	private Handler handler;

	private boolean isCnMode;

	private String messages[];

	private ProgressDialog progressDialog;

	private boolean reloadWords;

	private int selectedPosition;

	private ArrayList words;

	/**
	 * Core index of each row, kept parallel to words. Empty strings get no row, so a row's list
	 * position and its core index can differ.
	 */
	private ArrayList wordIndices;

	private int wordIndex;

	public int mode;

	public boolean launchingChild = false;

	/**
	 * Posting to the handler lets the progress dialog appear before run() does its work on the
	 * same thread.
	 */
	private void startLoading(boolean loadWords) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(messages[14]);
		progressDialog.setMessage(messages[13]);
		progressDialog.setCancelable(false);
		progressDialog.show();
		reloadWords = loadWords;
		handler.post(this);
	}

	/**
	 * Only the positive button acts, and the core call holds the AppState.core lock. Afterwards
	 * only the one row is removed; the list is not read from the core again.
	 */
	public final void onClick(DialogInterface dialog, int buttonId) {
		if (buttonId == DialogInterface.BUTTON_POSITIVE) {
			synchronized (AppState.core) {
				if (isCnMode) {
					AppState.core.PlDeleteUsWord(null, wordIndex, isCnMode);
				} else {
					String word = (String) words.get(selectedPosition);
					int len = word.length();
					// The core expects a zero-terminated byte string.
					byte wordBytes[] = new byte[len + 1];
					System.arraycopy(word.getBytes(), 0, wordBytes, 0, len);
					AppState.core.PlDeleteUsWord(wordBytes, wordIndex, isCnMode);
				}
			}
			startLoading(false);
		}
	}

	protected final void onCreate(Bundle savedInstanceState) {
		boolean flag = false;
		super.onCreate(savedInstanceState);
		mode = getIntent().getIntExtra("key", 0);
		if (mode == 0) {
			finish();
		} else {
			if (mode != 20) {
				flag = true;
			}
			isCnMode = flag;
			DeviceInfo.initStorageDirs(this);
			DeviceInfo.getSysParam(getResources());
			messages = SysFileManager.read(this, "cikur");
			handler = new Handler();
			startLoading(true);
		}
	}

	protected final void onDestroy() {
		super.onDestroy();
		words = null;
		wordIndices = null;
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		handler = null;
		messages = null;
		System.gc();
	}

	protected final void onListItemClick(ListView listview, View view, int index, long identity) {
		selectedPosition = index;
		// Stores the tapped row's core index; onClick later uses it together with
		// selectedPosition.
		wordIndex = ((Integer) wordIndices.get(selectedPosition)).intValue();

		if (confirmDialog == null) {
			confirmDialog = (new android.app.AlertDialog.Builder(this)).setPositiveButton(R.string.bt_yes, this)
					.setNegativeButton(R.string.bt_no, this).create();
		}

		boolean isSysWord;
		if (isCnMode) {
			isSysWord = AppState.core.PlIsCNSysword(wordIndex);
		} else {
			String word = (String) words.get(selectedPosition);
			isSysWord = AppState.core.PlIsENSysword(word.getBytes());
		}
		// The title text differs between system words and user words.
		confirmDialog.setTitle(isSysWord ? messages[39] : messages[38]);
		confirmDialog.show();
	}

	protected final void onStart() {
		super.onStart();
		launchingChild = false;
	}

	/**
	 * launchingChild is cleared both in onStart and here, so setting it spares the screen from
	 * only a single stop.
	 */
	protected final void onStop() {
		super.onStop();
		if (!launchingChild) {
			finish();
		} else {
			launchingChild = false;
		}
	}

	public final void run() {
		if (reloadWords) {
			words = new ArrayList();
			wordIndices = new ArrayList();
			synchronized (AppState.core) {
				// An empty prefix lists all user words for the mode. Each word is then read by
				// index, with a limit of 100 passed to the core.
				int count = AppState.core.PlFindUsWord("", mode);
				if (count > 0) {
					CoreString str = new CoreString();
					for (int index = 0; index < count; index++) {
						AppState.core.PlGetStr(str, index, 100);
						String value = str.value;
						// Null or empty strings get no row; when the count is 0, the adapter shows
						// an empty list.
						if (value != null && value.length() > 0) {
							words.add(value);
							wordIndices.add(Integer.valueOf(index));
						}
					}

				}
			}
			setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, words));
		} else {
			ArrayAdapter adapter = (ArrayAdapter) getListAdapter();
			// Removes the deleted row from the adapter and from the parallel index list, so
			// positions stay aligned for the next tap.
			adapter.remove((String) adapter.getItem(selectedPosition));
			wordIndices.remove(selectedPosition);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
