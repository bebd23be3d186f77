/*
 * Turns the store's JSON reply into EmojiPackage objects plus page counters. Key names come from a
 * string array read through SysFileManager under "emojiparse", so each field is looked up by index
 * rather than by a literal. Each package builds its download URL from the site address plus the
 * server path, and its local paths under one store folder from its uid. Preview and gallery images
 * take their local names from an MD5 hex of their URL. emojiItems is set only after every package
 * parses; any exception is logged and yields false, though the page counters may already be
 * updated.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;

import org.json.JSONArray;
import org.json.JSONObject;

// 表情商店解析函数
// json 解析代码
public class EmojiStoreParser
{
	// 当前页面编号
	public int currentPage = 0;

	// 所有页面
	public int totalPages = 0;

	public EmojiPackage[] emojiItems = null;

	// 解析表情商店数据
	public boolean parseStore (Context context, String json)
	{
		boolean succ = false;
		try
		{
			String[] keyArray = SysFileManager.read (context, "emojiparse");
			JSONObject all = new JSONObject (json);

			JSONObject info = all.optJSONObject (keyArray[0]);
			// optInt yields 0 when the key is absent, so a missing value reads as page 0.
			currentPage = info.optInt (keyArray[2]);
			totalPages = info.optInt (keyArray[1]);

			info = all.optJSONObject (keyArray[4]);

			final String websiteURL = info.optString (keyArray[5]);
			final String serverPath = info.optString (keyArray[6]);
			final JSONArray itemArray = info.optJSONArray (keyArray[7]);

			// 本地存储路径
			String storePath = AppStrings.paths[8] + AppStrings.paths[60];

			// 对应循环解析
			final int size = itemArray.length();
			EmojiPackage[] packages = new EmojiPackage[size];
			for (int si = 0; si < size; ++si)
			{
				final JSONObject si2 = itemArray.optJSONObject (si);

				// 解析
				packages[si] = new EmojiPackage();

				// The same key is read as a number and as a string; a non-numeric uid gives id 0.
				packages[si].id = si2.optInt (keyArray[8]);
				packages[si].uid = si2.optString (keyArray[8]); // 表情包的uid
				packages[si].name = si2.optString (keyArray[9]);
				packages[si].size = si2.optInt (keyArray[11]);
				packages[si].count = si2.optInt (keyArray[14]);
				packages[si].label = si2.optString (keyArray[26]);
				packages[si].mark = si2.optInt (keyArray[15]);
				packages[si].checksum = (websiteURL + si2.optString (keyArray[10]));
				packages[si].extractDir = (storePath + packages[si].uid); // 解压存放路径
				packages[si].path = (storePath + packages[si].uid + AppStrings.suffixes[17]); // 安装包路径
				packages[si].flags = si2.optInt (keyArray[12]);

				packages[si].url = (websiteURL + serverPath + si2.optString (keyArray[20]));
				packages[si].expectedSize = si2.optInt (keyArray[21]);
				packages[si].localPath = (storePath + packages[si].uid + AppStrings.suffixes[4]); // 表情包预览路径

				packages[si].author = si2.optString (keyArray[16]);
				JSONArray ii = si2.optJSONArray (keyArray[17]);
				if (ii != null)
				{
					packages[si].items = new ImageItem[ii.length()];
					for (int si3 = 0; si3 < ii.length(); ++si3)
					{
						JSONObject i = ii.optJSONObject (si3);
						packages[si].items[si3] = new ImageItem();
						packages[si].items[si3].checksum = (i.optString (keyArray[18]));
						packages[si].items[si3].url = (websiteURL + serverPath + i.optString (keyArray[19]));
						// Naming by URL hash means identical URLs share one local file.
						packages[si].items[si3].localPath = (storePath + new String (DeviceInfo.md5Hex (packages[si].items[si3].url)));
					}
				}

				JSONArray igs = si2.optJSONArray (keyArray[24]);
				if (igs != null)
				{
					packages[si].galleryItems = new ImageItem[igs.length()];
					for (int si3 = 0; si3 < igs.length(); ++si3)
					{
						packages[si].galleryItems[si3] = new ImageItem();
						packages[si].galleryItems[si3].url = (websiteURL + serverPath + igs.optString (si3));
						// Unlike preview items, gallery files carry the package uid and an
						// underscore as a prefix, plus a suffix.
						packages[si].galleryItems[si3].localPath = (storePath + packages[si].uid + '_' + new String (DeviceInfo.md5Hex (packages[si].galleryItems[si3].url)) + AppStrings.suffixes[4]);
					}
				}

				packages[si].updateType();
			}

			// Published only after the whole array parses, so a failure keeps the previous list.
			emojiItems = packages;
			succ = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return succ;
	}

}
