/*
 * Keeps a local list of server-delivered notification items on external storage, merges each new
 * server reply into it and posts system notifications from it. parseAndApply is the main path: it
 * parses the reply, writes the settings it carries into the app prefs, drops items already handled
 * locally, downloads content, inserts the rest by priority and persists the list. The list
 * reserves slot 0 for the type 16 item and slot 1 for the type 10 item. Regular items start at
 * index 2, and every public index accessor offsets by 2. While a merge runs, the static busy flag
 * makes the readers return empty results.
 */
package com.baidu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.input.ime.inputtype.InputTypeManager;
import com.baidu.input.network.CellUpdateHandler;
import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.PlainDownloadReq;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.theme.ThemeList;
import com.baidu.input.theme.ThemeFileUtil;
import com.baidu.input_epd.ImeNotiCenterActivity;
import com.baidu.input_epd.ImeUpdateActivity;
import com.baidu.input_epd.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class NotificationCenter {
	/*module wide*/ static String baseDir;
	/*module wide*/ static String indexFilePath;
	/*module wide*/ static String cacheDir;
	/**
	 * Set by requestSync once an upload request is sent; nothing in this class clears it, so later
	 * requestSync calls do nothing until it is reset elsewhere.
	 */
	static    boolean syncing = false;
	/**
	 * Static, so a merge in one instance also blanks the readers of every other instance until it
	 * ends.
	 */
	private static boolean busy = false;
	
	/**
	 * Receives the zip downloads started by saveContent; netCallback, the per-instance listener,
	 * is used for the sync request instead.
	 */
	public static INetListener netListener = new DefaultNetListener();
	
	private NotificationManager notificationManager = null;
	private boolean loaded = false;
	/*module wide*/ ChangeListener changeListener = null;
	private LockListener lockListener = null;
	/*module wide*/ String mErrorMessage = null;
	/*module wide*/ INetListener netCallback = new NetListener(this);
	/**
	 * Slot 0 holds the type 16 item, slot 1 the type 10 item, and both may be null. From index 2
	 * on there are regular items in descending priority, never null.
	 */
	private List items = new ArrayList();
	private Context mContext;

	public NotificationCenter(Context context)
	{
		// The two placeholders must exist before anything else runs, because insertItem and
		// insertByPriority call set(0) and set(1) and add at index 2.
		items.add(0, null);
		items.add(1, null);
		mContext = context.getApplicationContext();
		// The paths are static and are rebuilt by every new instance; clearCache builds the same
		// strings on its own, so it works without an instance.
		baseDir = com.baidu.input.pub.AppStrings.paths[8]+com.baidu.input.pub.AppStrings.paths[81];
		baseDir += "/";
		indexFilePath=baseDir+com.baidu.input.pub.AppStrings.paths[82];
		cacheDir=baseDir+com.baidu.input.pub.AppStrings.paths[83];
	}

	//drop the request items whose resources are already installed locally
	private final void queueInstalled(byte type) {
		String path=null;
		String token=null;
		// Type 2 scans the themes in paths[31] and removes matching type 19 items; type 4 scans
		// paths[25] and removes matching type 18 items. Each removeMatching call locks and may
		// save on its own.
		if(type==2) {
			path=com.baidu.input.pub.AppStrings.paths[8]+com.baidu.input.pub.AppStrings.paths[31];
			token=com.baidu.input.pub.AppStrings.suffixes[11];
		}
		else if(type==4) {
			path=com.baidu.input.pub.AppStrings.paths[8]+com.baidu.input.pub.AppStrings.paths[25];
			token=com.baidu.input.pub.AppStrings.suffixes[1];
		}
		else return;
		
		if((path==null)||(token==null)) {	return;}
		
		ThemeList sk = new ThemeList(path, token, type);
		int num=sk.getCount(); ThemeFileUtil ser;
		for(int i=0; i<num; ++i) {
			if((ser=sk.getItem(i))==null)	continue;
			
			int itemType=(type==2)?19:18;
			
			removeMatching(itemType, 0, ser.token);
		}
	}
	
	/**
	 * very simple support of native code server params 
	 */
	private void applyBinaryConfig(RemoteConfigParser c) {
		// Expects an even-length hex string; null, empty or odd length leaves every pref
		// unchanged.
		String buffer = c.serverUrl;
		if((buffer == null)||(buffer.length() == 0)||(buffer.length() % 2 != 0))	return;
		
		byte[] serverParams = new byte[buffer.length()/2];
		
		//translate the hex string into bytes
		char cur; buffer = buffer.toLowerCase();
		// Each character becomes a nibble: digits map to 0 to 9 and 'a' to 'f' map to 10 to 15.
		// Any other character, after the unsigned char arithmetic, lands above 15 and aborts. For
		// example, "1f" gives one byte, 0x1f, since the byte is shifted left 4 and the nibble
		// added.
		for(int i=0;i<buffer.length();++i) {
			cur = (char)(buffer.charAt(i)-'0');
			if(cur > 9) {
				cur -= 'a'-'0'-10;
			}
			
			if(cur < 0 || cur > 15)	return;
			
			serverParams[i/2] <<= 4;
			serverParams[i/2] += cur;
		}

		//check the length of binary block
		int length = 0;
		// The first four bytes are a little-endian length that must equal the bytes that follow
		// it. For example, 10 decoded bytes need the header 06 00 00 00.
		length |= serverParams[0]&0xff;
		length |= (serverParams[1]&0xff)<<8;
		length |= (serverParams[2]&0xff)<<16;
		length |= (serverParams[3]&0xff)<<24;
		if(length+4 != serverParams.length) {	return;}
		
		int num = 4;
		
		//length of the flag block
		int subLength = 0;
		// The two-byte little-endian size of the flag block comes next; at least two flag bytes
		// are required. Only those two are read, and num skips the whole block, so a longer block
		// can carry extra bytes.
		subLength |= serverParams[num]&0xff;
		subLength |= (serverParams[num+1]&0xff)<<8;
		num += 2;
		
		if(subLength<2)	return;
		
		// Each bit of the first flag byte maps to one pref flag, from the high bit down; bits 0x20
		// and 0x02 of this byte are not read.
		com.baidu.input.pub.AppState.prefs.setFlag(1810, (serverParams[num]&0x80) != 0);
		com.baidu.input.pub.AppState.prefs.setFlag(1811, (serverParams[num]&0x40) != 0);
		com.baidu.input.pub.AppState.prefs.setFlag(1813, (serverParams[num]&0x10) != 0);
		com.baidu.input.pub.AppState.prefs.setFlag(1814, (serverParams[num]&0x08) != 0);
		com.baidu.input.pub.AppState.prefs.setFlag(1815, (serverParams[num]&0x04) != 0);
		com.baidu.input.pub.AppState.prefs.setFlag(1817, (serverParams[num]&0x01) != 0);
		
		com.baidu.input.pub.AppState.prefs.setFlag(1818, (serverParams[num+1]&0x80) != 0);
		com.baidu.input.pub.AppState.prefs.setFlag(1819, (serverParams[num+1]&0x40) != 0);
		com.baidu.input.pub.AppState.prefs.setFlag(1820, (serverParams[num+1]&0x20) != 0);
		com.baidu.input.pub.AppState.prefs.setFlag(1821, (serverParams[num+1]&0x10) != 0);
		com.baidu.input.pub.AppState.prefs.setFlag(1822, (serverParams[num+1]&0x08) != 0);
		com.baidu.input.pub.AppState.prefs.setFlag(1823, (serverParams[num+1]&0x04) != 0);
		com.baidu.input.pub.AppState.prefs.setFlag(1824, (serverParams[num+1]&0x02) != 0);
		
		num += subLength;
		
		com.baidu.input.pub.AppState.prefs.setData(1808, (serverParams[num]));
		com.baidu.input.pub.AppState.prefs.setData(1809, (serverParams[num+1]));
		num += 2;
		
		// A two-byte little-endian length, then a byte list read as pairs.
		int listLength = (serverParams[num]&0xff)|((serverParams[num+1]&0xff)<<8);
		num += 2;
		
		//flag 1812 is set only when flag 1819 is on and the list holds the pair 5, 132
		com.baidu.input.pub.AppState.prefs.setFlag(1812, false);
		// For example, with flag 1819 on, listLength 4 and the bytes 01 02 05 84, the second pair
		// (5, 132) sets 1812.
		if(com.baidu.input.pub.AppState.prefs.getFlag(1819)) {
			for(int i=0; i<listLength; i+=2) {
				if((serverParams[num+i]&0xff)==5 && (serverParams[num+i+1]&0xff)==132) {
					com.baidu.input.pub.AppState.prefs.setFlag(1812, true);
					break;
				}
			}
		}
		num += listLength;
		
		//optional trailing values, each pair only when present
		if(num+2 <= serverParams.length) {
			com.baidu.input.pub.AppState.prefs.setData(1806, serverParams[num]);
			com.baidu.input.pub.AppState.prefs.setData(1807, serverParams[num+1]);
		}
		if(num+4 <= serverParams.length) {
			com.baidu.input.pub.AppState.prefs.setData(1892, serverParams[num+2]);
			com.baidu.input.pub.AppState.prefs.setData(1893, serverParams[num+3]);
		}
		if(num+6 <= serverParams.length) {
			com.baidu.input.pub.AppState.prefs.setData(1894, serverParams[num+4]);
			com.baidu.input.pub.AppState.prefs.setData(1895, serverParams[num+5]);
		}
		if(num+8 <= serverParams.length) {
			com.baidu.input.pub.AppState.prefs.setData(1896, serverParams[num+6]);
			com.baidu.input.pub.AppState.prefs.setData(1897, serverParams[num+7]);
		}
		if(num+10 <= serverParams.length) {
			com.baidu.input.pub.AppState.prefs.setData(1706, serverParams[num+8]);
			com.baidu.input.pub.AppState.prefs.setData(1707, serverParams[num+9]);
		}
		
		// Nothing from this block is persisted until this save.
		com.baidu.input.pub.AppState.prefs.save(false);
	}

	/**
	 * Writes the parsed reply into InputTypeManager and the prefs. Non-positive delayMinutes or
	 * maxCount leave the stored values unchanged.
	 */
	private void applyConfig(RemoteConfigParser config) {
		if(config.delayMinutes>0)
			InputTypeManager.getInstance().saveValue(6, config.delayMinutes);
		
		if(config.maxCount>0)
			InputTypeManager.getInstance().saveValue(5, config.maxCount);
		
		// A positive pollMode is stored and raises networkConfigChanged; zero or negative stores 0
		// without raising it.
		if(config.pollMode>0) {
			com.baidu.input.pub.AppState.prefs.setShort(20, config.pollMode);
			com.baidu.input.pub.AppState.networkConfigChanged=true;
		}
		else {
			com.baidu.input.pub.AppState.prefs.setShort(20, 0);
		}
		
		com.baidu.input.pub.AppState.forceSync 	= config.forceSync;
		com.baidu.input.pub.AppState.prefs.setFlag(1701, config.hidden);
		
		// When pref 1935 is already 2 it is kept; otherwise it becomes 1 only when maxAttempts is
		// exactly 1, else 0.
		if(com.baidu.input.pub.AppState.prefs.getData(1935)!=2)
			com.baidu.input.pub.AppState.prefs.setData(
				1935, 	config.maxAttempts==1?
						1:0);
		
		com.baidu.input.pub.AppState.prefs.setData(1936, config.pullFreq);

		// Clearing 2162 here runs before filterItems, which can set it again for a mandatory type
		// 10 item, but only when enabled is false.
		if(config.enabled) {
			com.baidu.input.pub.AppState.prefs.setFlag(2162, false);
		}

		// The validity times only move forward: a larger value is stored as a long and its
		// companion flag is raised, and a smaller or equal one is ignored.
		if(config.validFrom > com.baidu.input.pub.AppState.prefs.toLong((short)2154)){
			com.baidu.input.pub.AppState.prefs.setFlag(2153, true);
			com.baidu.input.pub.AppState.prefs.toBytes((short)2154, config.validFrom);
		}

		if(config.validUntil > com.baidu.input.pub.AppState.prefs.toLong((short)2176)){
			com.baidu.input.pub.AppState.prefs.setFlag(2175, true);
			com.baidu.input.pub.AppState.prefs.toBytes((short)2176, config.validUntil);
		}

		// A positive rampPercent is stored, a negative one resets the value to 0, and zero leaves
		// the stored value untouched.
		if(config.rampPercent>0){
			com.baidu.input.pub.AppState.prefs.setShort(2184, config.rampPercent);
		}
		else if(config.rampPercent<0){
			com.baidu.input.pub.AppState.prefs.setShort(2184, 0);
		}
		
		// An absent filter is written as an empty string, so an older record never survives. The
		// commit finishes before PrefConfig.checkSkinRecord runs.
		SharedPreferences.Editor editor = com.baidu.input.pub.AppState.getPrefs(mContext).edit();
		if((config.resultFilter!=null)&&(config.resultFilter.length()>0))
			editor.putString("SKT_RECORD", config.resultFilter);
		else
			editor.putString("SKT_RECORD", "");
		editor.commit();
		
		PrefConfig.checkSkinRecord(mContext);
	}

	/**
	 * Builds paths[8] + paths[25] + token + suffixes[1]; a null or empty token gives false without
	 * touching the disk.
	 */
	private static boolean isTokenFileExists(String t) {
		if((t==null)||t.equals(""))	return false;
		boolean ret=false;
		String path=com.baidu.input.pub.AppStrings.paths[8]+com.baidu.input.pub.AppStrings.paths[25]+t+com.baidu.input.pub.AppStrings.suffixes[1];
		File f = new File(path);
		ret=f.exists();
		return ret;
	}

	/**
	 * Records the version of every received item, including ones filterItems will later drop, then
	 * releases the cache. An IOException ends the loop silently and also skips the release.
	 */
	private void storeRecords(RemoteConfigParser config) {
		try {
			MsgRecordCache cache=MsgRecordCache.getInstance();
			int size=(config.items==null)?0:config.items.size();
			CachedResource cache0=null;
			for(int i=0; i<size; ++i){
				cache0=(CachedResource)config.items.get(i);
				cache.recordVersion(cache0);
			}
			MsgRecordCache.release();
		} catch (IOException ioe) {
		}
	}

	/**
	 * Deletes the item's cached file, the directory that holds it, and a sibling file named after
	 * that directory plus suffixes[6], then cancels its system notification by key. The list entry
	 * is removed by identity rather than by the given index.
	 */
	private boolean removeItem(int index) {
		CachedResource item = (CachedResource) items.get(index);
		if(item.link!=null && !item.link.equals("")) {
			File cf=new File(item.link);
			if(cf.exists()) cf.delete();
			
			String dir = item.link.substring(0, item.link.lastIndexOf(File.separatorChar));
			SysFileManager.deleteDir(dir);

			dir += com.baidu.input.pub.AppStrings.suffixes[6];
			cf=new File(dir);
			if(cf.exists()) cf.delete();
		}
		
		if (notificationManager != null)
			notificationManager.cancel(item.key);
		
		boolean result=false;
		try {
			items.remove(item);
			result=true;
		} catch (Exception e) {
			result=false;
		}
		return result;
	}

	/**
	 * Caps the regular items at maxCount by removing from the tail. For example, maxCount 5 keeps
	 * the list at 7 entries: 2 slots and 5 items. Zero or a negative value disables the cap.
	 */
	private void trimItems(int maxCount) {
		int limit=maxCount;
		if(limit>0) {
			int count=limit+2;
			while(items.size()>count) {
				removeItem(count);
			}
		}
	}

	private static boolean isThemeFileExists(String t) {
		if((t==null)||t.equals(""))	return false;
		boolean ret=false;
		// Same check as isTokenFileExists, using the theme directory paths[31] and suffixes[11].
		String path=com.baidu.input.pub.AppStrings.paths[8]+com.baidu.input.pub.AppStrings.paths[31]+t+com.baidu.input.pub.AppStrings.suffixes[11];
		File f = new File(path);
		ret=f.exists();
		return ret;
	}

	//puts an item read from disk into its slot
	private int insertItem(CachedResource item) {
		// Used only while loading. Regular items always go in at index 2 with no priority check;
		// saveToDisk writes the list in reverse, so loading restores the saved order.
		int ret=0;
		switch (item.type) {
			case 8:
			case 9:
			case 11:
			case 12:
			case 17:
			case 18:
			case 19:
			case 20:
			case 32:
			case 33:
			case 48:
				ret = -1;
				try {
					items.add(2, item);
					ret = 2;
				}
				catch (Exception e) {
				}
				break;
			// A type 10 or 16 item replaces whatever its slot held. Returns 1 for type 10, 0 for
			// type 16 and -1 for an unknown type, so only regular items report an index of 2 or
			// more.
			case 10:
				//replace the previous one
				items.set(1, item);
				ret = 1;
				break;
			case 16:
				// Without autoUp, a type 16 item enters already read and at level 0, so it is
				// never posted.
				if(!PrefConfig.autoUp) {
					item.read=true;
					item.level=0;
				}
				items.set(0, item);
				break;
			default:
				ret = -1;
				break;
		}
		return ret;
	}

	//drop items that are already handled locally
	private void filterItems(RemoteConfigParser config) {
		// Walks backwards, so removing entry i never shifts the entries still to be visited.
		int size=(config.items==null)?0:config.items.size();
		
		for(int i=size-1; i>=0; --i){
			CachedResource item=(CachedResource)config.items.get(i);

			// Types that continue skip the token check at the end. Types 17 and 18 break out and
			// then get dropped when their token file already exists.
			switch(item.type) {
			case 10:
				long current = System.currentTimeMillis();
				long last	 = com.baidu.input.pub.AppState.prefs.toLong((short)1840);
				// upFreq is in days. For example, 3 gives 259200000 ms, and the update notice
				// appears once that long has passed since the time in pref 1840; a negative upFreq
				// never shows it.
				long freq	 = PrefConfig.upFreq*86400000L;
				if((freq>=0)&&((current-last)>=freq))
					showUpdateNotification();
				// A newer mandatory plugin version, when the reply's enabled flag is off, raises
				// flags 2162 and 2163 and records the version in 2164, so the same version does
				// not trigger this again.
				if(!config.enabled && item.version>com.baidu.input.pub.AppState.prefs.toLong((short)2164)
						&& item instanceof PluginUpdateItem && ((PluginUpdateItem)item).mandatory) {
						com.baidu.input.pub.AppState.prefs.setFlag(2162, true);
						com.baidu.input.pub.AppState.prefs.setFlag(2163, true);
						com.baidu.input.pub.AppState.prefs.toBytes((short)2164, item.version);
				}
				continue;

			case 11:
				// The level moves into the pref and a file and is then zeroed, so this item never
				// posts through showNotifications.
				saveLevel(item);
				continue;

			case 12:
				if(markNxFlagged())	config.items.remove(i);
				continue;

			case 17:
				if(item instanceof ArticleItem) {
					// An article whose cell server id is already installed is dropped. Otherwise,
					// with autoInstall, it is handed to CandidateHost as a pending install, or
					// hidden when CandidateHost reports it done. Hidden items are skipped by
					// mergeItems.
					if(isCellServerPresent(((ArticleItem)item).serverGuid)) {
						config.items.remove(i);
					}
					else if(((ArticleItem)item).autoInstall) {
						
						int mgid=((ArticleItem)item).serverGuid;
						if(CandidateHost.getInstance().isDone(mgid)) {
							item.visible=0;
							break;
						}
						
						CellInfo ci = new CellInfo();
						ci.server_guid	= ((ArticleItem)item).serverGuid;
						ci.name 		= ((ArticleItem)item).cellName;
		            	ci.author 		= ((ArticleItem)item).author;
		            	ci.keywords 	= ((ArticleItem)item).keywords;
		            	ci.ci_count 	= ((ArticleItem)item).wordCount;
		            	ci.ver1 		= ((ArticleItem)item).ver1;
		            	ci.ver2 		= ((ArticleItem)item).ver2;	
		            	ci.ver3 		= ((ArticleItem)item).ver3;
	            	
		            	CandidateHost.getInstance().setPending(ci, config.installFlag);
					}
				}
				break;

			case 18:
				break;

			case 19:
				if(isThemeFileExists(item.token))	config.items.remove(i);
				continue;

			default:
				continue;
			}

			if(isTokenFileExists(item.token))	config.items.remove(i);
		}
	}

	/**
	 * A server id of 0 or below is never present. The array is sized from PlCellCount, but the
	 * loop uses the count PlCellGetinfo returns, read while holding the lock on AppState.core.
	 */
	private static boolean isCellServerPresent(int serverId) {
		boolean exists=false;
		if(serverId>0) {
			int gcount = AppState.core.PlCellCount();
			CellInfo[] ci = new CellInfo[gcount];
			for(int i=0;i<gcount;++i)	ci[i] = new CellInfo();
			
			synchronized (AppState.core) {
				gcount = AppState.core.PlCellGetinfo(ci);
			}
			for(int i=0;i<gcount;++i){
				if(serverId==ci[i].server_guid) {
					exists=true;
					break;
				}
			}
		}
		return exists;
	}

	//inserts an item ordered by descending priority
	private int insertByPriority(CachedResource item) {
		// Regular items are kept in descending priority. The scan stops at the first entry whose
		// priority is not higher, so a new item goes ahead of equal ones. For example, with
		// priorities 9, 5, 5 at indices 2 to 4, a new 5 lands at index 3.
		int count;
		int ret = 0;
		switch (item.type) {
		case 8:
		case 9:
		case 11:
		case 12:
		case 17:
		case 18:
		case 19:
		case 20:
		case 32:
		case 33:
		case 48:
			count = items.size();
			int index = 2;
			while(index<count && ((CachedResource)items.get(index)).priority>item.priority) {
				index++;
			}
			try {
				items.add(index, item);
				ret = index;
			} catch (Exception e) {
				ret = -1;
			}
			break;
		case 10:
			//replace the previous one
			items.set(1, item);
			ret = 1;
			break;
		case 16:
			if(!PrefConfig.autoUp) {
				item.read=true;
				item.level=0;
			}
			items.set(0, item);
			break;
		default:
			ret = -1;
			break;
		}
		return ret;
	}

	/**
	 * Returns how many regular items were inserted; type 10 and 16 items fill their slots without
	 * counting. Only visible items are merged.
	 */
	private int mergeItems(RemoteConfigParser config) {
		boolean result;
		int size=(config.items==null)?0:config.items.size();
		int nall=com.baidu.input.pub.AppState.prefs.getData(2150);
		int npgk=com.baidu.input.pub.AppState.prefs.getData(2151);
		int nskn=com.baidu.input.pub.AppState.prefs.getData(2152);
		
		int count=0;
		for(int i=0; i<size; ++i){
			CachedResource item = (CachedResource) config.items.get(i);
			// The per-type received counters kept in prefs 2150 to 2152 rise for every visible
			// item, including ones that later fail to insert.
			if(item.visible>0) {
				switch(item.type) {
					case 10: npgk++; break;
					case 16: nskn++; break;
					default: nall++;
				}
				
				// Group pruning runs before the insert, so the group limit counts the incoming
				// item.
				removeDuplicates(item);
				result=insertByPriority(item)>=2;
				if(result) {
					count++;
					saveContent(item);
				}
			}
		}

		// Expiry and trimming run after every insert, so a just-merged item that has already
		// expired or falls past checkInterval is removed again. Those removals still count in the
		// returned total.
		expireItems(System.currentTimeMillis());
		
		//delete out of range ones
		trimItems(config.checkInterval);
		
		com.baidu.input.pub.AppState.prefs.setData(2150, nall);
		com.baidu.input.pub.AppState.prefs.setData(2151, npgk);
		com.baidu.input.pub.AppState.prefs.setData(2152, nskn);
		
		return count;
	}

	/**
	 * gcount starts at 1 for the incoming item, so only groupLimit - 1 existing members are kept.
	 * For example, with groupLimit 2 the first existing match stays and every later one is
	 * removed; i-- revisits the index that shifted down.
	 */
	private void removeDuplicates(CachedResource item)
	{
		if(item.groupLimit>0 && item.groupId!=null)
		{
			int gcount=1;
			CachedResource cur;
			for(int i=2; i<items.size(); ++i)
			{
				cur=(CachedResource)items.get(i);
				if(item.groupId.equals(cur.groupId))
				{
					if(gcount<item.groupLimit)
					{
						gcount++;
					}
					else
					{
						removeItem(i);
						i--;
					}
				}
			}
		}
	}

	private void downloadFile(RemoteConfigParser config) {
		// Nothing happens without a page URL or unless the refreshed netStat equals 3; any old
		// target file is deleted before the new download starts.
		if(!TextUtils.isEmpty(config.pageUrl)) {
			//refresh the network state
			DeviceInfo.isOnline(mContext);
			if(AppState.netStat==3){
				File file=new File(com.baidu.input.pub.AppState.sysFilePath+com.baidu.input.pub.AppStrings.paths[104]);
				if(file.exists()) file.delete();
				new PlainDownloadReq(new DownloadCallback(this),
						(byte)0x01, config.pageUrl, file.getAbsolutePath(), false, false).connect();
			}
		}
	}

	/**
	 * Slots 0 and 1 are checked too but never removed; expired type 10 and 16 items are only
	 * marked read.
	 */
	private void expireItems(long current) {
		if(current>0) {
			for(int i=0; i<items.size(); ++i){

				CachedResource item = (CachedResource) items.get(i);
				if(item==null)	continue;
				
				// i-- after a removal keeps the loop from skipping the entry that moved into index
				// i.
				if(item.expireTime<=current)	{
					switch(item.type) {
						//immune to time out
						case 10:
						case 16:	item.markRead(); break;
						
						default:
							removeItem(i);
							i--;
					}
				}
			}
		}
	}

	/**
	 * Both files use the key name_version_timestamp under cacheDir. The HTML goes to content.html
	 * in a per-item directory, and link points at it so removeItem can delete it later. A rejected
	 * path or a failed mkdir returns before the zip step as well.
	 */
	private void saveContent(CachedResource item) {
		if(item.htmlContent!=null&&!item.htmlContent.equals("")) {
			String dir=cacheDir+item.name+"_"+item.version+"_"+item.timestamp+"/";
			if(!isInsideCacheDir(dir)) return;
			
			File file = new File(dir);
			if(!file.exists() && !file.mkdir()) return;
			
			String fname = dir + "content.html";
			SysFileManager.save(fname, item.htmlContent.getBytes());
			item.link=fname;
			item.htmlContent=null;
		}

		if(item.zipUrl!=null&&!item.zipUrl.equals("")) {
			String fname=cacheDir+item.name+"_"+item.version+"_"+item.timestamp+".zip";
			if(!isInsideCacheDir(fname)) return;
			new DownloadResReq(netListener, (byte)103, item.zipUrl, fname, false, false).connect();
		}
	}

	/**
	 * Compares canonical paths, so names that contain ".." segments or resolve outside cacheDir
	 * are refused; the separator suffix also rejects a sibling directory that shares the prefix.
	 * An IOException counts as outside.
	 */
	private static boolean isInsideCacheDir(String path) {
		try {
			String base = new File(cacheDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	private static void saveLevel(CachedResource item) {
		if(item.level>0) {
			String fname = com.baidu.input.pub.AppState.sysFilePath+"notification";
			// The title is stored as UTF-16LE in sysFilePath + "notification" next to level pref
			// 1913; removeMatching for type 11 clears both.
			String tx = String.valueOf(item.title);
			try {
				SysFileManager.save(fname, tx.getBytes("UTF-16LE"));
			} catch (Exception e) {}

			com.baidu.input.pub.AppState.prefs.setData(1913, item.level);
			item.level=0;
		}
	}
	private static boolean markNxFlagged() {
		boolean ret=false;
		// True only with autoUp. It raises flag 1882 so filterItems drops the type 12 item.
		if(PrefConfig.autoUp) {
			com.baidu.input.pub.AppState.prefs.setFlag(1882, true); ret=true;
		}
		return ret;
	}
	
	private void showUpdateNotification() {
		// Pref value 0 posts a fixed update notice under id 48424 that opens ImeUpdateActivity
		// with type 20; 1 starts a CellUpdateHandler request instead; any other value does
		// nothing.
		int notType = com.baidu.input.pub.AppState.getPrefs(mContext)
				   .getInt("oem_hotword_update",0);
		if(notType==0) {
			Intent intent=new Intent(com.baidu.input.pub.AppState.appContext, ImeUpdateActivity.class);
			intent.addFlags(0x14000000);/*(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);*/
			final byte UPDATE_CICROLE = 20;
			intent.putExtra("type",UPDATE_CICROLE);
			PendingIntent pendingIntent = PendingIntent.getActivity(com.baidu.input.pub.AppState.appContext, 48424, 
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			SysFileManager.read(com.baidu.input.pub.AppState.appContext, "guide");
			String name = com.baidu.input.pub.AppState.appContext.getString(R.string.update_ciku_notification_content);
			Notification notification = new Notification(R.drawable.noti,
					name, System.currentTimeMillis());
			notification.setLatestEventInfo(com.baidu.input.pub.AppState.appContext, com.baidu.input.pub.AppState.appTitle, name,
					pendingIntent);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			NotificationManager notify = (NotificationManager) com.baidu.input.pub.AppState.appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notify.notify(48424, notification);
		} else if(notType==1) {
			requestUpdate();
		}
	}
	
	private void requestUpdate() {
		CellUpdateHandler cuh = new CellUpdateHandler(new UpdateCallback(this));
		cuh.connect();
	}

	/**
	 * Deletes the index file and the whole cache directory without touching the in-memory list of
	 * any instance.
	 */
	public static void clearCache() {
		String baseDir  = com.baidu.input.pub.AppStrings.paths[8]+com.baidu.input.pub.AppStrings.paths[81];
		baseDir += "/";
		final String indexFilePath=baseDir+com.baidu.input.pub.AppStrings.paths[82];
		final String cacheDir=baseDir+com.baidu.input.pub.AppStrings.paths[83];

		File file = new File(indexFilePath);
		if (file.exists())	file.delete();
		file = new File(cacheDir);
		if (file.exists())	SysFileManager.deleteDir(cacheDir);
	}

	/**
	 * The manager is created on first use and reused by removeItem and cancelNotification.
	 */
	public int showNotifications(int highest, Context context) {
		// 获得NotificationManager引用
		if (notificationManager == null)
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		int counter = 0;
		int count = items.size();
		for (int i = 2; i < count; ++i) {
			CachedResource item = (CachedResource) items.get(i);
			// Posts every regular item at or above the level threshold, using item.key both as the
			// notification id and as the PendingIntent request code, so each item keeps its own
			// intent. Resetting the level stops a second call from posting it again.
			if (item.level >= highest) {
				// 定义通知栏展现的内容信息
				Notification notification = new Notification(R.drawable.noti, item.title, item.timestamp);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// 定义用户点击之后的意图
				Intent intent = new Intent(context, ImeNotiCenterActivity.class);
				intent.putExtra("key", 48424);
				intent.putExtra("notiKey", item.key);
				intent.setFlags(0x14000000);// NEW_TASK|CLEAR_TOP
				PendingIntent pendingIntent = PendingIntent.getActivity(context, item.key,
								intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, 
						item.title, item.description, pendingIntent);
				notificationManager.notify(item.key, notification);

				item.level = 0;
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Match rules by type: 11 and 12 match every item of that type; 18 and 19 compare tokens; 17
	 * compares the article's server id as text; 9 compares the name with every "w" removed. Any
	 * other type matches nothing.
	 */
	public void removeMatching(int type, int id, String token){
		if(lockListener!=null)
			lockListener.lockOn();

		boolean enabled; CachedResource cur;
		
		boolean dirt = false;
		for(int i = 2; i<items.size(); ++i) {
			cur=(CachedResource)items.get(i);
			if(type==cur.type) {
				enabled=false;
				
				switch(type){
					case 11:
					case 12:
						enabled=true;
						break;
					case 18:
					case 19:
						enabled=(cur.token!=null && cur.token.equals(token));
						break;
					case 17:
						if(cur instanceof ArticleItem)		enabled=String.valueOf(((ArticleItem)cur).serverGuid).equals(token);
						break;
					case 9:
						enabled=cur.name.replace("w", "").equals(token);
						break;
				}

				if(enabled) {
					removeItem(i);
					dirt = true;
					i--;
				}
			}
		}
		
		// Writes to disk only when something was actually removed.
		if(dirt)			saveToDisk();

		// Type 11 also cancels task and notification 68 and clears the level pref and file that
		// saveLevel wrote, even when no item matched.
		if(type==11) {
			TaskManager.cancelTask(68);
			NotificationManager notify = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notify.cancel(68);
			
			com.baidu.input.pub.AppState.prefs.setData(1913, 0);
			SysFileManager.delete(com.baidu.input.pub.AppState.sysFilePath+"notification");
		}
		if(lockListener!=null)
			lockListener.lockOff();
	}

	public void setChangeListener(ChangeListener listener) {
		changeListener = listener;
	}

	public void setLockListener(LockListener listener) {
		lockListener = listener;
	}

	/**null for error*/
	public String buildNotiQuery(boolean isOnline) {
		// On an IOException the method returns null; otherwise the request is prefixed with
		// "noti=".
		String requestStr = null;
		try {
			requestStr = new RemoteConfigParser().buildRequest(mContext, MsgRecordCache.getInstance(), isOnline);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			requestStr = null;
		}

		if(requestStr!=null) requestStr = "noti="+requestStr;

		return requestStr;
	}

	//if error occurs during processing, -1 is returned
	public int parseAndApply(String instream) {
		// busy is raised before the lock and cleared in finally, so the readers stay blank during
		// the merge even if a step throws.
		busy=true;
		if(lockListener!=null)
			lockListener.lockOn();

		int change=0; boolean result; RemoteConfigParser config=new RemoteConfigParser();

		try {
		// The do/while(false) lets a parse failure break straight to the finally block with -1.
		// The step order matters: settings and version records are applied before filtering, and
		// the merge runs before installed items are removed and the list is saved.
		do {
			//step 1: serialized into config
			result=config.parse(instream);
			if(!result) {
				change=-1;
				break;
			}
			//step 2: apply configure
			applyBinaryConfig(config);
			applyConfig(config);
			//step 3: record the received versions
			storeRecords(config);
			//step 4: drop items already handled locally
			filterItems(config);
			//step 5: download content
			downloadFile(config);
			//step 6: insert to the list in a sorted order
			change=mergeItems(config);

			queueInstalled((byte)2);
			queueInstalled((byte)4);
			
			saveToDisk();
		} while(false);
		
		} finally {
		busy=false;
		if(lockListener!=null)
			lockListener.lockOff();
		}
		
		return change;
	}

	public boolean removeAt(int index) {
		// Takes a public index, so 0 is the first regular item; a negative index returns false.
		return index<0?false:removeItem(index+2);
	}

	public CachedResource getItem(int index){
		CachedResource item=null;
		// Returns null while busy, for a negative index, or when the index is past the end, since
		// that exception is swallowed.
		if(!busy&&index>=0)	{
			try {
				item = (CachedResource)items.get(index+2);
			} catch (Exception e) {}
		}
		return item;
	}

	public int indexOfKey(int key) {
		int ret=-1;
		if(!busy) {
			int count = items.size(); CachedResource cache;
			// The result is a public index, the list index minus 2; it is -1 when busy or when no
			// item has the key.
			for(int i = 2; i<count; ++i) {
				cache=(CachedResource)items.get(i);
				if(cache.key==key) {
					ret = i-2;
					break;
				}
			}
		}
		return ret;
	}

	public CachedResource getSpecialItem(int type) {
		CachedResource res = null;
		if(!busy)
		{
			switch(type)
			{
			// Only types 16 and 10 have fixed slots; other types and the busy state give null.
			case 16:
				res=(CachedResource)items.get(0);
				break;
			case 10:
				res=(CachedResource)items.get(1);
				break;
			}
		}
		return res;
	}

	public int countType(int type) {
		int count = 0;
		if(!busy) {
			int size = items.size(); CachedResource cached;
			// Unlike countVisible, this also scans the two fixed slots, skipping them when empty.
			for(int i = 0; i < size; ++i) {
				cached = (CachedResource)items.get(i);
				count += ((cached!=null)&&!cached.read&&(cached.type==type))?1:0;
			}
		}
		return count;
	}

	void cancelNotification(int id) {
		if(notificationManager!=null) notificationManager.cancel(id);
	}

	public void requestSync(String params, boolean force) {
		// The upload goes out only when the list has actually loaded; otherwise syncing stays
		// false and a later call can retry.
		if(!syncing)
		{
			loadFromDisk();
			if(loaded){
				new StatsUploadHandler(netCallback, params, force).connect();
				syncing=true;
			}
		}
	}

	public void loadFromDisk() {
		DeviceInfo.initStorageDirs(mContext);
		// loadKeys and initKeyNames run on every call. The list is read only once per instance and
		// only with an SD card present; failing key setup leaves loaded false so a later call
		// retries.
		if(com.baidu.input.pub.AppState.hasSDcard && CachedResource.loadKeys(mContext)&&
				RemoteConfigParser.initKeyNames(mContext)&&!loaded) {
			loaded=true;
			if(lockListener!=null) lockListener.lockOn();
			
			File file = new File(baseDir); if (!file.exists()) file.mkdir();
			file = new File(cacheDir); if (!file.exists()) file.mkdir();

			try {
				file = new File(indexFilePath); if(file.exists()&&file.canRead()) {
					BufferedReader br = new BufferedReader(new FileReader(file));
					// Each line is one JSON item; a line that fails to parse or insert is skipped
					// without stopping the load.
					for (String s; (s = br.readLine()) != null;) {
						try { insertItem(CachedResource.fromJson(s)); } catch (Exception e) {}
					}
					br.close();
				}
			} catch (Exception e) {}
			
			//initialize summery items here before init finishes
			if(com.baidu.input.pub.AppState.prefs.getData(1834)==1) {
				CachedResource r = (CachedResource)items.get(0);
				if(r!=null)	r.markRead();
				com.baidu.input.pub.AppState.prefs.setData(1834, 0);
				try {MsgRecordCache.getInstance().updateSoftTime(System.currentTimeMillis());}
				catch (IOException ioe) {}
				System.gc();
			}
			
			if(lockListener!=null) lockListener.lockOff();
		}
	}

	public void saveToDisk() {
		DeviceInfo.initStorageDirs(mContext);
		if(com.baidu.input.pub.AppState.hasSDcard) {
			// Loading first keeps an unloaded instance from overwriting the file with only its
			// placeholders.
			loadFromDisk();
			
			File file = new File(baseDir); if (!file.exists()) file.mkdir();
			file = new File(cacheDir); if (!file.exists()) file.mkdir();
			boolean ret = CachedResource.loadKeys(mContext);
			try {
				file = new File(indexFilePath);
				if(!file.exists()) {
					ret=file.createNewFile();
				}
				BufferedWriter bw = new BufferedWriter(new FileWriter(file));
				int count = items.size(); CachedResource item;
				// Writes from the last entry to the first, including non-null fixed slots, because
				// insertItem adds every regular line at index 2. For example, A, B, C are written
				// as C, B, A and read back as A, B, C.
				for(int i = (count-1); i>=0; --i) {
					item = (CachedResource)items.get(i);
					if(item!=null) {
						bw.write(CachedResource.toJsonString(item));
						bw.newLine();
					}
				}
				bw.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * Returns null while busy or with no regular items. Otherwise it defaults to the entrance text
	 * with index -2 when unread items exist, else -1.
	 */
	public final CoreString getEntry() {
		CoreString result = null; CachedResource item;
		if(!busy) {
			int count = items.size();
			if (count > 2) {
				result = new CoreString();
				int minImp = this.countVisible();
				result.index = minImp>0?-2:-1;
				result.value = mContext.getString(R.string.noti_entrance);

				for (int i = 2; i < count; i++) {
					item = (CachedResource)items.get(i);
					// With no unread items it picks the first item of priority 10 or more. With
					// exactly one unread item it picks that item. With two or more it picks the
					// first unread item of priority 10 or more. For example, unread items of
					// priorities 12 and 3 give the 12.
					if((minImp==0||!item.read)&&(minImp==1||item.priority>=10)) {
						result.index = item.key;
						result.value = item.description;
						break;
					}
				}
			}
		}
		return result;
	}

	public int getCount() {
		// Counts regular items only and reports 0 while a merge is running.
		return busy ? 0 : (items.size()-2);
	}

	public int countVisible() {
		int result=0;
		if(!busy)
		{
			int size=items.size();
			for(int i=2; i<size; ++i) {
				// Counts unread regular items; the fixed slots are excluded.
				result+=((CachedResource)items.get(i)).read?0:1;
			}
		}
		return result;
	}
}
