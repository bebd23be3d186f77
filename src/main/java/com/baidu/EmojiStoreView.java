/*
 * Store list screen: packages are shown in a ListView through GridAdapter and EmojiListAdapter,
 * and pages of the catalogue are fetched over the network. loadPage runs one request at a time
 * behind a cancelable progress dialog, and the reply arrives in toUI and is posted to this view as
 * an EmojiStoreUpdater. Dismissing the dialog cancels the request and shows the empty view while
 * page is 0. Clicks on the footer and the empty view load page + 1. Row clicks start or cancel
 * downloads through the host's content manager, or store the tapped package and call
 * host.setVisible.
 */
package com.baidu;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.TextResultHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

public final class EmojiStoreView extends RelativeLayout implements
		DialogInterface.OnDismissListener, View.OnClickListener, INetListener {
	private EmojiStorePage host;

	private ProgressDialog progressDialog;

	private ListView listView;
	GridAdapter adapter;

	View footerView;

	TextView emptyView;
	private TextView footerText;

	/**
	 * Current page number. While it is 0, attaching loads page 1 and onDismiss shows the empty
	 * view.
	 */
	int page;
	/**
	 * Non-null while a page request is pending; loadPage does nothing until it is cleared.
	 */
	TextResultHandler request;
	private EmojiPackage selectedResource;

	public EmojiStoreView(EmojiStorePage parent) {
		super(parent.getActivity());
		host = parent;

		/**
		 * 创建列表视图
		 */
		listView = new ListView(getContext());
		footerView = LayoutInflater.from(getContext()).inflate(
				R.layout.emoji_store_footer, null);
		footerView.setVisibility(View.GONE);
		footerText = (TextView) footerView.findViewById(R.id.footer_text);
		footerText.setOnClickListener(this);
		listView.addFooterView(footerView);
		listView.addHeaderView(LayoutInflater.from(getContext()).inflate(
				R.layout.emoji_store_header, null));
		listView.setFocusable(false);
		listView.setVerticalScrollBarEnabled(false);
		adapter = new GridAdapter(getContext(), new EmojiListAdapter(
				getContext(), this));
		listView.setAdapter(adapter);
		listView.setAnimationCacheEnabled(false);
		listView.setBackgroundColor(0xffebebed);
		listView.setCacheColorHint(0xffebebed);
		listView.setDividerHeight(0);
		addView(listView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		/**
		 * 创空视图．尚没有listView指向的目录
		 */
		emptyView = new TextView(getContext());
		// Uses the noti_detail_nonet id so onClick treats a tap here like the footer and loads
		// again.
		emptyView.setId(R.id.noti_detail_nonet);
		emptyView.setTextColor(0xff4e4e4e);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
		emptyView.setText(R.string.emoji_store_empty);
		emptyView
				.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.noti_no_network,
						0, 0);
		emptyView
				.setCompoundDrawablePadding((int) (25.0f * AppState.sysScale));
		emptyView.setOnClickListener(this);
		emptyView.setVisibility(View.INVISIBLE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(emptyView, params);
	}

	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private final void showProgressDialog(byte message, boolean cancelable,
			DialogInterface.OnDismissListener dismissListener) {
		// A dialog that is already showing is kept, so repeated calls do not stack dialogs.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setTitle(AppStrings.texts[42]);
			progressDialog.setMessage(AppStrings.getMessage(message));
			progressDialog.setCancelable(cancelable);
			progressDialog.setOnDismissListener(dismissListener);
			progressDialog.show();
		}
	}

	protected void cancelRequest() {
		if (request != null) {
			request.cancelRunnable(true);
			request = null;
		}
	}

	public void loadPage(int requestPage) {
		if (request == null) {
			// Page size depends on sysScale: above 1.25 gives 300, 0.85 through 1.25 gives 200,
			// and below 0.85 gives 150. For example, page 1 at scale 1.0 appends "1&size=200" to
			// the base URL.
			int pageSize = AppState.sysScale > 1.25 ? 300
					: (AppState.sysScale >= 0.85 ? 200 : 150);
			String url = AppStrings.urls[34] + requestPage + "&size="
					+ pageSize;
			// The dialog is cancelable and this view is its dismiss listener, so backing out
			// cancels the request through onDismiss.
			showProgressDialog((byte) 49, true, this);
			request = new TextResultHandler(this, (byte) 105, url);
			request.connect();
		}
	}

	public final EmojiPackage getSelectedRes() {
		return selectedResource;
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (page == 0) {
			loadPage(1);
		}
		// Row width is the screen width for the current orientation minus 10 × sysScale on each
		// side, for example 720 − 2 × 20 = 680 at scale 2.
		adapter.updateItemWidth((AppState.isPortrait ? AppState.screenW
				: AppState.screenH)
				- (int) (10.0f * AppState.sysScale) * 2);
		adapter.refreshItemInfo();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button:
			if (((DownloadButton) view).getState() == 0) {
				host.getContentManager()
						.startDownload((EmojiPackage) view.getTag());
			} else {
				host.getContentManager()
						.cancelDownload((EmojiPackage) view.getTag());
			}
			break;
		case R.id.footer_text:
		case R.id.noti_detail_nonet:
			// From page 0 this loads page 1.
			loadPage(page + 1);
			break;
		case R.id.thumb:
			// The tag was set by EmojiListAdapter.bindItem; getSelectedRes returns it after
			// host.setVisible(true).
			selectedResource = (EmojiPackage) view.getTag();
			host.setVisible(true);
			break;
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Closes the dialog and cancels any pending request so no reply reaches a detached view.
		dismissProgress();
		cancelRequest();
		adapter.clean();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		cancelRequest();
		progressDialog = null;
		// Dismissal, by the user or through dismissProgress, ends up here.
		emptyView.setVisibility(page == 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void toUI(int fnResult, String[] stringResult) {
		switch (fnResult) {
		case 105: {
			// The reply is posted to run on this view's UI thread. 105 matches the id given in
			// loadPage, and other codes are ignored.
			post(new EmojiStoreUpdater(this, stringResult));
			break;
		}
		}
	}

	public void update() {
		adapter.notifyDataSetChanged();
	}
}
