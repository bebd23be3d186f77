/*
 * Builds a dialog from a fixed layout with a title, message, info line, confirm and cancel buttons
 * and a do-not-remind checkbox. setupView runs in the constructor, so every setter works before
 * the dialog is shown. All setters except setChecked go through helpers that skip a view the
 * layout lacks, and isChecked counts the box only while it is visible.
 */
package com.baidu.input.layout.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.input_epd.R;

public class UpdateDialog extends Dialog {

    private Button cancelButton;
    private Button confirmButton;
    private TextView infoTextView;
    private TextView messageTextView;
    private CheckBox notRemindAgainCheckBox;
    private TextView titleTextView;

    public UpdateDialog(Context context) {
        // Theme 0 leaves the choice to the default dialog theme from the context.
        this(context, 0);
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        setupView();
    }

    private void setListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    private void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void setupView() {
        setContentView(R.layout.upware_dialog_view);
        // Every control is looked up inside this container, so the container itself must exist or
        // the lookups throw.
        View id = findViewById(R.id.update_dialog_view_id_container);
        titleTextView = (TextView) id.findViewById(R.id.title);
        messageTextView = (TextView) id.findViewById(R.id.message);
        infoTextView = (TextView) id.findViewById(R.id.info);
        confirmButton = (Button) id.findViewById(R.id.confirm);
        cancelButton = (Button) id.findViewById(R.id.cancel);
        notRemindAgainCheckBox = (CheckBox) id.findViewById(R.id.not_remind_again);
        // Widens the window to the full screen width while the height follows the content.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(layoutParams);
    }

    /**
     * A hidden checkbox reads as unchecked even when its checked state is set.
     */
    public boolean isChecked() {
        return notRemindAgainCheckBox.getVisibility() == View.VISIBLE
                && notRemindAgainCheckBox.isChecked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setCancelListener(View.OnClickListener listener) {
        setListener(cancelButton, listener);
    }

    public void setCancelText(CharSequence text) {
        setText(cancelButton, text);
    }

    public void setCancelVisibility(int visibility) {
        setVisibility(cancelButton, visibility);
    }

    public void setCheckVisibility(int visibility) {
        setVisibility(notRemindAgainCheckBox, visibility);
    }

    public void setChecked(boolean check) {
        // Unlike the other setters this has no null check, so the checkbox must be present in the
        // layout.
        notRemindAgainCheckBox.setChecked(check);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        setListener(confirmButton, listener);
    }

    public void setConfirmVisibility(int visibility) {
        setVisibility(confirmButton, visibility);
    }

    public void setConfrimText(CharSequence text) {
        setText(confirmButton, text);
    }

    public void setInfoText(CharSequence text) {
        setText(infoTextView, text);
    }

    public void setInfoVisibility(int visibility) {
        setVisibility(infoTextView, visibility);
    }

    public void setMessageText(CharSequence text) {
        setText(messageTextView, text);
    }

    public void setMessageVisibility(int visibility) {
        setVisibility(messageTextView, visibility);
    }

    public void setTitleText(CharSequence text) {
        setText(titleTextView, text);
    }
}
