/*
 * Editor for a list of labels, shown inside an Activity. When attached, it reads the "label"
 * string array and the "langtype" int from the Activity's intent. It then fills the EditText with
 * one label per line, wires the OK, Cancel and Enter buttons, and asks for the soft keyboard 200
 * ms later through run(). OK checks the lines with CandidateList.isValidLabels, then stores the
 * whole text in EditorDataStore under langType and finishes the Activity. Enter inserts a line
 * break at the cursor. Without a "label" extra none of the views are set up.
 */
package com.baidu.input.ime.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.CandidateList;
import com.baidu.input_epd.R;

public final class ListEditorLayout extends LinearLayout implements View.OnClickListener, Runnable, TextWatcher {
    private Button okButton;
    private Button cancelButton;
    private Button enterButton;
    private EditText editText;
    private String[] labels;
    private int langType;
    /**
     * Cleared after the first empty-text warning, so the toast shows once per view.
     */
    private boolean warnOnEmpty = true;

    public ListEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (editText.getText() != null) {
            String text = editText.getText().toString();
            if ((text == null || text.length() == 0) && warnOnEmpty) {
                warnOnEmpty = false;
                Toast.makeText(getContext(), R.string.listedit_rest,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Activity activity = ((Activity) getContext());
        Intent intent = activity.getIntent();
        labels = intent.getStringArrayExtra("label");
        if (labels != null) {
            // Defaults to -1 when absent, which is later saved as type byte -1.
            langType = intent.getIntExtra("langtype", -1);
            editText = (EditText) findViewById(R.id.editor);
            editText.setInputType(1904);
            // Adds the no-extract-UI flag to the existing options, so the IME does not switch to
            // its full-screen extract view for this field.
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | editText.getImeOptions());
            editText.setGravity(Gravity.TOP);
            editText.setSingleLine(false);
            editText.addTextChangedListener(this);
            // Null labels are skipped, and only the last index is appended without a trailing
            // newline.
            for (int i = 0, e = labels.length; i < e; i++) {
                if (labels[i] != null) {
                    if (i == e - 1) {
                        editText.append(labels[i]);
                    } else {
                        editText.append(labels[i] + "\n");
                    }
                }
            }
            okButton = (Button) findViewById(R.id.ok);
            cancelButton = (Button) findViewById(R.id.cancel);
            enterButton = (Button) findViewById(R.id.enter);
            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            enterButton.setOnClickListener(this);
            postDelayed(this, 200);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok: {
                String str = editText.getText().toString();
                // 0 means empty text, 1 valid lines and -1 invalid lines. Only -1 blocks saving,
                // so empty text is saved, which removes the stored entry for langType.
                int result = 0;
                if (str != null && str.length() > 0) {
                    String[] list = str.split("\n");
                    if (list != null && list.length > 0) {
                        if (CandidateList.isValidLabels(list)) {
                            result = 1;
                        } else {
                            result = -1;
                        }
                    }
                }
                if (result >= 0) {
                    EditorDataStore.saveEntry((byte) langType,
                            editText.getText().toString());
                    Activity activity = (Activity) getContext();
                    activity.finish();
                } else {
                    Toast.makeText(getContext(), R.string.listedit_invalid,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.cancel: {
                Activity activity = (Activity) getContext();
                activity.finish();
            }
            case R.id.enter: {
                // Inserts at the selection start without replacing any selected text.
                int start = editText.getSelectionStart();
                editText.getText().insert(start, "\n");
                break;
            }
        }
    }

    @Override
    public final void run() {
        InputMethodManager imeManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imeManager.showSoftInput(editText, 0);
    }
}
