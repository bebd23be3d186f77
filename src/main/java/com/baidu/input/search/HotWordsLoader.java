/*
 * Supplies the hot-word list from a JSON file in local storage, falling back to the bundled string
 * array when the file is missing, unreadable or malformed.
 */
package com.baidu.input.search;

import android.content.Context;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotWordsLoader {

	public static final String[] getHotWords(Context context) {
		String jsonString = readHotWordsFile();
		String[] words = parseHotWords(jsonString);
		if (words == null) {
			words = context.getResources().getStringArray(R.array.hotwords);
		}
		return words;
	}

	/**
	 * Expects {"words":[{"word":"..."}, ...]}; returns null for null input or on any JSON error,
	 * and never a partial list, because words is set only after every entry parses.
	 */
	public static final String[] parseHotWords(String jsonString) {
		if (jsonString == null) {
			return null;
		}
		String[] words = null;
		try {
			JSONObject jObj = new JSONObject(jsonString);
			JSONArray ja = jObj.getJSONArray("words");
			if (ja != null) {
				String[] parsed = new String[ja.length()];
				for (int i = 0; i < parsed.length; i++) {
					parsed[i] = ja.getJSONObject(i).getString("word");
				}
				words = parsed;
			}
		} catch (JSONException ex) {
			// do nothing
		}

		return words;
	}

	/**
	 * Reads the file with one read sized by available() and decodes it with the platform default
	 * charset; any exception yields null.
	 */
	private static final String readHotWordsFile() {
		String jsonString = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(AppState.sysFilePath
					+ AppStrings.fileNames[102]);
			byte[] buf = new byte[fis.available()];
			fis.read(buf);
			if (buf != null) {
				jsonString = new String(buf);
			}
		} catch (Exception ex) {
			// Do nothing
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex2) {
					// ignore
				}
			}
		}

		return jsonString;
	}
}
