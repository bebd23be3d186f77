/*
 * Builds a word-list sync or delete request and handles the reply. The constructor chooses the
 * request from netCode. Code 22 sends a multipart body with the cached CN and EN word files, each
 * converted, sealed and AES-encrypted. Code 21 sends only the ukey. analyseResults saves the raw
 * reply to savePath. Static helpers read a reply laid out as an MD5 prefix, a JSON header and
 * encrypted segments: parseHeader checks the MD5 and fills an int[], and decodeSegment uses it to
 * decrypt and inflate one segment into a cache file.
 */
package com.baidu.input.network;

import com.baidu.PrefConfig;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;
import com.baidu.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.zip.Inflater;

import org.json.JSONObject;

public final class CiKuParser extends AbsLinkHandler {

	String ukey = null;
	private byte[] output = null;
	private String savePath = null;

	public CiKuParser( INetListener listener,
                      String ukey,
                      byte netCode,
                      String savePath) {
		super(listener);
		this.ukey = ukey;
		isUpload = true;
		this.netCode = netCode;
		StringBuilder sb = new StringBuilder();
		sb.append(AppStrings.netUrls[30]);
		// Only codes 22 and 21 build a body; any other code leaves output null, though the URL
		// still gets the pcver parameter.
		switch(netCode){
      case 22:
      	sb.append( "syn" );
     		sb.append( '&' );
     		sb.append( "outer" );
     		sb.append( '=' );
     		sb.append( PrefConfig.cikuPcImport ? 1 : 0 );
     		output = buildSyncBody();
        break;
      case 21:
      	sb.append( "delete" );
         output = buildDeleteBody();
         break;
		}
		// The stored value is sent divided by 1000 with integer division, e.g. 1234567 becomes
		// 1234.
		long pcver = AppState.prefs.toLong( (short) 2421 );
		sb.append('&');
		sb.append("pcver");
		sb.append('=');
		sb.append(pcver/1000);
		strUrl = sb.toString();
		this.savePath = savePath;
	}

	/**
	 * Expects a 4-byte little-endian decompressed length followed by deflate data from offset 4.
	 * Returns 0 on success and -2 when the declared length exceeds the cap. Returns -1 for null or
	 * shorter-than-5 input, and for any exception, including file errors, which are swallowed.
	 */
	public static final byte inflateToFile(byte[] data, boolean isCNFile, String wordFilePath) {
		int errCode = -1;
		try {
			if(data == null || data.length < 5) return (byte)errCode;

			//the inflate data size
			int srcLength = 0;
			srcLength |= ((data[0] & 0xFF) << 0);
			srcLength |= ((data[1] & 0xFF) << 8);
			srcLength |= ((data[2] & 0xFF) << 16);
			srcLength |= ((data[3] & 0xFF) << 24);
			// The cap is 2048 KB when appScale is at least 1.5, else 1024 KB; at scale 2.0 up to
			// 2,097,152 bytes are allowed. A length with the top bit set is negative and passes
			// this check, but the array allocation then throws, giving -1.
			if(((AppState.appScale >= 1.5f) ? 2048 : 1024)*1024 < srcLength){
				return -2;
			}
			byte[] srcData = new byte[srcLength];

			Inflater inflater = new Inflater();
			inflater.setInput(data, 4, data.length - 4);
			inflater.inflate(srcData);
			inflater.end();

			FileOutputStream fos = new FileOutputStream(wordFilePath);
			// CN data is rewritten as UTF-16LE with an FF FE byte-order mark, line by line, after
			// skipping a leading UTF-8 mark. Other data is copied byte for byte after the optional
			// mark.
			if(isCNFile){
				int iBom = 0;
          		// Fewer than 3 decompressed bytes make this index check throw, which is caught and
          		// returns -1.
          		if((srcData[0]&0xFF) == 0xEF && (srcData[1]&0xFF) == 0xBB && (srcData[2]&0xFF) == 0xBF){
          			iBom = 3;
          		}
          		fos.write(0xFF);//加入UNIODE格式BOM头
          		fos.write(0xFE);
          		int startIdx = iBom;
          		for (int i = iBom; i < srcLength; i++) {
          			// a line shorter than 5 bytes is kept with the following one
          			if(srcData[i] == '\n' && startIdx + 5 <= i){
          				// Stepping i past the newline includes it in the chunk and starts the next
          				// chunk after it. For example, with startIdx 0 and a newline at 7, bytes 0
          				// to 7 are written and startIdx becomes 8.
          				i ++;
          				String strLine = new String(srcData, startIdx, i - startIdx, "UTF-8");
          				fos.write(strLine.getBytes("UTF-16LE"));//一行一行转硬盘中Unicode
          				startIdx = i;
          			}
          		}
          		// A tail of fewer than 5 bytes after the last written newline is dropped; e.g.
          		// srcLength 20 with startIdx 17 leaves 3 bytes unwritten.
          		if(startIdx + 5 <= srcLength){
          			String strLine = new String(srcData, startIdx, srcLength - startIdx, "UTF-8");
          			fos.write(strLine.getBytes("UTF-16LE"));
          		}
			}
			else{
				int iBom = 0;
	          		if((srcData[0]&0xFF) == 0xEF && (srcData[1]&0xFF) == 0xBB && (srcData[2]&0xFF) == 0xBF){
	          			iBom = 3;
	          		}
	          		fos.write(srcData, iBom, srcLength - iBom);
			}
			System.gc();
			fos.close();

			errCode = 0;
		}
		catch (Exception e) {
		}
		return (byte)errCode;
	}

	/**
	 * Reads the fields parseHeader stored: info[1] is the JSON header length, info[7] the CN
	 * segment size and info[8] the EN size. The segments follow the 32-byte MD5 text, the 4-byte
	 * length and the header, with EN after CN. For example, info[1]=100 and info[7]=500 put CN at
	 * 136 and EN at 636. A size of 0 or less returns -4. A size of 2 or less, or one running past
	 * the data, returns -1.
	 */
	public static final int decodeSegment(byte[] data, int[] info, boolean isCNFile) {
		int dataOffset = 32 + 4 + info[1];
		int nSegCount = 0;
		String path = null;
		if(isCNFile){
			nSegCount = info[7];
			path = AppState.sysCachePath + AppStrings.cacheFileNames[2];
		}
		else{
			dataOffset += info[7];
			nSegCount = info[8];
			path = AppState.sysCachePath + AppStrings.cacheFileNames[3];
		}
		if(nSegCount <= 0){
			return -4;
		}
		else if(nSegCount <= 2 || nSegCount + dataOffset > data.length){
			return -1;
		}

		byte[] segmentData = new byte[nSegCount];
		System.arraycopy(data, dataOffset, segmentData, 0, nSegCount);
		// The decrypted segment is in the layout inflateToFile expects, so the cap check below
		// applies to the decrypted length.
		segmentData = AppState.chiperEncrypt.AESDecrypt(segmentData);
		int srcLength = segmentData.length;
		if(((AppState.appScale >= 1.5f) ? 2048 : 1024)*1024 < srcLength){
			return -2;
		}
		return srcLength > 0 ? inflateToFile(segmentData, isCNFile, path) : -1;
	}

	/**
	 * Expects 32 hex characters of MD5 over everything after them, then a 4-byte little-endian
	 * JSON length, then the JSON. On success it sets info[0] to 1 and returns checkout_example;
	 * otherwise it returns null. info needs at least 12 slots, and info[0] is never cleared here.
	 * Once the MD5 matches, info[6] is -1 until the JSON is parsed, so a bad header leaves it at
	 * -1.
	 */
	public static final String parseHeader(byte[] data, int[] info) {
		if(info == null || info.length < 12 || data == null || data.length <= 32 + 4)
			return null;

		String strMD5 = new String(data, 0, 32);
		byte[] headerMD5 = new byte[data.length - 32];
		System.arraycopy(data, 32, headerMD5, 0, headerMD5.length);

		// The comparison ignores case, so upper- or lower-case hex digests both match.
		if(strMD5.equalsIgnoreCase(new String( DeviceInfo.md5HexChars(headerMD5)))){
			info[6] = -1;
			info[1] = 0;
			info[1] |= ((headerMD5[0] & 0xFF) << 0);
			info[1] |= ((headerMD5[1] & 0xFF) << 8);
			info[1] |= ((headerMD5[2] & 0xFF) << 16);
			info[1] |= ((headerMD5[3] & 0xFF) << 24);
			// The length must be positive and fit the bytes after the prefix; 40 bytes after the
			// MD5 allow at most 36.
			if(info[1] > 0 && 4 + info[1] <= headerMD5.length){
				try {
					String jsonStr = new String(headerMD5, 4, info[1]);
					JSONObject headerObj = new JSONObject(jsonStr);
					if(headerObj == null){
						return null;
					}

					// status packs five 4-bit fields
					int status = headerObj.optInt("status");
					// For example, status 0x54321 gives info[6]=1, info[2]=2, info[3]=3, info[4]=4
					// and info[5]=5.
					info[6] = status & 0xF;
					info[2] = (status >> 4) & 0xF;
					info[3] = (status >> 8) & 0xF;
					info[4] = (status >> 12) & 0xF;
					info[5] = (status >> 16) & 0xF;

					info[9] = headerObj.optInt("version");
					info[10] = headerObj.optInt("checkout_num");
					info[11] = headerObj.optInt("checkin_num");

					JSONObject dataLength = headerObj.optJSONObject("data_len");
					if(dataLength != null) {
						// Without data_len, info[7] and info[8] keep whatever the caller left
						// there, and decodeSegment reads them as segment sizes.
						info[7] = dataLength.optInt("cn");
						info[8] = dataLength.optInt("en");
					}

					String resultExam = headerObj.optString("checkout_example");
					info[0] = 1;
					return resultExam;
				}
				catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * For CN, the first 2 bytes are skipped and the rest is decoded as UTF-16LE and re-encoded as
	 * UTF-8, reversing the conversion inflateToFile applied to the same cache path. The bytes are
	 * then sealed by NetUtil.seal and AES-encrypted. Null or empty input gives null, and so does
	 * any exception, such as a 1-byte CN file giving a negative length.
	 */
	private byte[] encodeBody(byte[] src, boolean isCN){
		byte[] dest = null;
		try{
			if(src != null && src.length > 0 && isCN){
				String strSrc = new String(src, 2, src.length - 2, "UTF-16LE");
				src = strSrc.getBytes("UTF-8");
			}
			byte[] sealed = (src == null || src.length <= 0) ? null :
				NetUtil.seal(src);
			if(sealed != null && sealed.length > 0){
				sealed = AppState.chiperEncrypt.AESEncrypt(sealed);
			}
			dest = sealed;
		}
		catch (Exception e) {
		}
		return dest;
	}

	/**
	 * Builds one multipart part named ukey, then the closing boundary. A null ukey throws inside
	 * the try, so null is returned; the variable named md5 simply holds the body.
	 */
	private byte[] buildDeleteBody(){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] md5 = null;
		try{
			//append ukey
			StringBuilder tmpSb = new StringBuilder();
			tmpSb.append("--").append("6261696475696D65").append("\r\n");
			tmpSb.append("Content-Disposition: form-data;name=\"").append("ukey");
			tmpSb.append("\";filename=\"");
			tmpSb.append("ukey");
			tmpSb.append("\"").append("\r\n");
			tmpSb.append("Content-Type: application/octet-stream");
			tmpSb.append("\r\n").append("\r\n");
			bos.write(tmpSb.toString().getBytes());
			bos.write(ukey.getBytes("UTF-8"));
			tmpSb = new StringBuilder();
			tmpSb.append("\r\n");
			tmpSb.append("--").append("6261696475696D65").append("--").append("\r\n");
			bos.write(tmpSb.toString().getBytes());

			md5 = bos.toByteArray();
			bos.close();
			System.gc();
		}
		catch (Exception e) {
			md5 = null;
		}
		return md5;
	}

	/**
	 * The words part holds the 32-character lowercase MD5 hex of a payload, then the payload
	 * itself. The payload is a 4-byte little-endian JSON length, the JSON
	 * {"data_len":{"cn":n,"en":m}}, then the CN bytes and the EN bytes, the same layout
	 * parseHeader reads. A ukey part and the closing boundary follow.
	 */
	private final  byte[] buildSyncBody(){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] md5 = null;
		StringBuilder tmpSb = new StringBuilder();
		try{
			ByteArrayOutputStream bosWordsJson = new ByteArrayOutputStream();
			byte[] cnData = encodeBody(SysFileManager.open(AppState.sysCachePath + AppStrings.cacheFileNames[2], true), true);
			byte[] enData = encodeBody(SysFileManager.open(AppState.sysCachePath + AppStrings.cacheFileNames[3], true), false);

			// A file that is missing or fails to encode counts as length 0, and its bytes are left
			// out. The receiver can still split the payload using these two numbers.
			int cnWordLen = cnData != null ? cnData.length : 0;
			int enWordLen = enData != null ? enData.length : 0;

			//append word data...cn + en...
			tmpSb.append("--").append("6261696475696D65").append("\r\n");
			tmpSb.append("Content-Disposition: form-data;name=\"").append("words");
			tmpSb.append("\";filename=\"");
			tmpSb.append("words");
			tmpSb.append("\"").append("\r\n");
			tmpSb.append("Content-Type: application/octet-stream");
			tmpSb.append("\r\n").append("\r\n");
			bos.write(tmpSb.toString().getBytes());

			//append words.json from here...
			JSONObject wordConf = new JSONObject();
			JSONObject dataLen = new JSONObject();
			wordConf.put("data_len", dataLen);
			dataLen.put("cn", cnWordLen);
			dataLen.put("en", enWordLen);
			String jsonLine = wordConf.toString();
			byte[] jsonData = jsonLine.getBytes("UTF-8");
			int jsonLen = jsonData.length;
			bosWordsJson.write(new byte[]{(byte) (jsonLen&0xFF),
					(byte) ((jsonLen>>8)&0xFF),
					(byte) ((jsonLen>>16)&0xFF),
					(byte) ((jsonLen>>24)&0xFF)});

			bosWordsJson.write(jsonData);

			if(cnWordLen > 0){
				bosWordsJson.write(cnData);
			}
			if(enWordLen > 0){
				bosWordsJson.write(enData);
			}

			//add words.json to bos
			byte[] wordsJsonData = bosWordsJson.toByteArray();
			bosWordsJson.close();
			// The digest covers the length prefix, JSON and both segments but not itself, matching
			// what parseHeader verifies.
			String wordsMD5 = new String( DeviceInfo.md5HexChars(wordsJsonData));
			String wordsHexMD5 = wordsMD5.toLowerCase().toString();
			bos.write(wordsHexMD5.getBytes());
			bos.write(wordsJsonData);

			tmpSb = new StringBuilder();
			tmpSb.append("\r\n");
			bos.write(tmpSb.toString().getBytes());

			//append ukey
			tmpSb = new StringBuilder();
			tmpSb.append("--").append("6261696475696D65").append("\r\n");
			tmpSb.append("Content-Disposition: form-data;name=\"").append("ukey");
			tmpSb.append("\";filename=\"");
			tmpSb.append("ukey");
			tmpSb.append("\"").append("\r\n");
			tmpSb.append("Content-Type: application/octet-stream");
			tmpSb.append("\r\n").append("\r\n");
			bos.write(tmpSb.toString().getBytes());

			// A null or empty ukey still sends the ukey part, just with empty content.
			if(ukey != null){
				byte[] ukeyData = ukey.getBytes("UTF-8");
				if(!(ukeyData == null || ukeyData.length <= 0)){
					bos.write(ukeyData);
				}
			}
			tmpSb = new StringBuilder();
			tmpSb.append("\r\n");
			tmpSb.append("--").append("6261696475696D65").append("--").append("\r\n");
			bos.write(tmpSb.toString().getBytes());

			md5 = bos.toByteArray();
			bos.close();
			System.gc();
		}
		catch (Exception e) {
			md5 = null;
		}
		return md5;
	}

	/**
	 * The reply is stored unparsed; the listener gets "true" or "false" depending on whether the
	 * save succeeded.
	 */
	protected final void analyseResults( byte[] bs ) {
		String result = SysFileManager.save(savePath, bs) ? "true" : "false";
		listener.toUI(netCode, new String[]{result});
	}

	protected final byte[] getOutput() {
		return output;
	}
}
