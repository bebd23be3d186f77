/*
 * Rewrites a candidate string for category association. The constructor loads a word table from
 * the "fastinput" system file. applyFastInput() maps the string's first character to an index:
 * indexes inside the table swap in a table word, and four indexes beyond it generate the current
 * time, weekday, date or lunar date. Each replacement also sets a flag on the CoreString and
 * returns true.
 */
package com.baidu;

import android.content.Context;
import android.content.res.Resources;

import com.baidu.input.pub.Almanac;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

import java.util.Calendar;

/**
 * @ClassName FastInputHelper
 * @Description 分类联想
 */
public class FastInputHelper {
	private Context mContext;
	
	private String[] fastInputWords;
	
	public FastInputHelper(Context context) {
		mContext = context;
		
		fastInputWords = SysFileManager.read(mContext, "fastinput");
	}
	
	/**
	 * 应用字符串的分类联想功能
	 * @param s 原始字符串
	 * @return 是否存在分类联想
	 */
	public final boolean applyFastInput(CoreString s) {
		boolean isChanged = false;
		if (s == null || !s.isAvailable() || !s.isCsFastInput())
			return isChanged;
		
		int index = getIndex(s.value);
		// Indexes from 0 up to the table length pick a stored word; anything else, including -1
		// from a missing table, goes to the generated cases.
		if (index > -1 && index < fastInputWords.length) {
			s.value = fastInputWords[index];
			s.setFlag((short) 16);
			isChanged = true;
		} else {
			Calendar c = Calendar.getInstance();
			Resources res = mContext.getResources();
			String mth = res.getString(R.string.month);
			String date = res.getString(R.string.date);
			String wk = res.getString(R.string.week);
			String[] wday = res.getStringArray(R.array.day);
			switch (index) {
			case 3841: // 时间
				String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
				String minute = String.valueOf(c.getTime().getMinutes());
				// Pads single digits: 9:5 becomes 09:05.
				if (hour.length() == 1) hour = "0" + hour;
				if (minute.length() == 1) minute = "0" + minute;
				s.value = hour + ":" + minute;
				s.setFlag((short) 64);
				isChanged = true;
				break;
			case 3846: // 星期
				// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d+5)%7 gives Monday=0 and
				// Sunday=6 as the array index.
				s.value = wk + wday[(c.get(Calendar.DAY_OF_WEEK) + 7 - 2) % 7];
				s.setFlag((short) 32);
				isChanged = true;
				break;
			case 3845: // 忽略农历
				s.value = (c.get(Calendar.MONTH) + 1) + mth
						+ c.get(Calendar.DAY_OF_MONTH) + date;
				s.setFlag((short) 32);
				isChanged = true;
				break;
			case 3847:
			case 3848: // 农历日期
				Almanac alm = new Almanac(mContext);
				alm.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
				alm.computeLunarDate();
				s.value = alm.toString();
				s.setFlag((short) 32);
				isChanged = true;
				break;
			default:
				break;
			}
		}
		return isChanged;
	}

	/**
	 * 根据特殊字符获取它在自造内码表中的索引号
	 * @param word 特殊字符
	 * @return 返回在自造内码表中的索引号
	 */
	public int getIndex(String word) {
		if (fastInputWords == null || word == null)
			return -1;
		
		// Keeps the low 12 bits of the first character, so results range from 0 to 4095; an empty
		// word throws here.
		return (int) (word.charAt(0) & 0xfff);
	}
}
