/*
 * Hosts a scrolling boutique list inside a full-screen layout with a return button. It keeps the
 * list's auto-scroll and the shared AppState.offlineMode flag in step with the lifecycle.
 * Scrolling starts in onResume and onRestart only when it is not already running, and the flag is
 * set true there. Scrolling stops and the flag is cleared in onPause, onStop and onDestroy. A key
 * press first closes an open detail popup before normal key handling.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.PrefConfig;
import com.baidu.input.layout.store.boutique.BoutiqueStoreListView;
import com.baidu.input.pub.AppState;

public class ImeBoutiqueStoreActivity extends Activity implements View.OnClickListener {

	BoutiqueStoreListView listView;
	private Button returnButton;
	RelativeLayout rootContainer;

	// Covers the whole screen with a translucent dark layer when the flag is set.
	private void addTranslucentOverlay() {
		if (PrefConfig.feature32Enabled && rootContainer != null && rootContainer instanceof RelativeLayout) {
			View coverSet = new View(this, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			coverSet.setBackgroundColor(0x7f000000);
			rootContainer.addView(coverSet, layoutParams);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_breturn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.boutique_store);
		listView = (BoutiqueStoreListView) findViewById(R.id.bstore_listview);
		rootContainer = (RelativeLayout) findViewById(R.id.rootBContainer);
		// The list is handed the root container looked up just above, so both findViewById calls
		// must come before this.
		listView.setRootContainer(rootContainer);
		returnButton = (Button) findViewById(R.id.bt_breturn);
		returnButton.setOnClickListener(this);
		// Runs last in onCreate, so the overlay is added after the layout's existing children and
		// draws above them.
		addTranslucentOverlay();
	}

	@Override
	protected void onDestroy() {
		listView.stopScroll();
		super.onDestroy();
		if (listView != null) {
			listView.onDestory();
			listView = null;
		}
		AppState.offlineMode = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		// While the detail popup is showing, any key closes it and is consumed, not just Back.
		if (listView == null || !listView.isPopShowing()) {
			consumed = super.onKeyDown(keyCode, event);
		} else {
			listView.dimissBoutiqueDetail();
			consumed = true;
		}
		return consumed;
	}

	@Override
	protected void onPause() {
		listView.stopScroll();
		super.onPause();
		AppState.offlineMode = false;
	}

	@Override
	protected void onRestart() {
		if (!listView.isScrolling()) {
			listView.startScroll();
		}
		super.onRestart();
		AppState.offlineMode = true;
	}

	@Override
	protected void onResume() {
		if (!listView.isScrolling()) {
			listView.startScroll();
		}
		super.onResume();
		listView.updateInstalledStatus();
		// Resets the shared send mode to 0 each time this screen comes to the front.
		AppState.sendMode = 0;
		AppState.offlineMode = true;
	}

	@Override
	protected void onStop() {
		listView.stopScroll();
		super.onStop();
		AppState.offlineMode = false;
	}
}
