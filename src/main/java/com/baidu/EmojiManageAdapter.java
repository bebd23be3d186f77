/*
 * Builds and fills the cells of the emoji management grid. createItemView inflates a cell with a
 * square thumbnail and a checkbox and stores an ImageHolder as its tag. bindItem ties that holder
 * to an ImageItem, wires both views to the page's click listener and shows the item's checkbox
 * drawable.
 */
package com.baidu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input_epd.R;

// 表情管理适配器，关联对象holder
public class EmojiManageAdapter extends ImageLoadAdapter
{
	private View.OnClickListener clickListener;
	private int thumbSize; // 图片区域大小

	public EmojiManageAdapter (Context context, View.OnClickListener listener)
	{
		super (context);
		clickListener = listener;
	}

	@Override
	public void bindItem (View view, ResourceItem item)
	{
		final ImageHolder holder = (ImageHolder) view.getTag();
		holder.item = (ImageItem) item;
		// The page's click handler reads this back to redraw the checkbox without rebinding the
		// cell.
		holder.item.userData = holder.views[0]; // 保存checkbox引用

		holder.imageView.setOnClickListener (clickListener);
		holder.imageView.setTag (item);
		holder.views[0].setOnClickListener (clickListener);
		holder.views[0].setTag (item); // for check

		holder.imageView.setImageBitmap (null); // 为了不显示上一个
		requestImage (holder, -1, 300);

		((ImageView) holder.views[0]).setImageResource (item.id); // 勾/√
	}

	@Override
	public void setItemWidth (int width)
	{
		// Rounds the width down to a multiple of 16, then takes seven eighths; for example 250
		// becomes 240, then 210.
		thumbSize = width / 16 * 16 * 7 / 8;
	}

	@Override
	public void setItemHeight (int height)
	{
	}

	@Override
	public int getItemWidth()
	{
		return 0;
	}

	@Override
	public int getItemHeight()
	{
		return 0;
	}

	@Override
	public View createItemView()
	{
		// new viewHolder
		RelativeLayout gv = (RelativeLayout) mInflater.inflate (R.layout.emoji_manage_item, null);
		ImageHolder holder = new ImageHolder (this);
		holder.imageView = (ImageView) gv.findViewById (R.id.thumb);
		holder.imageView.getLayoutParams().width = thumbSize;
		holder.imageView.getLayoutParams().height = thumbSize;

		holder.views = new View[1];
		holder.views[0] = gv.findViewById (R.id.check); // 勾/√
		gv.setTag (holder);
		return gv;
	}

}
