/*
 * Runs the screen that lists user-made emoji packages and lets the user select and delete them.
 * The field mode drives it: 1 browses, 2 edits with checkboxes, and any other value finishes the
 * activity; setLayoutMode stores the mode and refreshList rebuilds the view. In mode 2, tapping a
 * thumbnail or checkbox toggles that item's checkbox and the selected count. The delete button
 * asks for confirmation, and a yes starts an EmojiDeleteThread behind a progress dialog. That
 * thread posts this page back as a Runnable, whose run closes the dialog and returns to mode 1,
 * reloading the list from disk.
 */
package com.baidu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeLayoutActivity;
import com.baidu.input_epd.R;

import java.io.File;
import java.util.ArrayList;

// 表情管理界面
public final class EmojiManagePage extends EmojiPage implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, View.OnClickListener, Runnable
{
	/**
	 * 1 browses, 2 selects for deletion; refreshList finishes the activity for any other value.
	 */
	private int mode = 1;
	private int selectedCount = 0; // 选中个数
	LinearLayout rootView;

	private ListView listView;
	private TextView backView, titleView, bottomView; // 删除按钮
	private ProgressDialog progressDialog;
	/**
	 * Raw list of ImageItem, shared with the grid adapter and read by EmojiDeleteThread on its own
	 * thread.
	 */
	ArrayList items;
	private GridAdapter adapter;

	public EmojiManagePage (ImeLayoutActivity activity)
	{
		super (activity);
		AppStrings.load (activity, true);
		DeviceInfo.initStorageDirs (activity);
		DeviceInfo.getSysParam (activity.getResources());
		DeviceInfo.initAppInfo (activity);

		AppState.prefs.addCount ((short) 234);

		rootView = (LinearLayout) LayoutInflater.from (getActivity()).inflate (R.layout.emoji_manage, null);
		listView = (ListView) rootView.findViewById (R.id.list);
		backView = (TextView) rootView.findViewById (R.id.bt_back);
		titleView = (TextView) rootView.findViewById (R.id.bt_title);
		bottomView = (TextView) rootView.findViewById (R.id.bt_bottom);
		backView.setOnClickListener (this);
		titleView.setOnClickListener (this);
		bottomView.setOnClickListener (this);

		items = new ArrayList();
		adapter = new GridAdapter (getActivity(), new EmojiManageAdapter (getActivity(), this), items);
		adapter.setGridSize (1, 3);
		Configuration conf = getActivity().getResources().getConfiguration();
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		adapter.updateItemWidth (conf.orientation == Configuration.ORIENTATION_PORTRAIT ? dm.widthPixels : dm.heightPixels); // 竖屏取宽度, 横屏取高度

		listView.setAdapter (adapter);
	}

	private final void showConfirmDialog (String msg, DialogInterface.OnClickListener click)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder (getActivity());
		alert.setMessage (msg);
		alert.setPositiveButton (R.string.bt_yes, click);
		alert.setNegativeButton (R.string.bt_no, click);

		alert.create().show();
	}

	private final void showProgress (String msg)
	{
		// A new dialog is made only when none is showing, so repeated calls during a delete do not
		// stack dialogs.
		if (progressDialog == null || !progressDialog.isShowing())
		{
			progressDialog = new ProgressDialog (getActivity());
			progressDialog.setTitle (AppStrings.messages[42]);
			progressDialog.setMessage (msg);
			progressDialog.setCancelable (false);
			progressDialog.setOnDismissListener (this);
			progressDialog.show();
		}
	}

	private final void dismissProgress()
	{
		if (progressDialog != null) progressDialog.dismiss();
	}

	// 按当前模式刷新列表
	private void refreshList()
	{
		switch (mode)
		{
		case 1:
			items.clear();
			// Each pair gives the preview file first and the package file second; id 0 leaves no
			// checkbox image while browsing.
			for (Pair pair : (ArrayList<Pair>) AppState.emojiManager.listDiyPackageFiles())
			{
				ImageItem item = new ImageItem();
				item.path = ((File) pair.second).getAbsolutePath();
				item.localPath = ((File) pair.first).getAbsolutePath();
				item.id = 0;
				items.add (item);
			}

			adapter.notifyDataSetChanged();
			titleView.setText (R.string.edit);
			bottomView.setVisibility (View.GONE);
			break;
		case 2:
			// Reuses the current items without rereading the disk and resets each one to
			// unchecked, so the count starts at zero.
			for (Object o : items)
			(( ImageItem) o).id = R.drawable.noti_checkbox_false;
			adapter.notifyDataSetChanged();
			selectedCount = 0;
			titleView.setText (R.string.bt_cancel);
			bottomView.setText ( getActivity().getString (R.string.delete));
			// The delete button stays hidden until the first selection.
			bottomView.setVisibility (View.GONE);
			break;
		default:
			getActivity().finish();
		}
	}

	// next为true时进入编辑, 否则返回
	@Override
	public void setVisible (boolean next)
	{
		// From mode 1, next gives 2 and back gives 0, which finishes the activity; from any other
		// mode it returns to 1.
		int mode = 1;
		switch (this.mode)
		{
		case 1: // edit
			mode = next ? 2 : 0;
			break;
		default:
			mode = 1;
		}
		setLayoutMode (mode);
	}

	@Override
	public void setLayoutMode (int which)
	{
		mode = which;
		refreshList();
	}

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
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onClick (DialogInterface dialog, int which)
	{
		switch (which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			// The dialog cannot be cancelled, so it closes only when the thread posts back run.
			showProgress ("");
			new EmojiDeleteThread (this).start();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}

	@Override
	public void onClick (View view)
	{
		switch (view.getId())
		{
		case R.id.thumb: // 点击GIF图即选中或取消选中
		case R.id.check:
			if (mode == 2)
			{
				ImageItem item = (ImageItem) view.getTag();
				// Checkbox view that the adapter saved in bindItem.
				ImageView v = (ImageView) item.userData;
				if (item.id == R.drawable.noti_checkbox_true) // 选中
				{
					item.id = R.drawable.noti_checkbox_false;
					--selectedCount;
				}
				else
				{
					item.id = R.drawable.noti_checkbox_true;
					++selectedCount;
				}
				v.setImageResource (item.id);
				// For example, three selected shows the delete label followed by (3); zero hides
				// the button.
				bottomView.setText (getActivity().getString (R.string.delete) + (selectedCount > 0 ? "(" + selectedCount + ")" : ""));
				bottomView.setVisibility (selectedCount > 0 ? View.VISIBLE : View.GONE);
			}
			break;
		case R.id.bt_title:
			// In mode 1 this enters editing; in mode 2 setVisible falls to its default and cancels
			// back to browsing.
			setVisible (true);
			break;
		case R.id.bt_back:
			getActivity().finish();
			break;
		case R.id.bt_bottom:
			showConfirmDialog (getActivity().getString (R.string.emoji_delete_confirm), this);
			break;
		}
	}

	@Override
	public void onDismiss (DialogInterface dialog)
	{
		// Cleared so that showProgress builds a fresh dialog next time.
		progressDialog = null;
	}

	// 删除表情包后刷新列表
	@Override
	public void run()
	{
		dismissProgress();
		// Mode 1 reloads the file list, so deleted packages drop out and the selection ends.
		setLayoutMode (1);
	}
}
