/*
 * Parses a server's JSON reply into notification settings and a list of cached resource items, and
 * builds the JSON request that reports this device's state and the resource versions it already
 * holds. initKeyNames must succeed first, because every JSON key is taken by index from the
 * keyNames table and the other methods index into it without checks. parse reads the status, then
 * the global settings into public fields, then three item sections into CachedResource objects
 * that share one applyItemFields step, and stores them in items. buildRequest gathers versions
 * from a MsgRecordCache, AppState and the native core, one entry per cell plus three fixed
 * entries, and returns the request text or null on any failure.
 */
package com.baidu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;
import com.baidu.util.Base64Encoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RemoteConfigParser {
	/**
	 * Shared by all instances and loaded once; indices up to 102 are read, so a table with fewer
	 * than 103 entries is never kept.
	 */
	private static String[] keyNames;
	/**
	 * In milliseconds: parseConfig multiplies the server's value by 1000, and applyItemFields
	 * copies it into every item.
	 */
	public long cacheDuration = 0L;
	public int checkInterval = 0;
	public int beginHour = 0;
	public int endHour = 0;
	public String errorMessage = null;
	public String serverUrl = null;
	public int pollMode = 0;
	public int rampPercent = 0;
	public boolean forceSync = false;
	public long validFrom = 0L;
	public long validUntil = 0L;
	public boolean enabled = false;
	public boolean hidden = false;
	/**
	 * Filled by parseExtras with one long per member name; stays null when the response has no
	 * such object or it is empty.
	 */
	private Map extraParams = null;
	public int maxAttempts = 0;
	/** Which of ImeStateChecker's two checks are on: bit 1 the primary, bit 2 the secondary. */
	public int pullFreq = 0;
	/** The notification type a cell that installs itself is queued with (CandidateHost.setPending). */
	public int installFlag = 0;
	public int maxCount = 0;
	public String resultFilter = null;
	public int delayMinutes = 0;
	public ArrayList items = null;
	public String pageUrl = null;
	
	/**
	 * Returns false while no table is loaded; a short table is dropped and keyNames stays null, so
	 * the load is tried again on the next call.
	 */
	public static boolean initKeyNames(final Context context) {
		if (RemoteConfigParser.keyNames == null) {
			final String[] tmp = SysFileManager.formatText(context, "notiparse");
			if (tmp.length >= 103) {
				RemoteConfigParser.keyNames = tmp;
			}
		}
		return RemoteConfigParser.keyNames != null;
	}

	/**
	 * The caller must set res.type before this call, because the switch below depends on it.
	 * Missing fields get defaults: visible 1, other ints 0, strings null. expireTime is converted
	 * from seconds, so 1500 becomes 1500000. The instanceof guards skip the type-specific fields
	 * when CachedResource.create returned some other class for that type.
	 */
	private void applyItemFields(final JSONObject v, final CachedResource res) {
		res.visible = v.optInt(keyNames[67], 1);
		res.priority = v.optInt(keyNames[4], 0);
		res.level = v.optInt(keyNames[10], 0);
		res.extra = v.optInt(keyNames[9], 0);
		res.cacheDuration = cacheDuration;
		res.expireTime = v.optLong(keyNames[3]) * 1000L;
		res.iconUrl = v.optString(keyNames[8], null);
		res.description = v.optString(keyNames[1], null);
		res.title = v.optString(keyNames[2], null);
		res.url = v.optString(keyNames[5], null);
		res.link = v.optString(keyNames[6], null);
		res.imageUrl = v.optString(keyNames[11], null);
		res.checksum = v.optString(keyNames[7], null);
		res.token = v.optString(keyNames[20], null);
		res.size = v.optInt(keyNames[79], 0);
		res.extraSize = v.optInt(keyNames[80], 0);
		switch (res.type) {
			case 10:
				if (res instanceof PluginUpdateItem) {
					final PluginUpdateItem plugin = (PluginUpdateItem)res;
					final boolean isMandatory = v.optInt(keyNames[74]) != 0;
					plugin.mandatory = isMandatory;
				}
				break;
			case 16:
				if (res instanceof UpdateNotice) {
					final UpdateNotice notice = (UpdateNotice)res;
					notice.forceUpdateText = v.optString(keyNames[17], null);
					notice.summary = v.optString(keyNames[19], null);
					notice.forceUpdate = v.optInt("force_update", 0);
					notice.specifiedVersion = v.optInt("specified_version", 0);
					notice.lessThanVersion = v.optInt("less_than_version", 0);
					// When AppState.netStat is 3 the "_wifi" expiration field is read; any other
					// state reads the "_gprs" one.
					if (AppState.netStat == 3) {
						notice.expirationDays = v.optInt("expiration_days_wifi", 0);
					} else {
						notice.expirationDays = v.optInt("expiration_days_gprs", 0);
					}
					notice.currentTimestamp = v.optLong("current_timestamp", 0L);
					notice.silentDown = v.optInt("silent_down", 0);
				}
				break;
			case 17:
				if (res instanceof ArticleItem) {
					final ArticleItem article = (ArticleItem)res;
					article.articleType = v.optInt(keyNames[27], 0);
					article.source = v.optString(keyNames[28], null);
					article.author = v.optString(keyNames[88], null);
					article.score = v.optInt(keyNames[90], 0);
					article.keywords = v.optString(keyNames[91], null);
					// optInt without a fallback gives 0 for a missing field, so a missing field
					// also counts as unversioned.
					article.unversioned = (v.optInt(keyNames[0]) == 0);
					// optString without a fallback returns "" rather than null for a missing key.
					// Splitting "" yields one part, which fails the length check and leaves the
					// version fields unchanged.
					final String appver = v.optString(keyNames[89]);
					if (appver != null) {
						// Only the first three dot-separated parts are used, for example "7.2.5"
						// -> 7, 2, 5. A non-numeric part leaves all three 0, as for no version.
						final String[] appvers = appver.split("\\.");
						if (appvers != null && appvers.length > 2) {
							try {
								article.ver1 = Integer.valueOf(appvers[0]);
								article.ver2 = Integer.valueOf(appvers[1]);
								article.ver3 = Integer.valueOf(appvers[2]);
							} catch (NumberFormatException ex) {
								article.ver1 = article.ver2 = 0;
							}
						}
					}
				}
				break;
			case 18:
			case 19:
				if (res instanceof LinkItem) {
					final LinkItem link = (LinkItem)res;
					link.resourceName = v.optString(keyNames[23], null);
					link.resourceUrl = v.optString(keyNames[24], null);
				}
				break;
		}
	}

	/**
	 * The section is an object whose member names are cell ids. Each member's type comes from its
	 * full path, and buildKey receives the member name, so type 9 cells add their numeric id to
	 * the key.
	 */
	private void parseNamedItems(final JSONObject jsonRef, final List list) {
		final JSONObject jsonObj = jsonRef.optJSONObject(keyNames[29]);
		if (jsonObj != null) {
			final JSONArray itermNames = jsonObj.names();
			int count = 0;
			// names() returns null for an empty object, which holds no items.
			while (itermNames != null && count < itermNames.length()) {
				final String itemName = itermNames.optString(count, null);
				final JSONObject v = jsonObj.optJSONObject(itemName);
				if (v != null) {
					// The section prefix is joined to the member name so typeOf can recognise it
					// as a cell path.
					final int type = this.typeOf(keyNames[29] + "." + itemName);
					final CachedResource res = CachedResource.create(type);
					res.name = itemName;
					res.type = type;
					res.version = v.optInt(keyNames[16]);
					res.key = buildKey(res.name, res.type, res.version);
					this.applyItemFields(v, res);
					list.add(res);
				}
				++count;
			}
		}
	}

	/**
	 * Unlike the other sections, this single object's version is read from the keyNames[18] field.
	 */
	private void parseSingleItem(final JSONObject jsonRef, final List list) {
		final String opcst = keyNames[30];
		final JSONObject jsonObj = jsonRef.optJSONObject(opcst);
		if (jsonObj != null) {
			final int type = this.typeOf(opcst);
			final CachedResource res = CachedResource.create(type);
			res.name = opcst;
			res.version = jsonObj.optInt(keyNames[18]);
			res.type = type;
			res.key = buildKey(null, res.type, res.version);
			this.applyItemFields(jsonObj, res);
			list.add(res);
		}
	}

	/**
	 * Walks every top-level member of the response and treats each array-valued member as a list
	 * of items of one type, from typeOf on the member name. Object or scalar members such as the
	 * status and config fields give a null array and are skipped. A member name typeOf does not
	 * know yields type 0.
	 */
	private void parseArrayItems(final JSONObject jsonRef, final List list) {
		final JSONArray itemNames = jsonRef.names();
		if (itemNames != null) {
			int ctr = 0;
			while (ctr < itemNames.length()) {
				final String itemName = itemNames.optString(ctr);
				final JSONArray itemValues = jsonRef.optJSONArray(itemName);
				if (itemValues != null) {
					final int type = this.typeOf(itemName);
					int inner = 0;
					for (int len = itemValues.length(); inner < len; ++inner) {
						final JSONObject v = itemValues.optJSONObject(inner);
						if (v != null) {
							final CachedResource res = CachedResource.create(type);
							res.name = itemName;
							res.type = type;
							// The key is built with a null name; buildKey reads the name only for
							// type 9.
							res.version = v.optInt(keyNames[0]);
							res.key = buildKey(null, res.type, res.version);
							this.applyItemFields(v, res);
							list.add(res);
						}
					}
				}
				++ctr;
			}
		}
	}

	/**
	 * Under the section prefix, the text after the dot minus its first character decides: "pc" is
	 * 8, "du" is 11, 1000 is 10, 100000 or more is 12, and above 1000 is 9. For example prefix +
	 * ".w1500" gives 9. Anything else, including non-numeric text (parsed as 0), falls through to
	 * the exact-name matches below, which give 0 when nothing matches.
	 */
	private int typeOf(final String name) {
		int type = 0;
		if (name != null) {
			if (name.startsWith(keyNames[29])) {
				// skips the separator dot and the leading "w" of the cell id
				final String sub = name.substring(name.indexOf(".") + 2);
				if (sub.equals("pc")) {
					return 8;
				} else if (sub.equals("du")) {
					return 11;
				} else {
					int inner_ver = 0;
					try {
						inner_ver = Integer.parseInt(sub);
					} catch (NumberFormatException ex) {}
					if (inner_ver == 1000) {
						return 10;
					} else if (inner_ver >= 100000) {
						return 12;
					} else if (inner_ver > 1000) {
						return 9;
					}
				}
			}
			if (name.equals(keyNames[30])) {
				type = 16;
			} else if (name.equals(keyNames[31])) {
				type = 17;
			} else if (name.equals(keyNames[32])) {
				type = 18;
			} else if (name.equals(keyNames[33])) {
				type = 19;
			} else if (name.equals(keyNames[34])) {
				type = 32;
			} else if (name.equals(keyNames[35])) {
				type = 33;
			} else if (name.equals(keyNames[36])) {
				type = 48;
			}
		}
		return type;
	}

	// type 9 items also encode their numeric cell id into the key
	private static int buildKey(final String dblser_id, final int type, final int version) {
		// For type 9 with version 3 and name "w1500": 9 + 3 * 2000 + 1500 = 7509. For type 16 with
		// version 2: 16 + 4000 = 4016. A type 9 call needs a non-null name that is numeric once
		// each "w" is removed, or it throws.
		return type + version * 2000 + ((type == 9) ? Integer.parseInt(dblser_id.replace("w", "")) : 0);
	}

	private void parseTimeWindow(final JSONObject jsonRef) {
		this.endHour = jsonRef.optInt(keyNames[76]);
		this.beginHour = jsonRef.optInt(keyNames[75]);
	}

	private void parseLink(final JSONObject jsonRef) {
		final JSONObject pageObj = jsonRef.optJSONObject(keyNames[101]);
		if (pageObj != null) {
			this.pageUrl = pageObj.optString(keyNames[102]);
		}
	}

	/**
	 * Returns -1 for a null object and 0 for success; any other code also stores the server's
	 * message in errorMessage.
	 */
	private int parseStatus(final JSONObject jsonRef) {
		int status_code = -1;
		if (jsonRef != null) {
			status_code = jsonRef.optInt(keyNames[68]);
			if (status_code != 0) {
				this.errorMessage = jsonRef.optString(keyNames[69], null);
			}
		}
		return status_code;
	}

	/**
	 * Each field is overwritten from this response. delayMinutes and resultFilter are reset first
	 * so values from an earlier response do not survive when their objects are absent. Defaults
	 * differ: enabled is true and maxAttempts is 3 when missing, and forceSync is true only for
	 * "Y" after trimming.
	 */
	private void parseConfig(final JSONObject jsonRef) {
		if (jsonRef != null) {
			this.serverUrl = jsonRef.optString(keyNames[12]);
			this.pollMode = jsonRef.optInt(keyNames[15]);
			this.rampPercent = jsonRef.optInt(keyNames[81]);
			this.cacheDuration = jsonRef.optLong(keyNames[14]) * 1000L;
			this.checkInterval = jsonRef.optInt(keyNames[13]);
			this.forceSync = "Y".equals(jsonRef.optString(keyNames[71]).trim());
			this.validFrom = jsonRef.optLong(keyNames[72]);
			this.validUntil = jsonRef.optLong(keyNames[77]);
			this.enabled = (jsonRef.optInt(keyNames[73], 1) != 0);
			this.hidden = (jsonRef.optInt(keyNames[78]) == 1);
			this.maxAttempts = jsonRef.optInt(keyNames[92], 3);
			this.maxCount = jsonRef.optInt(keyNames[97], 0);
			this.pullFreq = jsonRef.optInt(keyNames[21], 0);
			this.installFlag = jsonRef.optInt(keyNames[22], 0);
			this.delayMinutes = 0;
			final JSONObject delayObj = jsonRef.optJSONObject(keyNames[95]);
			if (delayObj != null) {
				this.delayMinutes = delayObj.optInt(keyNames[96], 0);
			}
			this.resultFilter = null;
			final JSONObject filterObj = jsonRef.optJSONObject(keyNames[98]);
			if (filterObj != null) {
				final JSONArray condList = filterObj.optJSONArray(keyNames[99]);
				if (condList != null) {
					final int condCount = condList.length();
					if (condCount > 0) {
						// Joins the entries with '|', so ["a", "b"] becomes "a|b"; a non-string
						// entry uses its text form, and an empty array leaves resultFilter null.
						final StringBuffer condBuilder = new StringBuffer();
						for (int idx = 0; idx < condCount; ++idx) {
							if (idx > 0) {
								condBuilder.append('|');
							}
							final String optValue = condList.optString(idx, "");
							condBuilder.append(optValue);
						}
						this.resultFilter = condBuilder.toString();
					}
				}
			}
		}
	}

	private void parseExtras(final JSONObject jsonRef) {
		final JSONObject extrasObj = jsonRef.optJSONObject(keyNames[70]);
		if (extrasObj != null) {
			final JSONArray paramKeys = extrasObj.names();
			if (paramKeys != null && paramKeys.length() != 0) {
				this.extraParams = new HashMap();
				for (int ek = 0; ek < paramKeys.length(); ++ek) {
					final String paramKey = paramKeys.optString(ek, null);
					// Each value is read as a long, so a missing or non-numeric value is stored as
					// 0.
					final long paramValue = extrasObj.optLong(paramKey);
					this.extraParams.put(paramKey, paramValue);
				}
			}
		}
	}

	/**
	 * Returns -1 when the package is not installed or the lookup throws for any other reason.
	 */
	private int getVersionCode(final Context context, final String pack_name) {
		int version_code = -1;
		try {
			final PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pack_name, 0);
			version_code = pkgInfo.versionCode;
		} catch (Exception ex) {}
		return version_code;
	}

	/**
	 * Any exception while building, including from the native core or the cache, is swallowed and
	 * null is returned. includeNS controls whether the cache's namespace map is sent.
	 */
	public String buildRequest(final Context context, final MsgRecordCache cacheRef, final boolean includeNS) {
		String reqString = null;
		try {
			final JSONObject requestObj = new JSONObject();
			requestObj.put(keyNames[37], AppState.platcode);
			requestObj.put(keyNames[38], Base64Encoder.B64Encode(Build.MODEL, "UTF-8"));
			requestObj.put(keyNames[39], Base64Encoder.B64Encode((int) AppState.screenW + "x" + (int) AppState.screenH, "UTF-8"));
			requestObj.put(keyNames[40], AppState.accountManager.getEncrptBduss());
			requestObj.put(keyNames[53], Base64Encoder.B64Encode(Build.MANUFACTURER, "UTF-8"));
			requestObj.put(keyNames[55], Base64Encoder.B64Encode(DeviceInfo.commonParams[1], "UTF-8"));
			requestObj.put(keyNames[57], Base64Encoder.B64Encode("0", "UTF-8"));
			requestObj.put(keyNames[60], DeviceInfo.commonParams[0]);
			// Location is added only when AppState.netStat is 3 and a cell location is known.
			if (AppState.netStat == 3 && AppState.cellLocation != null) {
				final JSONObject locInfoMap = new JSONObject();
				locInfoMap.put(keyNames[84], Base64Encoder.B64Encode(String.valueOf(AppState.cellLocation.getMcc()), "UTF-8"));
				locInfoMap.put(keyNames[85], Base64Encoder.B64Encode(String.valueOf(AppState.cellLocation.getMnc()), "UTF-8"));
				locInfoMap.put(keyNames[86], Base64Encoder.B64Encode(String.valueOf(AppState.cellLocation.getLac()), "UTF-8"));
				locInfoMap.put(keyNames[87], Base64Encoder.B64Encode(String.valueOf(AppState.cellLocation.getCid()), "UTF-8"));
				requestObj.put(keyNames[83], locInfoMap);
			}
			// Lists, joined with '|', the keys whose values were Base64-encoded above;
			// keyNames[83] is listed even when the location object was left out.
			requestObj.put(keyNames[56], keyNames[38] + "|" + keyNames[39] + "|" + keyNames[53] + "|" + keyNames[55] + "|" + keyNames[57] + "|" + keyNames[83]);
			// The version code of another installed package, sent only when it is positive, so a
			// missing package adds no field.
			final int wechat_ver = this.getVersionCode(context, "com.tencent.mm");
			if (wechat_ver > 0) {
				requestObj.put(keyNames[82], wechat_ver);
			}
			if (includeNS) {
				// Every namespace entry from the cache is copied as-is into the request object.
				final Map metaMap = cacheRef.getNamespaces();
				final JSONObject extrasObj = new JSONObject();
				for (final Map.Entry e : (Set<Map.Entry>) metaMap.entrySet()) {
					extrasObj.put((String) e.getKey(), e.getValue());
				}
				requestObj.put(keyNames[70], extrasObj);
			}
			final JSONObject apkMap = new JSONObject();
			final int apk_ver = cacheRef.getVersion(keyNames[30]);
			final long apk_check = cacheRef.getTime(keyNames[30]);
			final int apk_last = cacheRef.getRecord(keyNames[30]);
			// Dots become dashes, so a version name "7.2.5" is sent as "7-2-5".
			apkMap.put(keyNames[41], AppState.verName.replace('.', '-'));
			apkMap.put(keyNames[45], AppState.verCode);
			apkMap.put(keyNames[42], apk_ver);
			apkMap.put(keyNames[43], apk_check);
			apkMap.put(keyNames[44], apk_last);
			apkMap.put(keyNames[58], "apk");
			apkMap.put(keyNames[59], 4);
			apkMap.put(keyNames[93], AppState.isHandModeOn(null) ? 1 : 0);
			if (AppState.packageName != null) {
				apkMap.put(keyNames[62], AppState.packageName);
			}
			// Preference 44 is stored in milliseconds and sent in seconds; it is omitted when 0.
			final long apk_last_real = AppState.prefs.toLong((short) 44) / 1000L;
			if (apk_last_real != 0L) {
				apkMap.put(keyNames[63], apk_last_real);
			}
			requestObj.put(keyNames[30], apkMap);
			final JSONObject dblsrvMap = new JSONObject();
			dblsrvMap.put("pcver", 0);
			// The array is filled with empty CellInfo objects because PlCellGetinfo writes into
			// the objects it is given. It returns how many it filled, and only those are sent; the
			// call holds the core's lock.
			final int clscnt = AppState.core.PlCellCount();
			final CellInfo[] informations = new CellInfo[clscnt];
			for (int idx = 0; idx < clscnt; ++idx) {
				informations[idx] = new CellInfo();
			}
			int ok_cnt;
			synchronized (AppState.core) {
				ok_cnt = AppState.core.PlCellGetinfo(informations);
			}
			for (int i = 0; i < ok_cnt; ++i) {
				final JSONObject serverObj = new JSONObject();
				final int guid = informations[i].server_guid;
				final int inner_ver2 = informations[i].inner_ver;
				// Ids are "w" plus the guid, the same form typeOf and buildKey strip and parse
				// when items come back.
				final String dblser_id2 = "w" + guid;
				final int dblser_ver = cacheRef.getVersion(dblser_id2);
				final long dblser_check = cacheRef.getTime(dblser_id2);
				final int dblser_last = cacheRef.getRecord(dblser_id2);
				serverObj.put(keyNames[41], inner_ver2);
				serverObj.put(keyNames[42], dblser_ver);
				serverObj.put(keyNames[43], dblser_check);
				serverObj.put(keyNames[44], dblser_last);
				dblsrvMap.put(dblser_id2, serverObj);
			}
			// The system cell entry also carries a flag of 2, or 3 when PrefConfig.enhanced is
			// set.
			final JSONObject serverObj = new JSONObject();
			final int guid = AppState.core.PlCellGetSysVER();
			final int inner_ver2 = AppState.core.PlCellGetVer(1);
			final String dblser_id2 = "w" + guid;
			final int dblser_ver = cacheRef.getVersion(dblser_id2);
			final long dblser_check = cacheRef.getTime(dblser_id2);
			final int dblser_last = cacheRef.getRecord(dblser_id2);
			serverObj.put(keyNames[41], inner_ver2);
			serverObj.put(keyNames[42], dblser_ver);
			serverObj.put(keyNames[43], dblser_check);
			serverObj.put(keyNames[44], dblser_last);
			serverObj.put(keyNames[61], 2 + (PrefConfig.enhanced ? 1 : 0));
			dblsrvMap.put(dblser_id2, serverObj);
			final JSONObject serverObj2 = new JSONObject();
			final int version = AppState.core.PlCellGetVer(0);
			// A fixed id "w1000", which typeOf maps to type 10 in the reply.
			final String dblser_id3 = "w" + 1000;
			final int dblser_ver2 = cacheRef.getVersion(dblser_id3);
			final long dblser_check2 = cacheRef.getTime(dblser_id3);
			final int dblser_last2 = cacheRef.getRecord(dblser_id3);
			serverObj2.put(keyNames[41], version);
			serverObj2.put(keyNames[42], dblser_ver2);
			serverObj2.put(keyNames[43], dblser_check2);
			serverObj2.put(keyNames[44], dblser_last2);
			serverObj2.put(keyNames[66], 1);
			dblsrvMap.put(dblser_id3, serverObj2);
			final JSONObject serverObj3 = new JSONObject();
			final int version2 = AppState.core.PlGetGramVersion();
			final int current_time = (int) AppState.prefs.toLong((short) 60);
			// The fixed id "wdu", which typeOf maps to type 11 in the reply.
			final String dblser_id4 = "wdu";
			final int dblser_ver3 = cacheRef.getVersion(dblser_id4);
			final long dblser_check3 = cacheRef.getTime(dblser_id4);
			final int dblser_last3 = cacheRef.getRecord(dblser_id4);
			serverObj3.put(keyNames[41], version2);
			serverObj3.put(keyNames[46], current_time);
			serverObj3.put(keyNames[42], dblser_ver3);
			serverObj3.put(keyNames[43], dblser_check3);
			serverObj3.put(keyNames[44], dblser_last3);
			serverObj3.put(keyNames[66], 3);
			dblsrvMap.put(dblser_id4, serverObj3);
			requestObj.put(keyNames[29], dblsrvMap);
			int hw_ver = 0;
			// The handwriting version is asked of the core only when AppState reports the core
			// file present; otherwise 0 is sent.
			if (AppState.hasCoreFile()) {
				hw_ver = AppState.core.PlHandWritingVersion();
			}
			requestObj.put(keyNames[94], hw_ver);
			requestObj.put(keyNames[47], cacheRef.getVersion(keyNames[31]));
			requestObj.put(keyNames[48], cacheRef.getVersion(keyNames[32]));
			requestObj.put(keyNames[49], cacheRef.getVersion(keyNames[33]));
			requestObj.put(keyNames[50], cacheRef.getVersion(keyNames[34]));
			requestObj.put(keyNames[51], cacheRef.getVersion(keyNames[35]));
			requestObj.put(keyNames[52], cacheRef.getVersion(keyNames[36]));
			final int dz_ver = AppState.core.PlGetZhiDaHaoVer();
			requestObj.put(keyNames[100], dz_ver);
			reqString = requestObj.toString();
		} catch (Exception ex) {}
		return reqString;
	}

	/**
	 * Returns true only when the status is 0 and no JSONException is thrown. parseConfig runs
	 * before the item sections because applyItemFields copies cacheDuration into each item. items
	 * is replaced only on success; a nonzero status leaves the earlier items and settings in
	 * place.
	 */
	public boolean parse(final String resultString) {
		boolean parsed = false;
		if (resultString != null) {
			try {
				final JSONObject jsonRef = new JSONObject(resultString);
				if (this.parseStatus(jsonRef) == 0) {
					final ArrayList itmList = new ArrayList();
					this.parseConfig(jsonRef);
					this.parseExtras(jsonRef);
					this.parseTimeWindow(jsonRef);
					this.parseNamedItems(jsonRef, itmList);
					this.parseSingleItem(jsonRef, itmList);
					this.parseArrayItems(jsonRef, itmList);
					this.parseLink(jsonRef);
					this.items = itmList;
					parsed = true;
				}
			} catch (JSONException ex) {
				// A JSONException part-way through can leave some settings fields already
				// overwritten while items keeps its earlier list.
				this.errorMessage = new String("json format error");
			}
		}
		return parsed;
	}
}
