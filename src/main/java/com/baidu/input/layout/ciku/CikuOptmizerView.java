/*
 * Shows a scrollable list of six option rows whose texts come from the "cikur" label file, and
 * turns a tap on a row, by panel or by list item, into an action chosen by the row's index. Row 0
 * shows whether the gram data is ready and, when it is, its version. Two actions can hand a
 * listener to ImeUserExperienceActivity, so the real step runs only after that screen reports a
 * change.
 */
package com.baidu.input.layout.ciku;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.baidu.input.pref.ItemListener;
import com.baidu.input.pref.ListItemView;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.ImeCellManActivity;
import com.baidu.input_epd.ImeSubConfigActivity;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;

public final class CikuOptmizerView extends ScrollView implements
		AdapterView.OnItemClickListener, ItemListener {

	private String[] labels;

	private LinearLayout container;

	public CikuOptmizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xffebebed);
		// labels is read once here and indexed up to 27 by update and performAction, so the file
		// must yield at least 28 entries.
		labels = SysFileManager.read(context, "cikur");
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		// update must run after container is built, since it fills that container and does nothing
		// while container is null.
		update();
		addView(container);
	}

	private void performAction(int index) {
		// The store flag is set before every action, including for indices outside 0 to 5, which
		// launch nothing.
		ImeCellManActivity.installingFromStore = true;
		switch (index) {
		case 0:
			// Without ready gram data and with auto-update disabled, action 37 is launched first
			// and BiwordInstallListener starts the update later; in every other case the update
			// intent starts at once.
			if (!AppState.gramReady && AppState.isAutoUpDisabled()) {
				ImeIntentFactory.launchAction(getContext(), (byte) 37, "12");
				ImeUserExperienceActivity.keyHandHost = new BiwordInstallListener(
						this);
			} else {
				Intent intent = ImeIntentFactory.createUpdateIntent(
						getContext(), 2, -1, false);
				getContext().startActivity(intent);
			}
			break;

		case 1:
			ImeIntentFactory.launchAction(getContext(), (byte) 0x0f,
					null);
			break;
		case 2:
			// Same deferral as index 0, but only the auto-update setting decides it, and the
			// deferred step is action 0x0c through BiwordNoticeListener.
			if (AppState.isAutoUpDisabled()) {
				ImeIntentFactory.launchAction(getContext(), (byte) 0x25,
						"9");
				ImeUserExperienceActivity.keyHandHost = new BiwordNoticeListener(
						this);
			} else {
				ImeIntentFactory.launchAction(getContext(), (byte) 0x0c,
						null);
			}
			break;

		case 3:
			Intent intent = new Intent();
			intent.setClass(getContext(), ImeSubConfigActivity.class);
			intent.putExtra("settype", (byte) 11);
			intent.putExtra("title", labels[20]);
			getContext().startActivity(intent);
			break;
		case 4:
			ImeIntentFactory.launchAction(getContext(), (byte) 0x1f,
					null);
			break;
		case 5:
			ImeIntentFactory.launchAction(getContext(), (byte) 0x20,
					labels[22]);
			break;
		}
	}

	@Override
	public void onClickButton(int index) {
	}

	@Override
	public void onClickPanel(int i) {
		performAction(i);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		performAction(position);
	}

	@Override
	public void onLongClick(int index) {
	}

	/**
	 * Removes and rebuilds every row, so repeated calls show the current gram state. Each row's
	 * index, 0 to 5 in the order added, is the value performAction switches on. For example, with
	 * gram ready the first row reads the version string followed by the core's gram version;
	 * otherwise it reads the tell string followed by an empty string.
	 */
	public final void update() {
		if (container != null) {
			container.removeAllViews();
			int title = (AppState.gramReady ? R.string.ciku_biword_ver
					: R.string.ciku_biword_tell);
			int installRes = !AppState.gramReady ? R.string.ciku_install_biword
					: R.string.ciku_del_biword;
			ListItemView item = new ListItemView(getContext(), getContext()
					.getString(installRes), getContext().getString(title)
					+ (AppState.gramReady ? AppState.core.PlGetGramVersion()
							: ""), 0, true);
			item.listener = this;
			container.addView(item);
			item = new ListItemView(getContext(), labels[18], labels[23], 1,
					true);
			item.listener = this;
			container.addView(item);
			item = new ListItemView(getContext(), labels[19], labels[24], 2,
					true);
			item.listener = this;
			container.addView(item);

			item = new ListItemView(getContext(), labels[20], labels[25], 3,
					false);
			item.listener = this;
			container.addView(item);

			item = new ListItemView(getContext(), labels[21], null, 4, false);
			item.listener = this;
			container.addView(item);

			item = new ListItemView(getContext(), labels[22], labels[27], 5,
					false);
			item.listener = this;
			container.addView(item);

		}
	}

}
