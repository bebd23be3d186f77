/*
 * Keeps a backup record of selected input-method settings and a phrase resource, decides which of
 * three tracked items changed, builds an upload bundle for them, and restores preferences from
 * downloaded copies. A per-file record (mtime plus md5) is kept in two JSON objects: the saved
 * backup, lazily read from the "settingsbackup" file, and a local index filled by recordFile.
 * isFileChanged compares the two records. buildUploadPayload turns the changed items into cached
 * bytes plus an encrypted key entry. restoreFromBackup reads android.conf and pub.conf from the
 * cache folder, merges the public keys back, and writes SharedPreferences. A singleton holds this
 * shared state until release() clears it and deletes the cached files.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.PrefConfig;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input.pub.SysFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsBackupManager {
	
	/**
	 * Preference-side names, paired by index with publicKeys: entry i here corresponds to entry i
	 * there. The remap methods do nothing when the two arrays differ in length, so both must be
	 * edited together.
	 */
	private static final String[] prefKeys={
		"MOHU",
		"MOHU_CONFIG",
		"CORRECTED1",
		"MIXENCH_SENTENCE",
		"YUNSHURU",
		"wordassco",
		"EMOJI",
		"zicifreq",
		"BHCUT",
		"BIG5",
		"WBPY",
		"addspace",
		"showdragline",
		"SOFTINPUT",
		"HWcolorIdx",
		"KEYHANDMODE",
		"CIKUAUTOIMPORT",
		"shuangpin",
		"TYPETOUCHEFFECT"
	};

	/**
	 * Public-side names stored in pub.conf, matched by position to prefKeys.
	 */
	private final static String[] publicKeys={
		"PUB_MOHU",
		"PUB_MOHU_CONFIG",
		"PUB_CORRECTED",
		"PUB_MIXENCN",
		"PUB_YUNSHURU",
		"PUB_WORDASSCO",
		"PUB_EMOJIINPUT",
		"PUB_ZICIFREQ",
		"PUB_BHCUT",
		"PUB_BIG5",
		"PUB_WBPY",
		"PUB_ADDSPACE",
		"PUB_DRAGLINE",
		"PUB_SOFTINPUT",
		"PUB_HWCOLOR",
		"PUB_KEYHANDMODE",
		"PUB_CIKUAUTOIMPORT",
		"PUB_SHUANGPIN",
		"PUB_TYPETOUCHEFFECT"
	};
	
	public static boolean enabled=true;
	
	/**
	 * Index of local files built by recordFile; it stays null until the first record and is reset
	 * by resetFileIndex, and while null isFileChanged reports every item as changed and
	 * restoreFromBackup refuses to run.
	 */
	private JSONObject localFileIndex=null;
	
	/**
	 * Cached contents of the backup file, loaded lazily by ensureBackupLoaded and replaced by
	 * saveBackup.
	 */
	private JSONObject backupJson=null;
	
	private OnDataChangedListener listener;
	
	/**
	 * Lazily created single instance; release() nulls it, so the next getInstance() starts with
	 * empty state.
	 */
	private static SettingsBackupManager instance;
	
	private SettingsBackupManager(){}
	
	/**
	 * Checks if the file was changed since the last backup.
	 * @param key - the filename
	 * @return true, if it was changed or a tracked list is missing.
	 */
	public final boolean isFileChanged(String key){
		// After this call backupJson is never null, so the null check below only matters for
		// localFileIndex.
		ensureBackupLoaded();
		if(backupJson==null||localFileIndex==null){
			return true;
		}
		JSONObject backupFileInfo;
		try {
			backupFileInfo=backupJson.getJSONObject(key);
		} catch (JSONException e) {
			return true;
		}
		JSONObject localFileInfo;
		try {
			localFileInfo=localFileIndex.getJSONObject(key);
		} catch (JSONException e) {
			// A key present in the backup but never recorded locally counts as unchanged, so an
			// unrecorded file is not uploaded.
			return false;
		}
		// A changed mtime alone is not enough: the item counts as changed only when both mtime and
		// md5 differ. For example, mtimes 100 vs 200 with equal md5 gives false, and equal mtimes
		// give false without looking at md5.
		int localTime=localFileInfo.optInt("mtime");
		if(localTime!=backupFileInfo.optInt("mtime")){
			String localMD5=localFileInfo.optString("md5");
			if(!backupFileInfo.optString("md5").equals(localMD5)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Load tracked files information from the backup file
	 */
	private void ensureBackupLoaded(){
		if(backupJson!=null){
			return;
		}
		// A missing, unreadable or malformed backup file leaves an empty object, so later lookups
		// miss keys rather than hit null.
		String source=readBackupFile();
		if(source!=null){
			try {
				backupJson=new JSONObject(source);
			} catch (JSONException e) {
			}
		}
		if(backupJson==null){
			backupJson=new JSONObject();
		}
	}
	
	/**
	 * Saves new information of tracked files to settings backup.
	 */
	public final void saveBackup(JSONObject json){
		if(json!=null){
			// The in-memory copy is replaced before writing, so it reflects the new data even if
			// encoding fails and nothing reaches disk.
			backupJson=json;
			try {
				SysFileManager.save(AppState.sysFilePath+"settingsbackup",json.toString().getBytes("UTF-8"));
				// The listener is notified only after a successful save; a null json changes
				// nothing and notifies no one.
				if(listener!=null){
					listener.onDataChanged();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Records a local file's information in the file index
	 * @param item - the file to record
	 */
	public final void recordFile(ResourceItem item){
		// Records each file by name with its time and checksum; recording the same name again
		// overwrites the earlier entry.
		if(localFileIndex==null){
			localFileIndex=new JSONObject();
		}
		try {
			JSONObject obj=new JSONObject();
			obj.put("mtime",item.time);
			obj.put("md5",item.checksum);
			localFileIndex.put(item.name, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the cached configuration files
	 */
	public final void deleteCacheFiles(){
		String path=AppState.sysCachePath;
		// These three cache-folder files are the ones that restoreFromBackup and readJsonFile
		// read, so deleting them forces fresh copies before the next restore.
		File file=new File(path+"android.conf");
		if(file.exists()){
			file.delete();
		}
		file=new File(path+"pub.conf");
		if(file.exists()){
			file.delete();
		}
		file=new File(path+"PUB_PHRASE.RES");
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * Returns existing instance of SettingsBackupManager.
	 * May create new instance if it was released.
	 */
	public static SettingsBackupManager getInstance(){
		if(instance==null){
			instance=new SettingsBackupManager();
		}
		return instance;
	}
	
	/**
	 * Clears the existing instance and drops it.
	 */
	public static void release(){
		if(instance!=null){
			// clear() also deletes the cached configuration files, so release has an effect on
			// disk as well as in memory.
			instance.clear();
		}
		instance=null;
	}
	
	/**
	 * Clears all data inside Settings Backup Manager
	 * and deletes the cached files.
	 */
	private void clear(){
		localFileIndex=null;
		backupJson=null;
		listener=null;
		deleteCacheFiles();
	}

	/**
	 * Deletes a backup file
	 */
	public final void deleteBackup(){
		// Memory is cleared and the listener fires only when the file existed; when there is no
		// file the cached backupJson is kept.
		File file=new File(AppState.sysFilePath+"settingsbackup");
		if(file.exists()){
			file.delete();
			backupJson=null;
			if(listener!=null){
				listener.onDataChanged();
			}
		}
	}
	
	public final String getBackupDate(){
		ensureBackupLoaded();
		if(backupJson==null){
			return null;
		}
		// ctime is read as Unix seconds; a missing or non-positive value yields null rather than a
		// date string.
		int modifiedDate=backupJson.optInt("ctime");
		if(modifiedDate>0){
			return formatDate(modifiedDate);
		}
		return null;
	}
	
	public final void resetFileIndex(){
		localFileIndex=null;
	}
	
	/**
	 * Converts Unix seconds to a "year-MM-dd" string in the default time zone; multiplying by
	 * 1000L in long arithmetic keeps large second counts from overflowing int. Month and day are
	 * zero-padded, so month 3 day 7 become "03" and "07".
	 */
	public final static String formatDate(int time){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(time*1000L);
		int year=c.get(Calendar.YEAR);
		int month=c.get(Calendar.MONTH)+1;
		int day=c.get(Calendar.DAY_OF_MONTH);
		StringBuilder sb=new StringBuilder();
		sb.append(year);
		sb.append('-');
		if(month<10){
			sb.append('0');
		}
		sb.append(month);
		sb.append('-');
		if(day<10){
			sb.append('0');
		}
		sb.append(day);
		return sb.toString();
	}
	
	/**
	 * Builds a 24-byte descriptor and hands it to AESB64Encrypt: bytes 0-3 hold the payload length
	 * little-endian, bytes 4-11 the first eight payload bytes, bytes 12-19 the last eight, and
	 * bytes 20-23 the current time in seconds, little-endian. For a 300-byte payload, 300 =
	 * 0x012C, so bytes 0-3 are 0x2C, 0x01, 0, 0. Payloads under 8 bytes return null because both
	 * 8-byte copies need that much data.
	 */
	private final byte[] encryptPayload(byte[] payload){
		if(payload==null||payload.length<8){
			return null;
		}
		int fileSize=payload.length;
		byte[] buffer=new byte[24];
		buffer[0]=(byte) (fileSize);
		buffer[1]=(byte) (fileSize>>8);
		buffer[2]=(byte) (fileSize>>16);
		buffer[3]=(byte) (fileSize>>24);
		System.arraycopy(payload,0,buffer,4,8);
		System.arraycopy(payload,fileSize-8,buffer,12,8);
		
		int timestamp = (int) (System.currentTimeMillis()/1000);
		buffer[20]=(byte) (timestamp);
		buffer[21]=(byte) (timestamp>>8);
		buffer[22]=(byte) (timestamp>>16);
		buffer[23]=(byte) (timestamp>>24);
		
		return AppState.chiperEncrypt.AESB64Encrypt(buffer);
	}
	
	/**
	 * Returns null when nothing changed, on encoding or JSON errors, or when no item produced a
	 * key. Otherwise it returns a map from "0", "1", ... to raw item bytes, in android, pub,
	 * phrase order, skipping any that are absent, plus "key" holding a JSON object with the same
	 * indices mapped to {name, key}.
	 */
	public final HashMap buildUploadPayload(Context context, JSONObject prefJson, JSONObject backupJson){
		if(context==null){
			return null;
		}
		boolean androidChanged=isFileChanged("android.conf");
		boolean pubChanged=isFileChanged("pub.conf");
		boolean phraseChanged=isFileChanged("PUB_PHRASE.RES");
		if(!(androidChanged||pubChanged||phraseChanged)){
			return null;
		}
		if(androidChanged||pubChanged){
			// prefsToJson fills the object passed in, so a null prefJson stays null here and the
			// method returns null; callers must pass non-null objects when the conf files changed.
			prefsToJson(context,prefJson);
			if(prefJson==null){
				return null;
			}
			// Copies the public subset of the freshly read preferences into backupJson under the
			// PUB_ names, so the pub.conf upload reflects current settings.
			remapFromBackup(backupJson,prefJson);
			if(backupJson==null){
				return null;
			}
		}
		HashMap cache=new HashMap();
		// index increases only when an item is actually added, so cache keys stay contiguous from
		// "0" even when earlier items are skipped.
		int index=0;
		try {
			JSONObject resultKey=new JSONObject();
			byte[] payload=null;
			if(androidChanged){
				payload=prefJson.toString().getBytes("UTF-8");
			}
			JSONObject fileItem;
			byte[] key;
			// The length and encryption checks must both pass before anything is cached, so an
			// entry in the map always has a matching entry in resultKey.
			if(payload!=null&&payload.length>=8&&(key=encryptPayload(payload))!=null){
				//Push the original content to cache
				cache.put(String.valueOf(index), prefJson.toString().getBytes("UTF-8"));
				fileItem=new JSONObject();
				fileItem.put("name", PrefConfigPaths.getAndroidConfPath());
				fileItem.put("key",new String(key,"UTF-8"));
				resultKey.put(String.valueOf(index),fileItem);
				index++;
			} else {
				// Reset so the final check can tell whether any item was added; later successful
				// items overwrite it with a non-null value.
				fileItem=null;
			}
			payload=null;
			if(pubChanged){
				payload=backupJson.toString().getBytes("UTF-8");
			}
			if(payload!=null&&payload.length>=8){
				key=encryptPayload(payload);
				if(key!=null){
					//Push the original content to cache
					cache.put(String.valueOf(index), backupJson.toString().getBytes("UTF-8"));
					fileItem=new JSONObject();
					fileItem.put("name", PrefConfigPaths.getPubConfPath());
					fileItem.put("key",new String(key,"UTF-8"));
					resultKey.put(String.valueOf(index),fileItem);
					index++;
				}
			}
			payload=null;
			if(phraseChanged){
				// Unlike the two conf items, the phrase bytes come from a fresh engine export
				// rather than a JSON object.
				payload=exportPhraseBytes();
			}
			if(payload!=null&&payload.length>=8){
				key=encryptPayload(payload);
				if(key!=null){
					//Push the original content to cache
					cache.put(String.valueOf(index), payload);
					fileItem=new JSONObject();
					fileItem.put("name", PrefConfigPaths.getPubPhraseResPath());
					fileItem.put("key",new String(key,"UTF-8"));
					resultKey.put(String.valueOf(index),fileItem);
					index++;
				}
			}
			// Both tests mean no item was accepted, for example when every changed item was
			// shorter than 8 bytes.
			if(cache.size()<=0||fileItem==null){
				//nothing to upload
				return null;
			}
			//Push upload key
			cache.put("key", resultKey.toString().getBytes("UTF-8"));
			return cache;
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (JSONException e) {
			//Something wrong in JSON configuration
			return null;
		}
	}
	
	/**
	 * Converts all preferences to JSON object.
	 * Called before every upload task.
	 */
	private final void prefsToJson(Context context, JSONObject json){
		// Reading only: if the json argument is null a new local object is filled and then
		// discarded, so callers must supply the object to fill.
		if(context==null){
			return;
		}
		SharedPreferences prefs=AppState.getPrefs(context);
		if(prefs==null){
			return;
		}
		
		try {
			if(json==null){
				json=new JSONObject();
			}
			
			json.put("MOHU",prefs.getBoolean("MOHU",false));
			// Packs the per-flag booleans into a digit string; see readMohuBits.
			json.put("MOHU_CONFIG",readMohuBits(prefs));
			json.put("CORRECTED1",prefs.getBoolean("CORRECTED1",false));
			json.put("KP_TIP_SHOW",prefs.getBoolean("KP_TIP_SHOW",false));
			json.put("MIXENCH_SENTENCE",prefs.getBoolean("MIXENCH_SENTENCE",false));
			json.put("JUZI",prefs.getBoolean("JUZI",false));

			// List-type preferences are stored as digit strings; the first character minus '0'
			// gives the number, so "1" becomes 1. An empty stored string would throw here, and the
			// exception is not caught inside this method.
			json.put("YUNSHURU",(byte)(prefs.getString("YUNSHURU","1").charAt(0)-'0'));
			json.put("PY26LISTFILTER",(byte)(prefs.getString("PY26LISTFILTER","1").charAt(0)-'0'));
			json.put("GBK",(byte)(prefs.getString("GBK","2").charAt(0)-'0'));
			json.put("wordassco",(byte)(prefs.getString("wordassco","1").charAt(0)-'0'));

			// Three booleans packed as a 3-character string, for example input on, lx on, MMLX off
			// gives "110"; remapFromBackup and restorePrefs depend on this length of 3.
			json.put("EMOJI",
					String.valueOf(prefs.getBoolean("emoji_on_input",false)?'1':'0')+
					String.valueOf(prefs.getBoolean("emoji_on_lx",true)?'1':'0')+
					String.valueOf(prefs.getBoolean("MMLX",false)?'1':'0'));
			json.put("zicifreq",prefs.getBoolean("zicifreq",false));
			json.put("BHCUT",prefs.getBoolean("BHCUT",false));
			json.put("BIG5",prefs.getBoolean("BIG5",false));
			json.put("WBPY",prefs.getBoolean("WBPY",false));
			json.put("T9",prefs.getBoolean("T9",true));
			
			json.put("addspace",prefs.getBoolean("addspace",false));
			json.put("ENSORT",Byte.parseByte(prefs.getString("ENSORT",String.valueOf(0))));
			json.put("POPICON",prefs.getBoolean("POPICON",true));
			json.put("SLIDINGSETTING",(byte)(prefs.getString("SLIDINGSETTING","1").charAt(0)-'0'));
			json.put("showpress",prefs.getBoolean("showpress",true));
			json.put("showdragline",prefs.getBoolean("showdragline",false));
			json.put("showhint",prefs.getBoolean("showhint",false));
			json.put("SOFTINPUT",prefs.getBoolean("SOFTINPUT",false));
			json.put("VIBRATE",prefs.getInt("VIBRATE",0));
			json.put("TYPETOUCHEFFECT",prefs.getInt("TYPETOUCHEFFECT",0));
			json.put("SPACE2LX",prefs.getBoolean("SPACE2LX",false));
			json.put("KEYMASK",prefs.getBoolean("KEYMASK",false));

			json.put("FORCE9D",prefs.getBoolean("FORCE9D",true));
			json.put("EXVIEW",prefs.getBoolean("EXVIEW",true));
			// Handwriting recognition modes outside 0-2 are forced to 0, so a stored "5" is saved
			// as 0.
			byte recMode=(byte)(prefs.getString("PortHWRecMode","2").charAt(0)-'0');
			if(recMode<0||recMode>2){
				recMode=0;
			}
			json.put("PortHWRecMode",recMode);
			recMode=(byte)(prefs.getString("LandHWRecMode","0").charAt(0)-'0');
			if(recMode<0||recMode>2){
				recMode=0;
			}
			json.put("LandHWRecMode",recMode);
			json.put("HWspeed",prefs.getInt("HWspeed",2));
			recMode=(byte)(prefs.getString("HWcolorIdx","0").charAt(0)-'0');
			// Indexes past the end of the color palette fall back to 0, so restoring never yields
			// an out-of-range color.
			if(recMode<0||recMode>=AppState.colorPalette.length){
				recMode=0;
			}
			json.put("HWcolorIdx",recMode);
			json.put("HWbrush",prefs.getInt("HWbrush",2));
			// One TRACEOPT value is saved, taken from the phone or non-phone key depending on the
			// current layout; restorePrefs writes it back to the key for the restoring device's
			// layout.
			if(DeviceInfo.isPhoneLayout()){
				json.put("TRACEOPT", prefs.getBoolean("TRACEOPT1", true));
			}else{
				json.put("TRACEOPT", prefs.getBoolean("TRACEOPT2", false));
			}
			json.put("HASDASH", prefs.getBoolean("HASDASH", false));
			json.put("HWDashRange4_3", prefs.getInt("HWDashRange4_3", 8184));
			json.put("KEYHANDMODE",prefs.getInt("KEYHANDMODE", 2));
			json.put("ARROWCTRL",prefs.getBoolean("ARROWCTRL", false));

			json.put("HWLIAN",(byte)(prefs.getString("HWLIAN","2").charAt(0)-'0'));
			json.put("CIKUAUTOIMPORT",prefs.getBoolean("CIKUAUTOIMPORT", false));
			json.put("CIKUPCIMPORT",prefs.getBoolean("CIKUPCIMPORT", true));
			json.put("AUTOUP",prefs.getBoolean("AUTOUP", false));
			byte uf=0;
			// A value that fails to parse is saved as 0 instead of aborting the whole snapshot.
			String ufstr=prefs.getString("UPFREQ_5_2",String.valueOf(0));
			try{
				uf=(byte)Integer.parseInt(ufstr);
			} catch(Exception e){}
			json.put("UPFREQ_5_2",uf);
			json.put("PHRASE",prefs.getBoolean("PHRASE",true));
			// May put null when there are no phrase groups, which removes any earlier
			// PHRASE_CONFIG from the object.
			json.put("PHRASE_CONFIG",buildPhraseConfig());
			json.put("CPIDX",(byte)(prefs.getString("CPIDX","3").charAt(0)-'0'));
			json.put("shuangpin",prefs.getBoolean("shuangpin", false));
			json.put("SPPrefIndex", prefs.getInt("SPPrefIndex", -1));
			json.put("SP10PrefIndex", prefs.getInt("SP10PrefIndex", -1));
			json.put("zishiying",prefs.getBoolean("zishiying", false));
			
			json.put("cap_first_word",prefs.getBoolean("cap_first_word", false));
			json.put("AUTO_ADD_PUNC",prefs.getBoolean("AUTO_ADD_PUNC", true));
			json.put("spaceVoice",prefs.getBoolean("spaceVoice", true));
			json.put("WIFI_AUTO_DOWN",prefs.getBoolean("WIFI_AUTO_DOWN", true));
			json.put("wbmode",prefs.getInt("wbmode", 0));
		} catch(JSONException e){
		}
	}
	
	/**
	 * Reads every phrase group from the engine, tagging each with its position; it returns null
	 * rather than an empty list when the count is zero or less.
	 */
	private static final ArrayList loadPhraseGpList(){
		ArrayList gpList=new ArrayList();
		int gpcnt=AppState.core.PlPhraseGPGetCount();
		if(gpcnt>0){
			// Holding the engine lock for the whole loop keeps the groups consistent while they
			// are read one at a time.
			synchronized (AppState.core) {
				for(int i=0;i<gpcnt;++i){
					PhraseGPInfo pgi=new PhraseGPInfo();
					AppState.core.PlPhraseGPGetInfo(pgi, i);
					pgi.index=i;
					gpList.add(pgi);
				}
			}
			return gpList;
		}
		return null;
	}
	
	/**
	 * Writes one "MH<i>" boolean per character, '1' or higher meaning true, and stops at the
	 * number of known flags, so extra characters are ignored and a shorter string leaves the
	 * remaining flags unchanged.
	 */
	private final boolean writeMohuBits(String config, SharedPreferences.Editor edit){
		if(config!=null){
			char[] bitsArr=config.toCharArray();
			int i;
			for(i=0;i<bitsArr.length;i++){
				if(i>=PrefConfig.mohuFlags.length){
					break;
				}
				if(bitsArr[i]-'0'>0){
					edit.putBoolean("MH"+i,true);
				} else {
					edit.putBoolean("MH"+i,false);
				}
			}
		}
		return false;
	}
	
	/**
	 * Produces one '0'/'1' per flag in index order. Flags 0, 1, 2, 7 and 8 default to on, so with
	 * ten flags and nothing stored the result is "1110000110".
	 */
	private final String readMohuBits(SharedPreferences prefs){
		if(PrefConfig.mohuFlags!=null){
			StringBuilder mohuBuf=new StringBuilder();
			byte i;
			for(i=0;i<PrefConfig.mohuFlags.length;++i){
				boolean defMohu=false;
				if(i==0||i==1||i==2||i==7||i==8){
					defMohu=true;
				}
				if(prefs.getBoolean("MH"+i,defMohu)){
					mohuBuf.append('1');
				} else {
					mohuBuf.append('0');
				}
			}
			return mohuBuf.toString();
		}
		return null;
	}

	
	/**
	 * Any older export file is deleted first, so a file existing after the export must be new
	 * output rather than a stale one.
	 */
	private final byte[] exportPhraseBytes(){
		String path=AppStrings.paths[8]+AppStrings.paths[19];
		File file=new File(path);
		if(file.exists()){
			file.delete();
		}
		synchronized (AppState.core) {
			AppState.core.PlPhraseExport(path,0);
		}
		file=new File(path);
		if(file.exists()){
			// The export file is deleted in the finally block, so it is removed whether reading
			// succeeds or fails.
			try {// Use try-finally for deleting cache whatever the error is
				FileInputStream fileStream=new FileInputStream(file);
				byte[] buffer=new byte[fileStream.available()];
				fileStream.read(buffer);
				fileStream.close();
				return buffer;
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(file!=null){
					file.delete();
				}
			}
		}
		return null;
	}
	
	/**
	 * Serializes phrase groups as a JSON object mapping each group word to its open flag; groups
	 * sharing a word collapse into one key, the last one winning.
	 */
	private final String buildPhraseConfig(){
		ArrayList<PhraseGPInfo> gpList=loadPhraseGpList();
		if(gpList!=null){
			int size=gpList.size();
			if(size>0){
				try {
					JSONObject json=new JSONObject();
					for(PhraseGPInfo info:gpList){
						if(info!=null){
							json.put(info.word, info.is_open);
						}
					}
					return json.toString();
				} catch (JSONException e) {
				}
			}
		}
		return null;
	}
	
	/**
	 * Restores phrase-group state from that JSON, but only in one direction: groups marked false
	 * are closed through the engine, while groups marked true or missing are left as they are. It
	 * returns true once the JSON parses, even if no group was changed.
	 */
	private final boolean restorePhraseGp(String phrase_config){
		if(!TextUtils.isEmpty(phrase_config)){
			ArrayList<PhraseGPInfo> gpList=loadPhraseGpList();
			if(gpList==null){
				return false;
			}
			try {
				JSONObject json=new JSONObject(phrase_config);
				for(PhraseGPInfo info: gpList){
					if(info!=null&&json.has(info.word)){
						if(json.getBoolean(info.word)){//whether open state
							continue;
						} else {
							info.is_open=false;
							AppState.core.editPhraseGroupSync(info, (byte) 1, false);
						}
					}
				}
				return true;
			} catch (JSONException e) {
				return false;
			}
		}
		return false;
	}

	private final void remapFromBackup(JSONObject backupJson, JSONObject prefJson){
		// Replacing a null argument here creates a local object only, so a caller that passed null
		// gets nothing back.
		if(backupJson==null){
			backupJson=new JSONObject();
		}
		if(prefJson!=null){
			int length=publicKeys.length;
			if(length==prefKeys.length){
				try {
					for(int i=0;i<length;i++){
						String publicKey=publicKeys[i];
						String preferenceKey=prefKeys[i];
						// KEYHANDMODE becomes a boolean that is true whenever the mode is not 2,
						// and EMOJI keeps only its first two characters. Any missing key throws
						// and stops the loop, leaving the pairs processed so far.
						if(preferenceKey=="KEYHANDMODE"){
							int mode=prefJson.getInt(preferenceKey);
							backupJson.put(publicKey,mode!=2);
						} else if (preferenceKey=="EMOJI"){
							String emojiConfig=prefJson.getString(preferenceKey);
							if(emojiConfig!=null&&emojiConfig.length()==3){
								backupJson.put(publicKey, emojiConfig.substring(0, 2));
							}
						} else {
							backupJson.put(publicKey, prefJson.get(preferenceKey));
						}
					}
				} catch(JSONException e){
				}
			}
		}
	}
	
	/**
	 * Inverse of remapFromBackup: reads PUB_ keys from prefJson (pub.conf) and writes them into
	 * backupJson (android.conf data) under preference names. Each key is handled in its own try,
	 * so a missing public key skips only that entry.
	 */
	private final void remapToBackup(JSONObject backupJson, JSONObject prefJson){
		if(prefJson!=null){
			int length=publicKeys.length;
			if(length==prefKeys.length){
				for(int i=0;i<length;i++){
					String publicKey=publicKeys[i];
					try {
						Object value=prefJson.get(publicKey);
						String preferenceKey=prefKeys[i];
						if(preferenceKey.equals("KEYHANDMODE")){
							// A false public flag sets mode 2; a true flag cannot name which other
							// mode to use, so the existing android.conf value is kept.
							if(!prefJson.getBoolean(publicKey)){
								backupJson.put(preferenceKey, 2);
							}
						} else if (preferenceKey.equals("EMOJI")){
							String emojiConfig=value.toString();
							// The two public characters replace the first two of the existing
							// 3-character EMOJI value, keeping its third; without a 3-character
							// value nothing changes.
							if(emojiConfig!=null&&emojiConfig.length()==2){
								String currentConfig=backupJson.getString(preferenceKey);
								if(currentConfig!=null&&currentConfig.length()==3){
									backupJson.put(preferenceKey, emojiConfig+currentConfig.charAt(2));
								}
							}
						} else {
							backupJson.put(preferenceKey, value);
						}
					} catch (JSONException e) {
					}
				}
			}
		}
	}
	
	/**
	 * Returns the whole backup file decoded as UTF-8, or null when the file is missing or reading
	 * fails.
	 */
	private final String readBackupFile(){
		String folder=AppState.sysFilePath;
		String path=folder+"settingsbackup";
		if(path!=null){
			try {
				File file=new File(path);
				if(file.exists()){
					FileInputStream fileStream=new FileInputStream(file);
					byte[] buffer=new byte[fileStream.available()];
					fileStream.read(buffer);
					fileStream.close();
					return new String(buffer,"UTF-8");
				}
			} catch(IOException e){
				//file not found
			}
		}
		return null;
	}

	/**
	 * Returns true when there is no phrase file to import, so a restore proceeds without one;
	 * otherwise success depends on the engine reporting a positive result.
	 */
	private final boolean importPhraseFile(String phrasePath){
		if(new File(phrasePath).exists()){
			synchronized (AppState.core) {
				return (AppState.core.PlPhraseImport(phrasePath, true)>0);
			}
		}
		return true;
	}

	public final boolean restoreFromBackup(Context context){
		ensureBackupLoaded();
		// localFileIndex must have been filled by recordFile since the last reset or release,
		// otherwise no restore takes place.
		if(backupJson==null||localFileIndex==null){
			return false;
		}
		try {
			if(importPhraseFile(AppState.sysCachePath+"PUB_PHRASE.RES")){
				// Either conf file may be missing or unreadable and come back null; a null
				// pub.conf makes remapToBackup a no-op, and a null android.conf starts from an
				// empty object.
				JSONObject androidConf=readJsonFile("android.conf");
				JSONObject pubConf=readJsonFile("pub.conf");
				if(androidConf==null){
					androidConf=new JSONObject();
				}
				remapToBackup(androidConf,pubConf);
				restorePrefs(androidConf,context);
				return true;
			}
		} catch(Exception e){}
		return false;
	}
	
	/**
	 * Reads and parses a file from the cache folder, returning null on any failure, including a
	 * missing file or invalid JSON.
	 */
	public final static JSONObject readJsonFile(String name){
		String path=AppState.sysCachePath+name;
		File file=new File(path);
		JSONObject result=null;
		try {
			FileInputStream fileStream=new FileInputStream(file);
			byte[] buffer=new byte[fileStream.available()];
			fileStream.read(buffer);
			fileStream.close();
			String content=new String(buffer,"UTF-8");
			result=new JSONObject(content);
		} catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Copies each known key only when present, turning numeric values back into strings for
	 * list-type preferences. A value of the wrong type throws before commit, so none of the edits
	 * are saved, though PHRASE_CONFIG may already have changed the engine.
	 */
	public final boolean restorePrefs(JSONObject prefJson, Context context){
		if(prefJson!=null){
			SharedPreferences prefs=AppState.getPrefs(context);
			if(prefs!=null){
				SharedPreferences.Editor edit=prefs.edit();
				try {
					if(prefJson.has("MOHU")){
						edit.putBoolean("MOHU",prefJson.getBoolean("MOHU"));
					}
					if(prefJson.has("MOHU_CONFIG")){
						writeMohuBits(prefJson.getString("MOHU_CONFIG"),edit);
					}
					if(prefJson.has("CORRECTED1")){
						edit.putBoolean("CORRECTED1", prefJson.getBoolean("CORRECTED1"));
					}
					if(prefJson.has("KP_TIP_SHOW")){
						edit.putBoolean("KP_TIP_SHOW", prefJson.getBoolean("KP_TIP_SHOW"));
					}
					if(prefJson.has("MIXENCH_SENTENCE")){
						edit.putBoolean("MIXENCH_SENTENCE", prefJson.getBoolean("MIXENCH_SENTENCE"));
					}
					if(prefJson.has("JUZI")){
						edit.putBoolean("JUZI", prefJson.getBoolean("JUZI"));
					}
					if(prefJson.has("YUNSHURU")){
						edit.putString("YUNSHURU", String.valueOf(prefJson.getInt("YUNSHURU")));
					}
					if(prefJson.has("PY26LISTFILTER")){
						edit.putString("PY26LISTFILTER", String.valueOf(prefJson.getInt("PY26LISTFILTER")));
					}
					if(prefJson.has("GBK")){
						edit.putString("GBK", String.valueOf(prefJson.getInt("GBK")));
					}
					if(prefJson.has("wordassco")){
						edit.putString("wordassco", String.valueOf(prefJson.getInt("wordassco")));
					}
					if(prefJson.has("EMOJI")){
						String emojiConfig=prefJson.getString("EMOJI");
						if(emojiConfig!=null&&emojiConfig.length()==3){
							char[] bits=emojiConfig.toCharArray();
							edit.putBoolean("emoji_on_input",bits[0]-'0'>0);
							edit.putBoolean("emoji_on_lx",bits[1]-'0'>0);
							edit.putBoolean("MMLX",bits[2]-'0'>0);
						}
					}
					if(prefJson.has("zicifreq")){
						edit.putBoolean("zicifreq", prefJson.getBoolean("zicifreq"));
					}
					if(prefJson.has("BHCUT")){
						edit.putBoolean("BHCUT", prefJson.getBoolean("BHCUT"));
					}
					if(prefJson.has("BIG5")){
						edit.putBoolean("BIG5", prefJson.getBoolean("BIG5"));
					}
					if(prefJson.has("WBPY")){
						edit.putBoolean("WBPY", prefJson.getBoolean("WBPY"));
					}
					if(prefJson.has("T9")){
						edit.putBoolean("T9", prefJson.getBoolean("T9"));
					}
					if(prefJson.has("addspace")){
						edit.putBoolean("addspace", prefJson.getBoolean("addspace"));
					}
					if(prefJson.has("ENSORT")){
						edit.putString("ENSORT", String.valueOf(prefJson.getInt("ENSORT")));
					}
					if(prefJson.has("POPICON")){
						edit.putBoolean("POPICON", prefJson.getBoolean("POPICON"));
					}
					if(prefJson.has("SLIDINGSETTING")){
						edit.putString("SLIDINGSETTING", String.valueOf(prefJson.getInt("SLIDINGSETTING")));
					}
					if(prefJson.has("showpress")){
						edit.putBoolean("showpress", prefJson.getBoolean("showpress"));
					}
					if(prefJson.has("showdragline")){
						edit.putBoolean("showdragline", prefJson.getBoolean("showdragline"));
					}
					if(prefJson.has("showhint")){
						edit.putBoolean("showhint", prefJson.getBoolean("showhint"));
					}
					if(prefJson.has("SOFTINPUT")){
						edit.putBoolean("SOFTINPUT", prefJson.getBoolean("SOFTINPUT"));
					}
					if(prefJson.has("VIBRATE")){
						edit.putInt("VIBRATE", prefJson.getInt("VIBRATE"));
					}
					if(prefJson.has("TYPETOUCHEFFECT")){
						edit.putInt("TYPETOUCHEFFECT", prefJson.getInt("TYPETOUCHEFFECT"));
					}
					if(prefJson.has("SPACE2LX")){
						edit.putBoolean("SPACE2LX", prefJson.getBoolean("SPACE2LX"));
					}
					if(prefJson.has("KEYMASK")){
						edit.putBoolean("KEYMASK", prefJson.getBoolean("KEYMASK"));
					}
					if(prefJson.has("FORCE9D")){
						edit.putBoolean("FORCE9D", prefJson.getBoolean("FORCE9D"));
					}
					if(prefJson.has("EXVIEW")){
						edit.putBoolean("EXVIEW", prefJson.getBoolean("EXVIEW"));
					}
					if(prefJson.has("PortHWRecMode")){
						edit.putString("PortHWRecMode", String.valueOf(prefJson.getInt("PortHWRecMode")));
					}
					if(prefJson.has("LandHWRecMode")){
						edit.putString("LandHWRecMode", String.valueOf(prefJson.getInt("LandHWRecMode")));
					}
					if(prefJson.has("HWspeed")){
						edit.putInt("HWspeed", prefJson.getInt("HWspeed"));
					}
					if(prefJson.has("HWcolorIdx")){
						edit.putString("HWcolorIdx", String.valueOf(prefJson.getInt("HWcolorIdx")));
					}
					if(prefJson.has("HWbrush")){
						edit.putInt("HWbrush", prefJson.getInt("HWbrush"));
					}
					if(prefJson.has("TRACEOPT")){
						if(DeviceInfo.isPhoneLayout()){
							edit.putBoolean("TRACEOPT1", prefJson.getBoolean("TRACEOPT"));
						}else{
							edit.putBoolean("TRACEOPT2", prefJson.getBoolean("TRACEOPT"));
						}
					}
					if(prefJson.has("HASDASH")){
						edit.putBoolean("HASDASH", prefJson.getBoolean("HASDASH"));
					}
					if(prefJson.has("HWDashRange4_3")){
						edit.putInt("HWDashRange4_3", prefJson.getInt("HWDashRange4_3"));
					}
					if(prefJson.has("KEYHANDMODE")){
						edit.putInt("KEYHANDMODE", prefJson.getInt("KEYHANDMODE"));
					}
					if(prefJson.has("ARROWCTRL")){
						edit.putBoolean("ARROWCTRL", prefJson.getBoolean("ARROWCTRL"));
					}
					if(prefJson.has("HWLIAN")){
						edit.putString("HWLIAN", String.valueOf(prefJson.getInt("HWLIAN")));
					}
					if(prefJson.has("CIKUAUTOIMPORT")){
						edit.putBoolean("CIKUAUTOIMPORT", prefJson.getBoolean("CIKUAUTOIMPORT"));
					}
					if(prefJson.has("CIKUPCIMPORT")){
						edit.putBoolean("CIKUPCIMPORT", prefJson.getBoolean("CIKUPCIMPORT"));
					}
					if(prefJson.has("AUTOUP")){
						edit.putBoolean("AUTOUP", prefJson.getBoolean("AUTOUP"));
					}
					if(prefJson.has("UPFREQ_5_2")){
						edit.putString("UPFREQ_5_2", String.valueOf(prefJson.getInt("UPFREQ_5_2")));
					}
					if(prefJson.has("PHRASE")){
						edit.putBoolean("PHRASE", prefJson.getBoolean("PHRASE"));
					}
					if(prefJson.has("CPIDX")){
						edit.putString("CPIDX", String.valueOf(prefJson.getInt("CPIDX")));
					}
					if(prefJson.has("shuangpin")){
						edit.putBoolean("shuangpin", prefJson.getBoolean("shuangpin"));
					}
					if(prefJson.has("SPPrefIndex")){
						edit.putInt("SPPrefIndex", prefJson.getInt("SPPrefIndex"));
					}
					if(prefJson.has("SP10PrefIndex")){
						edit.putInt("SP10PrefIndex", prefJson.getInt("SP10PrefIndex"));
					}
					if(prefJson.has("zishiying")){
						edit.putBoolean("zishiying", prefJson.getBoolean("zishiying"));
					}
					if(prefJson.has("PHRASE_CONFIG")){
						// Phrase groups are applied straight to the engine, not through the
						// editor, so this takes effect even if the commit below is never reached.
						restorePhraseGp(prefJson.getString("PHRASE_CONFIG"));
					}
					
					if(prefJson.has("cap_first_word")){
						edit.putBoolean("cap_first_word", prefJson.getBoolean("cap_first_word"));
					}
					if(prefJson.has("AUTO_ADD_PUNC")){
						edit.putBoolean("AUTO_ADD_PUNC", prefJson.getBoolean("AUTO_ADD_PUNC"));
					}
					if(prefJson.has("spaceVoice")){
						edit.putBoolean("spaceVoice", prefJson.getBoolean("spaceVoice"));
					}
					if(prefJson.has("WIFI_AUTO_DOWN")){
						edit.putBoolean("WIFI_AUTO_DOWN", prefJson.getBoolean("WIFI_AUTO_DOWN"));
					}
					if(prefJson.has("wbmode")){
						edit.putInt("wbmode", prefJson.getInt("wbmode"));
					}
					edit.commit();
					// Set only after a successful commit.
					AppState.enableHints=true;
					return true;
				} catch (JSONException e) {
				}
			}
		}
		return false;
	}

	/**
	 * Exports the current phrases, hashes them and stores the hash in the backup entry for the
	 * phrase resource; nothing is stored when the export fails.
	 */
	public final void updatePhraseMd5(){
		byte[] buffer=exportPhraseBytes();
		if(buffer!=null){
			char[] md5arr=DeviceInfo.md5HexChars(buffer);
			updateMd5Entry("PUB_PHRASE.RES", new String(md5arr));
		}
	}
	
	/**
	 * Only updates an entry that already exists in the backup. Setting mtime to 0 means a local
	 * file with a nonzero mtime will be compared by md5 in isFileChanged.
	 */
	public final void updateMd5Entry(String key, String md5){
		ensureBackupLoaded();
		if(backupJson==null){
			return;
		}
		JSONObject backupFileInfo=backupJson.optJSONObject(key);
		if(backupFileInfo==null){
			return;
		}
		try {
			backupFileInfo.put("md5", md5);
			backupFileInfo.put("mtime", 0);
			backupJson.put(key,backupFileInfo);
			// Saving rewrites the whole backup file and notifies the listener.
			saveBackup(backupJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Translate server json to backup compatible json
	 * and save it as the settings backup
	 * 
	 * @param str - json from the server
	 */
	public final void parseServerConfig(String str){
		// Keeps only the server's ctime and, when a "pub" section exists, its phrase-resource
		// mtime and md5; other remote entries are dropped. A missing ctime or a malformed phrase
		// entry throws, and then nothing is saved.
		if(str==null){
			return;
		}
		try {
			JSONObject remote=new JSONObject(str);
			
			JSONObject localJson=new JSONObject();
			localJson.put("ctime", remote.getInt("ctime"));
			
			JSONObject pubJson=remote.optJSONObject("pub");
			if(pubJson!=null){
				JSONObject remotePhrase=pubJson.getJSONObject("PUB_PHRASE.RES");
				JSONObject localPhraseConfig=new JSONObject();
				localPhraseConfig.put("mtime", remotePhrase.getInt("mtime"));
				localPhraseConfig.put("md5",remotePhrase.getString("md5"));
				localJson.put("PUB_PHRASE.RES", localPhraseConfig);
			}
			
			saveBackup(localJson);
		} catch(JSONException e){
		}
		
	}

	/**
	 * Only one listener is held; setting a new one replaces the old, and clear() drops it.
	 */
	public void setListener(OnDataChangedListener listener) {
		this.listener=listener;
	}

}
