/*
 * Binds a list of boutique apps to recycled rows, each showing a title, a subtitle, a recommended
 * badge, a store icon and a status button. All rows share one click listener and one icon loader;
 * onDestory releases the loader. On every bind, the row's button is handed to any running download
 * in TaskRegistry, so progress stays on the right row after scrolling reuses views.
 */
package com.baidu.input.layout.store.boutique;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.AppItem;
import com.baidu.TaskRegistry;
import com.baidu.input.layout.store.plugin.StoreImageView;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.R;

import java.io.File;
import java.util.List;

public class BoutiqueListAdapter extends BaseAdapter
{
	/**
	 * Entries must be BoutiqueItem objects, because getView casts every non-null entry to that
	 * type.
	 */
	protected List items;
	private BoutiqueClickListener statusClickListener;
	protected Context mContext;
	protected BoutiquePlugin iconLoader;
	public BoutiqueListAdapter(List itemList, Context c)
	{
		super();
		init(itemList, c);
	}

	private void init(List itemList, Context c)
	{
		items = itemList;
		mContext = c;
		iconLoader = new BoutiquePlugin(true);
		statusClickListener = new BoutiqueClickListener(mContext);
	}

	private boolean isRecommended(BoutiqueItem item)
	{
		if(item != null)
		{
			return item.getTypeFlag();
		}
		return false;
	}

	@Override
	public int getCount()
	{
		// Unlike getItem, this does not guard against a null list.
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions yield null, and getView then returns the row without binding it.
		if(items != null && position < items.size())
		{
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		Object item;

		view = convertView;
		if(null == view)
		{
			LayoutInflater l = (LayoutInflater) (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			view = l.inflate(R.layout.boutique_store_item, null);
			// Row height scales with the display, e.g. a sysScale of 1.5 gives 99 pixels.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) (66.0F * AppState.sysScale));
			view.setLayoutParams(layoutParams);
			final BoutiqueStatusButton button = (BoutiqueStatusButton) view.findViewById(R.id.bstatus_button);
			// The listener is attached only when a row is inflated; recycled rows already carry
			// it.
			button.setOnClickListener(statusClickListener);
		}
		item = getItem(position);
		if(item != null)
		{
			// Rows alternate backgrounds by position: positions 0, 2, 4 get the even drawable and
			// 1, 3, 5 get the odd one.
			view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_bkg_even : R.drawable.list_bkg_odd);
			BoutiqueItem bItem = (BoutiqueItem) item;
			final String packageName = bItem.getPackageName();
			final TextView titleTextView = (TextView) view.findViewById(R.id.btitle_textview);
			titleTextView.setText(bItem.getDisplayName());
			final ImageView iconRecommend = (ImageView) view.findViewById(R.id.brecommend_icon);
			iconRecommend.setVisibility(this.isRecommended(bItem) ? View.VISIBLE : View.GONE);
			final TextView subTitleTextView = (TextView) view.findViewById(R.id.bsubtitle_textview);
			String subtitle = bItem.getSubhead();
			subTitleTextView.setText(subtitle);
			String pathOfURL = bItem.getScreenshot1Url();
			// The icon file name is the MD5 hex of the screenshot URL, so a changed URL yields a
			// new name and the old file no longer matches.
			char[] md5String = DeviceInfo.md5Hex(pathOfURL);
			bItem.setStoreIcon((new String(md5String)));
			File pathDir = new File(AppStrings.filePaths[103] + bItem.getPackageName());
			// remove stale store icons when the current one is missing
			if(pathDir.exists() && !(new File(pathDir + File.separator + bItem.getStoreIconPath())).exists())
			{
				File[] files = pathDir.listFiles();
				for(int i = 0; i < files.length; i++)
				{
					File file = files[i];
					if(file.isFile())
					{
						String filePath = file.getAbsolutePath();
						// Matching on this prefix selects every file in the package directory
						// whose name starts with store_icon and leaves other files there
						// untouched.
						String storePath1 = AppStrings.filePaths[103] + bItem.getPackageName() + File.separator + "store_icon";
						if(filePath.contains(storePath1))
						{
							file.delete();
						}
					}
				}
			}
			final StoreImageView iconView = (StoreImageView) view.findViewById(R.id.boutique_store_icon);
			final BoutiqueStatusButton bStatusButton = (BoutiqueStatusButton) view.findViewById(R.id.bstatus_button);
			if(bStatusButton != null)
			{
				bStatusButton.setBoutique((AppItem) item);
				// 增加listener
				TaskRegistry.getInstance().dispatchTask(((BoutiqueItem) item).getPackageName(), bStatusButton);
				// A value of -1 means no task is registered; any other value is shown as the
				// downloading state (2) at that progress.
				final int progress = TaskRegistry.getInstance().getTaskState(((BoutiqueItem) item).getPackageName());
				if(progress != -1)
				{
					bStatusButton.setState(2, progress);
				}
				else
				{
					bStatusButton.recoveryState();
				}
			}
			String dir = AppStrings.filePaths[103] + bItem.getPackageName();
			// The icon is loaded into the package's directory under the MD5-based file name set
			// above.
			iconLoader.loadImage(((BoutiqueItem) item).getScreenshot1Url(), iconView, null,
					dir, bItem.getStoreIconPath(),
					packageName);
		}
		return view;
	}

	public void onDestory()
	{
		if(iconLoader != null)
		{
			iconLoader.release();
		}
	}
}
