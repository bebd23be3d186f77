/*
 * Fixed menu entry that pairs a ClickIndex with a label and icon. On execute it performs that
 * index's action through the static AppState: it bumps a usage counter, launches an activity
 * through ImeIntentFactory, toggles stored flags or settings, or opens a popup, and in most
 * branches it dismisses AppState.editor. getIcon, getTag and getBitmap2 all return the same
 * bitmap, and the item is never selected or checkable.
 */
package com.baidu;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pref.DataResetHelper;
import com.baidu.input.pref.HwRecModeDialog;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;

public class ClickActionItem implements MenuEntry
{
	/**
	 * Chooses the branch execute runs and is what getClickIndex returns; assigned only in the
	 * constructor.
	 */
	private ClickIndex action;
	private String name;
	private Bitmap icon;

	public ClickActionItem(ClickIndex action, String name, Bitmap bitmap)
	{
		this.action = action;
		this.name = name;
		this.icon = bitmap;
	}

	@Override
	public String getDisplayName()
	{
		return name;
	}

	public Bitmap getIcon()
	{
		return icon;
	}

	@Override
	public void execute()
	{
		// Each branch uses the static AppState.imeService, statistics and popup and expects them to
		// be set.
		ImeService_EPD ir = AppState.imeService;

		// A null action makes this switch throw NullPointerException; indexes without a case, such
		// as CLICK_INDEX_NONE or CLICK_INDEX_TURNPAGE, reach default and do nothing.
		switch (action)
		{
			//主题
			case CLICK_INDEX_THEME:
			{
				// Storage directories are initialised before hasSDcard is read; with no card only
				// a toast appears and the editor stays open.
				DeviceInfo.initStorageDirs(ir);
				if (AppState.hasSDcard)
				{
					AppState.prefs.addCount((short) 4);
					ImeIntentFactory.launchAction(ir, (byte) 9, "0");
					CandidateView.resetTouchState();
					AppState.editor.dismiss();
				} else
				{
					Toast.makeText(ir, ir.getResources().getString(R.string.sdcard_removed), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			//输入法管家
			case CLICK_INDEX_IM:
			{
				// 统计 start
				AppState.prefs.addCount((short) 8);
				ImeIntentFactory.launchAction(ir, (byte) 34, null);
				// The key event is forwarded only when an event sink is attached.
				if (ir.inputController.eventSink != null)
				{
					ir.inputController.eventSink.onKeyEvent((byte) 2, -1, 1);
				}
				CandidateView.resetTouchState();
				AppState.editor.dismiss();
				break;
			}
			//词库管理
			case CLICK_INDEX_CK:
			{
				// 统计 start
				AppState.prefs.addCount((short) 6);

				CandidateView.resetTouchState();
				AppState.editor.dismiss();

				ImeIntentFactory.launchAction(ir, (byte) 1, null);
				break;
			}
			//夜间模式，日间模式
			case CLICK_INDEX_NIGHTMODE:
			// Night and day share one branch: the skin is reloaded and prefs saved before the
			// editor closes, and in an isMmEdit field the host also gets a private command of "1"
			// or "0" taken from PrefConfig.feature32Enabled.
			case CLICK_INDEX_DAYMODE:
			{
				AppState.prefs.addCount((short) 30);
				CandidateView.resetTouchState();
				ir.reloadSkin(true);
				AppState.prefs.save(true);
				AppState.editor.dismiss();
				if (ir.isMmEdit())
				{
					String sign = (PrefConfig.feature32Enabled == true) ? String.valueOf(1) : String.valueOf(0);
					ir.getCurrentInputConnection().performPrivateCommand(sign, null);
				}
				break;
			}
			//调整键盘高度
			case CLICK_INDEX_ADJUSTHEIGHT:
			{
				// Popup handler 16 is used only in portrait with flag 70 set and currentMode
				// neither 36 nor 37; every other case, including all of landscape, counts 10 and
				// shows popup handler 7.
				if (AppState.isPortrait && AppState.prefs.getFlag(70)
					&& AppState.imeService.imeSettings.currentMode != 37
					&& AppState.imeService.imeSettings.currentMode != 36)
				{
					if (AppState.editor != null)
					{
						AppState.editor.dismiss();
						// Flag 2515 goes true here, while DelayedPopupRunnable clears it before
						// showing the same popup.
						AppState.prefs.setFlag(2515, true);
						// 弹出调整键盘高度界面
						AppState.editor.setPopupHandler((byte) 16);
						AppState.editor.show(AppState.imeService.keyboardView);
					}
				} else
				{
					AppState.prefs.addCount((short) 10);
					AppState.editor.dismiss();// 关闭原界面，重绘新界面
					AppState.editor.setPopupHandler((byte) 7);
					AppState.editor.show(ir.keyboardView);
				}
				break;
			}
			//设置
			case CLICK_INDEX_SETTING:
			{
				// 统计 start
				AppState.prefs.addCount((short) 2);
				ImeIntentFactory.launchAction(ir, (byte) 2, null);
				CandidateView.resetTouchState();
				AppState.editor.dismiss();
				break;
			}
			//普通键盘，靠边键盘
			case CLICK_INDEX_SINGLE:
			case CLICK_INDEX_DOUBLE:
			{
				// In landscape this branch does nothing; in portrait flag 2514 is set even when
				// the mode check below rejects the switch with a toast.
				if (AppState.isPortrait)
				{
					AppState.prefs.setFlag(2514, true);
					
					if (AppState.imeService.imeSettings.currentMode != 37 && AppState.imeService.imeSettings.currentMode != 36)
					{
						// Flag 70 is inverted and the counter records the direction: 34 when it is
						// turned off, 36 when it is turned on.
						if (AppState.prefs.getFlag(70))
						{
							AppState.prefs.setFlag(70, false);
							AppState.prefs.addCount((short) 34);
						} else
						{
							AppState.prefs.setFlag(70, true);
							AppState.prefs.addCount((short) 36);
						}
						ir.inputController.dispatchAction(124);
						AppState.editor.dismiss();
						
						// Read after the toggle, so this fires only when flag 70 was just switched
						// on and flag 2507 is still clear; DelayedPopupRunnable sets 2507, so
						// later switches skip the popup while it stays set. new Handler() binds to
						// the calling thread's Looper.
						if (AppState.prefs.getFlag(70) && !AppState.prefs.getFlag(2507))
						{
							Handler handler = new Handler();
							handler.postDelayed(new DelayedPopupRunnable(this), 200);
						}
					}
					else
					{
						Toast.makeText(ir , R.string.single_mode_not_support_in_handwrite , Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			//繁简体
			case CLICK_INDEX_SIMPLIFIED:
			case CLICK_INDEX_TRADITIONAL:
			{
				// 统计 start
				AppState.prefs.addCount((short) 38);

				// Both items flip PrefConfig.big5 rather than set it from the chosen index, then
				// persist it under "BIG5" with a synchronous commit before resetSysState.
				PrefConfig.big5 = !PrefConfig.big5;
				SharedPreferences.Editor editor = AppState.getPrefs(ir).edit();
				editor.putBoolean("BIG5", PrefConfig.big5);
				editor.commit();

				ir.resetSysState();
				AppState.editor.dismiss();
				break;
			}
			//声音
			case CLICK_INDEX_SOUND:
			{
				// 统计 start
				AppState.prefs.addCount((short) 40);

				// 切换更新gui状态
				AppState.editor.dismiss();
				ir.inputController.showSettingDialog(action);
				break;
			}
			//震动
			case CLICK_INDEX_VIBRATE:
			{
				// 统计 start
				AppState.prefs.addCount((short) 42);

				// 切换更新gui状态
				AppState.editor.dismiss();
				ir.inputController.showSettingDialog(action);
				break;
			}
			//字体大小
			case CLICK_INDEX_FONTSIZE:
			{
				// 统计 start
				AppState.prefs.addCount((short) 44);

				// 切换更新gui状态
				AppState.editor.dismiss();
				ir.inputController.showSettingDialog(action);
				break;
			}
			case CLICK_INDEX_KEYWRITE:
			case CLICK_INDEX_NO_KEYWRITE:
			{
				AppState.editor.dismiss();
				DataResetHelper.show(ir.getApplicationContext(), ir.keyboardView);
				break;
			}
			//工具箱
			case CLICK_INDEX_TOOL:
			{
				DeviceInfo.initStorageDirs(ir);
				// resId stays 0 when a card is present, and only a nonzero id shows the toast
				// instead of launching.
				int resId = 0;
				if (!AppState.hasSDcard)
				{
					resId = R.string.mm_nosd;
				}
				if (resId > 0)
				{
					Toast.makeText(ir, resId, Toast.LENGTH_SHORT).show();
				} else
				{
					if (AppState.prefs != null)
					{
						AppState.prefs.setFlag(1713, true);
					}
					CandidateView.resetTouchState();
					AppState.editor.dismiss();
					ImeIntentFactory.launchAction(ir, (byte) 47, null);
					if (AppState.prefs != null)
					{
						AppState.prefs.addCount((short) 370);
					}
				}
				break;
			}
			//手写模式
			case CLICK_INDEX_HANDWRITE_MODE:
			{
				AppState.editor.dismiss();
				HwRecModeDialog.show(ir.getApplicationContext());
				break;
			}
			//功能介绍
			case CLICK_INDEX_INTRODUCTION:
			{
				AppState.editor.dismiss();// 关闭原界面，重绘新界面
				AppState.imeService.hideSoft(true);
				ImeIntentFactory.launchAction(ir, (byte) 52, null);
				break;
			}
			//反馈
			case CLICK_INDEX_FEEDBACK:
			{
				ImeIntentFactory.launchAction(ir, (byte) 58, null);
				break;
			}
			default:
			{
				break;
			}
		}
	}

	// 当前项图标位图
	public Object getTag()
	{
		return getIcon();
	}

	@Override
	public Bitmap getBitmap2()
	{
		return getIcon();
	}
	
	@Override
	public boolean isSelected()
	{
		return false;
	}

	@Override
	public boolean isCheckable()
	{
		return false;
	}
	
	@Override
	public ClickIndex getClickIndex()
	{
		return this.action;
	}
	
	@Override
	public IconScaleType getScaleType()
	{
		return IconScaleType.SCALE_TYPE_RES;
	}
}
