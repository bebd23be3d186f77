/*
 * Builds the same update controls as a RelativeLayout that can sit inside other layouts, inflating
 * a popup layout into itself from every constructor. Title, message, info, confirm, cancel and a
 * do-not-remind checkbox are found inside one container, and the setters forward text, visibility
 * and click listeners to them, skipping any not found. isChecked counts the box only while it is
 * visible.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input_epd.R;

public class UpdateView extends RelativeLayout {

    private Button cancelButton;
    private Button confirmButton;
    private TextView infoTextView;
    private TextView messageTextView;
    private CheckBox notRemindAgainCheckBox;
    private TextView titleTextView;

    public UpdateView(Context context) {
        super(context);
        setupView();
    }

    public UpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public UpdateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
        // Inflated without a root and then added filling this view, so fill-parent params replace
        // the layout root's own.
        View inflate = ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.upware_popup_view, null);
        addView(inflate, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The container must exist; controls inside it may be missing, which the helpers tolerate.
        View id = inflate.findViewById(R.id.update_dialog_view_id_container);
        titleTextView = (TextView) id.findViewById(R.id.title);
        messageTextView = (TextView) id.findViewById(R.id.message);
        infoTextView = (TextView) id.findViewById(R.id.info);
        confirmButton = (Button) id.findViewById(R.id.confirm);
        cancelButton = (Button) id.findViewById(R.id.cancel);
        notRemindAgainCheckBox = (CheckBox) id.findViewById(R.id.not_remind_again);
    }

    public boolean isChecked() {
        // A hidden checkbox reads false regardless of its checked state.
        return notRemindAgainCheckBox.getVisibility() == View.VISIBLE
                && notRemindAgainCheckBox.isChecked();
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
