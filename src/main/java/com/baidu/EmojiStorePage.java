/*
 * Hosts the emoji store screen: a fixed title bar over a content area that shows either the store
 * list (mode 1) or one package's details (mode 2), while any other mode finishes the activity.
 * setLayoutMode empties the content area, stores the mode and calls showContent, which adds the
 * matching view only if the area is empty, so onShow after onHide restores it. The store and
 * detail views are created once and reused, and the detail page takes its package from the store
 * view's current selection. The back button steps from the detail page to the store, and from the
 * store out.
 */
package com.baidu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeLayoutActivity;
import com.baidu.input_epd.R;

public final class EmojiStorePage extends EmojiPage implements View.OnClickListener
{
	private int mode = 1;
	private LinearLayout rootView, contentView;
	private TextView titleView;

	private EmojiStoreView storeView;
	private DownloadController contentManager;
	private EmojiDetailView detailView;
	private LinearLayout.LayoutParams
		matchParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

	public EmojiStorePage (ImeLayoutActivity activity)
	{
		super (activity);
		AppStrings.load (activity, true);
		DeviceInfo.initStorageDirs (activity);
		DeviceInfo.getSysParam (activity.getResources());
		DeviceInfo.initAppInfo (activity);
		DeviceInfo.initDeviceParams (activity);
		AppState.initCore (getActivity());
		AppState.prefs.setFlag (2153, false);

		rootView = new LinearLayout (activity, null);
		rootView.setOrientation (LinearLayout.VERTICAL);
		rootView.setBackgroundColor (0xffebebed);

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from (activity).inflate (R.layout.emoji_title, null);
		layout.findViewById (R.id.back_button).setOnClickListener (this);
		titleView = (TextView) layout.findViewById (R.id.title);
		rootView.addView (layout, new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		contentView = new LinearLayout (activity, null);
		// Height 0 with weight 1 makes the content area fill whatever space the title bar leaves.
		rootView.addView (contentView, new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// init下载控制器
		contentManager = new DownloadController (getActivity());
		// The controller is bound to the content area here, and getContentManager hands it out.
		contentManager.bindView (contentView);

		AppState.prefs.addCount ((short) 202);
	}

	private void showContent()
	{
		// Skips rebuilding when a view is already showing, so repeated onShow calls do not add a
		// second child.
		if (contentView.getChildCount() <= 0)
		{
			switch (mode)
			{
			case 1:
				titleView.setText (getActivity().getString (R.string.emoji_store));
				if (storeView == null) storeView = new EmojiStoreView (this);
				contentView.addView (storeView, matchParams);
				storeView.update();
				break;
			case 2:
				AppState.prefs.addCount ((short) 204);
				// Relies on the store view existing and holding a selection, so mode 2 has to
				// follow mode 1.
				EmojiPackage res = storeView.getSelectedRes();
				titleView.setText (res.name);
				if (detailView == null) detailView = new EmojiDetailView (this);
				contentView.addView (detailView, matchParams);
				detailView.setRes (res);
				break;
			default:
				getActivity().finish();
			}
		}
	}

	private void clearContent()
	{
		contentView.removeAllViews();
	}

	// next为true时进入下一页, 否则返回上一页
	@Override
	public void setVisible (boolean next)
	{
		int mode = 1;
		switch (this.mode)
		{
		case 1: // 当前表情商店页
			mode = next ? 2 : 0;
			break;
		case 2: // 当前表情包详情
			// Next on the detail page stays there and re-adds it; back goes to the store.
			mode = next ? 2 : 1;
			break;
		case 0:
		default:
			mode = 1;
		}
		setLayoutMode (mode);
	}

	@Override
	public void setLayoutMode (int which)
	{
		clearContent();
		mode = which;
		showContent();
	}

	// 返回表情页对应View
	@Override
	public View createContentView()
	{
		return rootView;
	}

	@Override
	public int getLayoutMode()
	{
		return mode;
	}

	@Override
	public final void onShow()
	{
		showContent();
	}

	@Override
	public final void onHide()
	{
		clearContent();
	}

	public DownloadController getContentManager()
	{
		return contentManager;
	}

	@Override
	public final void onClick (View view)
	{
		switch (view.getId())
		{
		case R.id.back_button:
			setVisible (false);
			break;
		}
	}

}
