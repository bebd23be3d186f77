package com.baidu.input_epd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.input.layout.store.plugin.PluginStoreListView;

/**
 * The plugin store: the server's plugin list, each plugin's detail on a tap, a return button and
 * an uninstall button that opens the list of installed plugins.
 */
public class ImePluginStoreActivity extends Activity implements View.OnClickListener {

	PluginStoreListView listView;
	RelativeLayout rootContainer;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_return:
			finish();
			break;
		case R.id.bt_unistall:
			startActivity(new Intent(this, ImePluginUninstallActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView. The two buttons form the top bar instead of a
		// title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootContainer = new RelativeLayout(this);
		rootContainer.setId(R.id.rootContainer);
		Button returnButton = addButton(R.id.bt_return, R.string.bt_back,
				RelativeLayout.ALIGN_PARENT_LEFT);
		addButton(R.id.bt_unistall, R.string.bt_unins, RelativeLayout.ALIGN_PARENT_RIGHT);
		listView = new PluginStoreListView(this, null);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Needs the return button's id, which addButton sets first. The list fills the space under
		// the button row.
		listParams.addRule(RelativeLayout.BELOW, returnButton.getId());
		rootContainer.addView(listView, listParams);
		listView.setRootContainer(rootContainer);
		setContentView(rootContainer);
	}

	private Button addButton(int id, int textId, int alignRule) {
		Button button = new Button(this);
		button.setId(id);
		button.setText(textId);
		button.setOnClickListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// alignRule places the button at the left or right end of the top row.
		params.addRule(alignRule);
		rootContainer.addView(button, params);
		return button;
	}

	/**
	 * Install states are read again, as plugins may have been installed or uninstalled meanwhile.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		listView.updateInstalledStatus(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open plugin detail, and only a second press leaves the store.
		if (keyCode == KeyEvent.KEYCODE_BACK && listView.isPopShowing()) {
			listView.dimissPluginDetail();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The list is released before the activity's own teardown.
		listView.onDestory();
		super.onDestroy();
	}
}
