/*
 * Fills the editor popup with an UpdateView describing a pending update and wires its confirm
 * button to the installer launcher. All setup happens in the constructor: if an update package
 * exists, it loads the shared notification queue when needed, marks item 16 read, and builds the
 * summary, title and message from that item, stored silent-download settings and the force-update
 * state. The drawing and touch hooks are empty because the added UpdateView carries the whole
 * interface.
 */
package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.layout.widget.UpdateView;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

/*
 * 输入面板的强制更新界面
 */
public class UpdateNoticePanel extends BasePopupPanel {

	private UpdateView updateView;

	public UpdateNoticePanel(EditorPopup ep) {
		super(ep);
		setupUpdateView(ep);
	}

	private void setupUpdateView(EditorPopup ep) {

		// Any views already in the editor are removed first so the update view is its only child.
		AppState.editor.removeAllViews();
		updateView = new UpdateView(AppState.imeService);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		AppState.editor.addView(updateView, rlp);

		// Without an update package the view is left in place but with none of its texts or
		// listeners set.
		if (!DialogHelper.hasUpdatePackage()) {
			return;
		}
		Context context = AppState.imeService;
		// The queue is created and loaded from disk only once and then shared through AppState.
		if (AppState.sharedQueue == null) {
			AppState.sharedQueue = new NotificationCenter(context
					.getApplicationContext());
			AppState.sharedQueue.loadFromDisk();
		}
		final boolean expired = DialogHelper.isForceUpdateActive(context);
		
		CachedResource resource = AppState.sharedQueue
				.getSpecialItem(16);
		String summary = "";
		if (resource != null) {
			// Marking the item read is saved to disk right away, and only when the read state
			// actually changes.
			if (!resource.read) {
				resource.markRead();
				AppState.sharedQueue.saveToDisk();
			}
			if (resource instanceof UpdateNotice) {
				UpdateNotice update = (UpdateNotice) resource;
				if (!TextUtils.isEmpty(update.summary)) {
					summary += update.summary;
				}
				// Escaped two-character "\n" sequences in the summary become real line breaks,
				// then each pair of line breaks becomes one.
				if (summary.contains("\\n")) {
					summary = summary.replace("\\n", "\n");
				}
				if (summary.contains("\n\n")) {
					summary = summary.replace("\n\n", "\n");
				}
			}
		}

		String message = "";
		String title = "";
		SharedPreferences ssp = AppState.getPrefs(context);
		int netLevel = ssp.getInt("silent_download_netlevel", 0);
		// Only net level 3 adds a size line; the stored byte count is turned into megabytes, so
		// 5242880 becomes 5.0, and the first argument is 0 or 1 depending on the force-update
		// flag.
		if (netLevel == 3) {
			if (!DialogHelper.forceUpdateFlag)
			{
				message = DialogHelper.formatSilentSize(0, ssp.getInt(
						"silent_download_file_size", 0)
						/ (1024d * 1024), context);
			} else {
				message = DialogHelper.formatSilentSize(1, ssp.getInt(
						"silent_download_file_size", 0)
						/ (1024d * 1024), context);
			}
		}

		title = context.getString(R.string.noti_title_forceupdate_not_expired);
		updateView.setCancelVisibility(View.GONE);

		// A non-forced update shows the check option and keeps the not-expired title; a forced one
		// hides it and appends either the remaining days or the expired text, which also switches
		// the title.
		if (!DialogHelper.forceUpdateFlag) {
			updateView.setCheckVisibility(View.VISIBLE);
		} else {
			if (!expired)
				message += context.getString(R.string.noti_remind_template,
						Integer.valueOf(DialogHelper.getRemainingDays()));
			else {
				message += context.getString(R.string.noti_remind_expired);
				title = context
						.getString(R.string.noti_title_forceupdate_expired);
			}

			updateView.setCheckVisibility(View.GONE);
		}
		
		updateView.setTitleText(title);
		updateView.setMessageText(message);
		
		// The message line is hidden when nothing was added, as happens for a non-forced update
		// below net level 3.
		if (!TextUtils.isEmpty(message)) {
			updateView.setMessageVisibility(View.VISIBLE);
		} else {
			updateView.setMessageVisibility(View.GONE);
		}
		updateView.setInfoText(summary);
		// The listener also receives this panel as its owner.
		updateView.setConfirmListener(new InstallClickListener(this, context));
		
	}

	@Override
	protected int measureHeight(int parentWidth) {
		return 0;
	}

	@Override
	public boolean canShow() {
		return true;
	}

	@Override
	protected void loadConfig() {
		
	}

	@Override
	protected void loadResources() {

	}

	@Override
	protected void initBounds() {

	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void onDraw(Canvas canvas) {

	}

	@Override
	protected void onTouchDown(int tx, int ty) {

	}

	@Override
	protected void onTouchMove(int tx, int ty) {

	}

	@Override
	protected void onTouchUp(int tx, int ty) {

	}
}
