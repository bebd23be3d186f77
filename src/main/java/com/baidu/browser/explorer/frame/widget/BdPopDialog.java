package com.baidu.browser.explorer.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A prompt of an optional picture, an optional title, a message and a row of a cancel and an ok
 * button. The buttons do nothing until the caller gives them click listeners.
 */
public class BdPopDialog extends Dialog {

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView messageView;
    private final BdTextButton okButton;
    private final BdTextButton cancelButton;

    public BdPopDialog(Context context) {
        super(context);
        // This must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // This is 10dp in pixels, for example 20 px at density 2.
        int pad = Math.round(10 * dm.density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xffffffff);
        content.setPadding(pad, pad, pad, pad);

        imageView = new ImageView(context);
        // Each part stays hidden until its setter gives it content, so unused parts take no space.
        imageView.setVisibility(View.GONE);
        content.addView(imageView);

        titleView = new TextView(context);
        titleView.setTextSize(16f);
        titleView.setTextColor(0xff000000);
        titleView.setVisibility(View.GONE);
        content.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextColor(0xff595f6e);
        messageView.setVisibility(View.GONE);
        content.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = createButton(context, 0xff9da3ab, 0xff80868e);
        okButton = createButton(context, 0xffdb3429, 0xffb62a21);
        // Width 0 with weight 1 splits the row evenly between the two buttons.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Math.round(36 * dm.density), 1);
        // Half a pad on each side leaves a full pad between the buttons and half a pad at the
        // edges of the row.
        lp.setMargins(pad / 2, pad, pad / 2, 0);
        buttons.addView(cancelButton, lp);
        // The ok button gets its own copy of lp, so a change to one button's params leaves the
        // other's alone.
        buttons.addView(okButton, new LinearLayout.LayoutParams(lp));
        content.addView(buttons);

        setContentView(content);
    }

    private static BdTextButton createButton(Context context, int bg, int pressedBg) {
        BdTextButton button = new BdTextButton(context);
        button.setTextSize(14f);
        button.setTextColor(0xffffffff);
        button.setBgColor(bg);
        button.setPressBgColor(pressedBg);
        // The corner radius is 3dp converted to pixels.
        button.setCorner(3 * context.getResources().getDisplayMetrics().density);
        return button;
    }

    @Override
    public void setTitle(CharSequence title) {
        // FEATURE_NO_TITLE hides the window title, so the title is shown in titleView instead.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        // Any message, even an empty one, makes the view visible.
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Id 0, which getIdentifier gives for a missing drawable, leaves the picture hidden.
     */
    public void setImageResource(int resId) {
        if (resId != 0) {
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public BdTextButton getOkButton() {
        return okButton;
    }

    public BdTextButton getCancelButton() {
        return cancelButton;
    }
}
