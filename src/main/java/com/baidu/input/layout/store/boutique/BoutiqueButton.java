package com.baidu.input.layout.store.boutique;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.baidu.input_epd.ImeBoutiqueStoreActivity;

/**
 * The plugin store's header button that opens the store of recommended apps.
 */
public class BoutiqueButton extends Button implements View.OnClickListener {

    public BoutiqueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The button is its own click listener; setting another one replaces the store launch.
        setOnClickListener(this);
    }

    public void onClick(View v) {
        getContext().startActivity(new Intent(getContext(), ImeBoutiqueStoreActivity.class));
    }
}
