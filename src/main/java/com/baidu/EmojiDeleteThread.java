/*
 * Background thread that deletes every emoji package the management page has marked as selected,
 * removing its file, its preview file and its folder once that is empty, then posts the page back
 * to the UI thread to reload the list.
 */
package com.baidu;

import com.baidu.input_epd.R;

import java.io.File;
import java.util.ArrayList;

// 删除表情包的线程
class EmojiDeleteThread extends Thread
{
	final EmojiManagePage page;

	EmojiDeleteThread (EmojiManagePage page)
	{
		this.page = page;
	}

	@Override
	public void run()
	{
		for (ImageItem image : (ArrayList<ImageItem>) page.items)
		{
			if (image.id == R.drawable.noti_checkbox_true) // selected
			{
				File f1 = new File (image.path); // 选中的文件路径
				File f2 = new File (image.localPath); // 预览图文件路径
				File dir = f1.getParentFile();

				f1.delete();
				f2.delete();
				if (dir != null && dir.isDirectory() && dir.list().length <= 0) dir.delete();
			}
		}
		// 回到界面线程刷新列表
		if (page.rootView != null && page.rootView.isShown()) page.rootView.post (page);
	}

}
