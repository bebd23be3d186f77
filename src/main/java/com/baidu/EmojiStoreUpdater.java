/*
 * Runnable that applies a finished store request to its EmojiStoreView. It clears the view's
 * pending request and progress dialog. When no reply came, it shows the empty view and a toast;
 * otherwise it parses the first JSON string and feeds the packages to the adapter.
 */
package com.baidu;

import android.view.View;
import android.widget.Toast;

import com.baidu.input.pub.AppStrings;

// 表情商店更新函数
class EmojiStoreUpdater implements Runnable
{
	final String[] json;
	final EmojiStoreView owner;

	EmojiStoreUpdater (EmojiStoreView owner, String[] json)
	{
		this.owner = owner;
		this.json = json;
	}

	@Override
	public void run ()
	{
		owner.request = null; // 请求结束标志
		owner.dismissProgress();

		if (json == null || json.length == 0)
		{
			owner.emptyView.setVisibility (owner.page == 0 ? View.VISIBLE : View.INVISIBLE);
			Toast.makeText (owner.getContext(), AppStrings.messages[40], Toast.LENGTH_SHORT).show();
		}
		else
		{
			owner.emptyView.setVisibility (View.INVISIBLE);

			EmojiStoreParser parser = new EmojiStoreParser();
			if (parser.parseStore (owner.getContext(), json[0]))
			{
				owner.adapter.setItems (parser.emojiItems, parser.currentPage != 1);
				// 还有后续页时显示底部栏
				owner.footerView.setVisibility (parser.currentPage < parser.totalPages ? 0 : 8);
				owner.page = parser.currentPage;
			}
		}
	}
}
