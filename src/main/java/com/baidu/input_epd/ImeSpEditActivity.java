/*
 * Lets the user edit one of two text files picked by the byte extra "key": 2 uses spFiles[2], 6
 * uses spFiles[3], and any other value finishes the activity. onCreate loads the file from the
 * system file path before building the layout, so the editor starts with its text. Save writes the
 * edited text through openFileOutput under the same name, and Cancel only closes.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;

import java.io.FileOutputStream;

/**
 * Edits one system text file chosen by the "key" extra. The file is read and written as GBK, a
 * superset of GB2312, so saved text stays readable by the same decoder path.
 */
public final class ImeSpEditActivity extends Activity implements
		View.OnClickListener {

	private EditText editor = null;
	private byte mode;
	/**
	 * Stays empty when the file is missing or can't be decoded, so the editor then opens blank.
	 */
	private String fileContent = "";

	private void buildLayout(Context context) {
		LinearLayout base = new LinearLayout(this);
		base.setOrientation(1);
		LinearLayout operBar = new LinearLayout(this);
		operBar.setOrientation(0);

		Button btSave = new Button(this);
		// onClick switches on ids 0 and 1.
		btSave.setId(0);
		btSave.setText(R.string.bt_save);
		btSave.setOnClickListener(this);
		Button btCancel = new Button(this);
		btCancel.setId(1);
		btCancel.setText(R.string.bt_cancel);
		btCancel.setOnClickListener(this);

		operBar.addView(btSave, new LinearLayout.LayoutParams(-2, -2, 1.0F));
		operBar.addView(btCancel, new LinearLayout.LayoutParams(-2, -2, 1.0F));

		editor = new EditText(context);
		editor.setText(fileContent);
		editor.setGravity(Gravity.LEFT | Gravity.TOP);
		editor.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// Weights of 10 to 1 give the editor most of the height and leave a strip for the buttons.
		base.addView(editor, new LinearLayout.LayoutParams(-1, -2, 10.0F));
		base.addView(operBar, new LinearLayout.LayoutParams(-1, -2, 1.0F));

		setContentView(base);
	}

	private void loadContent(Context context) {
		mode = getIntent().getByteExtra("key", (byte) 1);
		switch (mode) {
		case 2:
			mode = 2;
			break;
		case 6:
			mode = 3;
			break;
		default:
			// finish only schedules closing, so onCreate still goes on to build the layout.
			finish();
			return;
		}

		byte[] fileByte = SysFileManager.open(AppState.sysFilePath
				+ AppStrings.spFiles[mode], false);
		if (fileByte != null) {
			try {
				fileContent = new String(fileByte, "GBK");
			} catch (Exception e) {
				fileContent = "";
			}
		}
	}

	private void saveContent() {
		try {
			byte[] value = editor.getText().toString().getBytes("GBK");
			FileOutputStream fos = openFileOutput(AppStrings.spFiles[mode], 0);
			// Writing spFiles[3] also sets AppState.isTablet before the bytes are written. Any
			// exception is swallowed, and onClick closes the screen either way.
			if (mode == 3) {
				AppState.isTablet = true;
			}
			fos.write(value);
			fos.close();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case 0:
			saveContent();
			break;
		}
		finish();
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadContent(this);
		buildLayout(this);
	}

}
