/*
 * Runs one server request on a background thread and hands the outcome to an INetListener as a
 * request code plus string results. Subclasses set the URL, the optional target file and the code,
 * and override getOutput, getHeader, getUdpData, getDatagramPacket and analyseResults to supply
 * the body, headers and parsing. run picks the HTTP path in link or the UDP path, treats a true
 * return as failure and then reports a null result. Flags such as cancel, lengthOnly, checkHtml
 * and showDeterminate are read inside the transfer.
 */
package com.baidu.input.network;

import android.content.Context;
import android.os.Environment;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.plugin.PIMacro;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/** 同服务器连接处理 */
public abstract class AbsLinkHandler implements Runnable {
	protected static final byte NETFILE_CH = 0;
	protected static final byte NETFILE_EN = NETFILE_CH + 1;
	protected static final byte NETFILE_MAN = NETFILE_CH + 2;
	protected static final byte NETFILE_SP = NETFILE_CH + 3;
	public static final byte REQUEST_RES = 102;
	public static final byte REQUEST_THEMESTORE = 100;
	public static final byte NET_MM_BLESS_IMG = 74;// Detect the MM Bless
	// shared image
	public static final byte NET_MM_HELP_BLESS = 73;// Upload the help bless
	// info.
	public static final byte NET_MM_MAPQRY = 14;// Query the map information
	// corresponding to
	// the cell which you are in.
	public static final byte NET_MM_LOCAL = 15;// Query the MM position after
	// you enter MM page, return
	// with the latitude, longitude and address.
	public static final byte NET_MM_IMAGE = 16;// Detect whether the MM Image
	// has update.
	public static final byte NET_MM_VOICE = 17;// Upload the MM voice Sync.
	public static final byte NET_MM_WRITE = 18;// Detect the MM hand writing
	// has update.
	public static final byte NET_MM_PAINT = 19;// The MM paint, upload the
	// picture to server
	public static final byte NET_MM_LOCPARAM = 20;// Save the params change
	// of layout,fontsize
	// relative, stretch
	// and so on
	public static final byte NET_REGISTER_ACTIVECODE = 41; // Request the
	// register code
	public static final byte NET_REGISTER_USER = 42; // Register the user
	// name
	public static final byte NET_EXIT_ACCOUNT = 43;
	public static final byte NET_CHECK_ACCOUNT = 44;
	public static final byte NET_CHECK_PC_ACCOUNT = 45;
	public static final byte NET_DOWNLOAD_IMAGE = 46;
	public static final byte NET_IMPORT_PCWORDS = 48;
	public static final byte NET_THEME_SHARE = 50;
	public static final byte NET_CK_HANDWRITE_BIN = 89;
	// Download keyword report identifier
	public static final byte NET_DOWNLOAD_KEYWORD = 75;
	/**
	 * Listener code used both for percentage updates and for the redownload signal.
	 */
	public static final byte REFRESH_PROGRESS = 40;
	private boolean showDeterminate;
	/** 下载暂停的标识*/
	private boolean cancel;
	public static final byte MODE_getLength = 101;
	/**
	 * Listener code for the length report made when lengthOnly is set; its result holds the length
	 * and filePath.
	 */
	public static final byte REPORT_LENGTH = 39;
	// lens of udp package
	public static final int NET_UDP_MAXLENS = 1024;
	public static final int NET_UDP_TIMEOUT = 5000;
	public static final byte TYPE_GET_CODE = 1;
	protected static final String HEADER_RANGE = "RANGE";
	/**
	 * Boundary named in the multipart content type when isUpload is set; getOutput has to build
	 * the body with the same boundary.
	 */
	protected static final String BOUNDARY = "6261696475696D65";
	/** 接收到的连接错误码 */
	private int mResultCode;
	/** 连接异常 */
	private Throwable mException;
	// client
	private ProxyHttpClient mHttpclient;
	// context
	private static Context sContext;
	/** 是否为json响应 */
	protected boolean contentIsJson;
	// isUpload
	protected boolean isUpload;
	// isUdp
	protected boolean isUdp;
	// need sleep or not
	protected boolean needSleep = true;
	/**
	 * Server and local Last-Modified times in milliseconds; a local value of 0 turns the staleness
	 * check off.
	 */
	private long serverLastModified = 0L;
	private long localLastModified = 0L;
	private static final String HEADER_LAST_MODIFIED = "Last-Modified";
	private static final String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";
	private static final String JSON_TYPE = "application/json";
	/** 校验下载内容是否为网页 */
	private boolean checkHtml = true;
	private boolean lengthOnly = false;
	/** 重新下载 */
	public static final String RESULT_REDOWNLOAD = "-1";
	/**
	 * 在线主题
	 */
	public static final byte NET_DL_SKIN = 10;
	// Download bcd identifier
	public static final byte REQ_DN_BCD = 66;
	// report fc info
	public static final byte NETCODE_FC_REPORT = 65;
	/** 检查账号是否登录 */
	public static final byte NET_CHECKLOGIN = 12;
	/** 新的登录验证 */
	public static final byte NET_NEW_LOGIN = 11;
	/**
	 * network visit statistics - the daily package
	 */
	public static final byte NET_UPLOAD_INFO = 69;
	/** Mobs NetCode ***********************************************************/
	public byte netCode;
	public static final byte NET_CK_INPUTTYPE = 76;
	public static final byte REQUEST_EMOJISTORE = 105;
	public static final byte NET_GET_ACCOUNT_INFO = 71;
	public static final byte NET_DN_VOICEREC = 37;
	public static final byte NET_YUN = 36;
	// back up the store info
	public static final byte NET_CK_WARE = 5;
	// The ware download from net
	public static final byte NET_DN_WARE = 6;
	// The install ware information to the server.
	public static final byte NET_CK_STORE = 33;
	// The Store download from the net
	public static final byte NET_DN_STORE = 34;
	public static final byte NET_DN_IMAGE = 35;
	// back up the ciku network address list
	// this network address is used latter while need them,because request
	// download the newest ciku is limited.
	public static final byte NET_SYN_NETWORK_CIKU = 22;// 同步网络词库联想地址
	// clean the network address list
	public static final byte NET_CLEAN_NETWORK_CIKU = 21;// 剔除网络词库联想地址
	// 新的主题列表接口
	public static final byte REQUEST_LISTSETTINGS = 106;
	public static final byte REQUEST_SETTINGSBACKUP = 107;
	public static final byte REQUEST_SETTINGSCLEAR = 108;
	public static final byte REQUEST_MORE = 104;
	// 主题下载接口
	public static final byte REQUEST_DOWNLOADSETTINGS = 109;
	public static final byte REQ_DN_APP_RECOMMEND = 82;
	public static final byte DOWNLOAD_RES = 103;
	public static final byte REQUEST_IMECHECK = 110;
	public static final byte NET_DN_DEMOJI_INFO = 77;
	public static final byte NET_DN_DEMOJI_TEMP = 78;
	public static final byte NET_DN_DEMOJI_GETPOSITION = 79;
	public static final byte NET_DN_DEMOJI_TEMP_SPRING = 80;
	public static final byte NET_DN_DEMOJI_SHARE_TEMP_INFO = 87;
	public static final byte NET_DN_DEMOJI_SHARE_TEMP = 88;
	public static final byte NET_PLUGIN_DETAIL = 90;
	public static final byte NET_PLUGIN_DOWNLOAD = 91;
	public static final byte NET_OPERATION_ICON = 92;
	public static final byte REQ_CK_APP_RECOMMEND = 81;
	public static final byte REQ_CK_APP_RECOMMEND_LOCATION = 86;
	public static final byte REQ_CK_BIWORD = 67;
	public static final byte REQ_DN_BIWORD = 68;
	public static final byte REQ_CK_CELL = 7;
	public static final byte REQ_DN_UPCELL = 8;
	public static final byte REQ_DN_RECCELL = 9;
	public static final byte REQ_CK_CI_CELLLIST = 70;
	public static final byte REQ_CK_RES = 72;
	public static final byte REQ_DN_RES = 73;
	public static final byte REQ_DN_WORD = 4;
	public static final byte REQ_SYNC_CK = 31;
	public static final byte REQ_SYNC_DN = 32;
	public static final byte REQ_UP_GUIDE_INFO = 83;
	public static final byte REQ_UP_SHORTCUT_INFO = 84;
	public static final byte REQ_UP_INSTALL_INFO = 85;
	public static final int RETRY_MAX_COUNT = 5;

	/**
	 * If any shared device parameter is missing, it is set up from the static context, which is
	 * null until setContext runs; exceptions from that call are swallowed.
	 */
	public AbsLinkHandler(INetListener l) {
		listener = l;
		isUpload = false;
		isUdp = false;
		localLastModified = 0l;
		if ((AppState.identity == null)
				|| (DeviceInfo.commonParams == null)
				|| (null == AppState.deviceInfo))
				try {
					DeviceInfo.initDeviceParams(sContext);
				} catch (Exception ex) {
				}
	}

	// set the listener obj
	protected INetListener listener;
	/** 资源路径或下载后保存的路径 */
	protected String filePath;
	/** 请求连接 */
	protected String strUrl;

	/**
	 * Returns true when the request failed, and false when the result was handled, cancelled or
	 * cut short on purpose. A missing context or client counts as failure.
	 */
	private boolean link(String urlAddress) throws IOException, JSONException {
		if (sContext == null) {
			return true;
		}
		if(urlAddress.startsWith("https")){
			mHttpclient = ProxyHttpClient.getNewHttpClient(sContext, null, true);
		}else{
			mHttpclient = ProxyHttpClient.getNewHttpClient(sContext, null,false);
		}
		if (mHttpclient == null) {
			return true;
		}
		StringBuilder temp = new StringBuilder(urlAddress);
		if (AppState.deviceInfo != null && netCode != NET_YUN
				&& netCode != REQUEST_DOWNLOADSETTINGS) {
			if (urlAddress.indexOf('?') <= 0) {
				temp.append('?');
			} else {
				temp.append('&');
			}
			temp.append(AppState.deviceInfo);
		}

		// Requests that pause before starting get a 10000 ms connection timeout; others get 5000
		// ms.
		int timeout = needSleep ? 10000
				: 5000;
		boolean needHeader = false;
		HttpUriRequest method = null;
		// No body from getOutput means a GET with optional custom headers; a body means a POST.
		byte[] post = getOutput();
		if (post == null) {
			method = new HttpGet(temp.toString());
			String[][] header = getHeader();
			if (header != null) {
				for (int n = 0; n < header.length; n++) {
					String headerName = header[n][0];
					((HttpRequestBase) method).addHeader(headerName,
															header[n][1]);
					// A RANGE header marks a resumed download: it allows a 206 reply and opens the
					// file for appending.
					if (HEADER_RANGE.equals(headerName)) {
						needHeader = true;
					}
				}
			}
		} else {
			method = new HttpPost(temp.toString());
			ByteArrayEntity entry = new ByteArrayEntity(post);
			if (isUpload) {
				String contType = "multipart/form-data; boundary="
										+ BOUNDARY;
				entry.setContentType(contType);
			} else {
				entry.setContentType("application/x-www-form-urlencoded");
			}
			((HttpPost) method).setEntity(entry);
		}
		HttpParams params = mHttpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpResponse response = mHttpclient.execute(method);
		// A cancel set while execute was blocked stops here, before the body is read.
		if (cancel) {
			mHttpclient.close();
			return false;
		}
		mResultCode = response.getStatusLine().getStatusCode();
		if (mResultCode != HttpURLConnection.HTTP_OK
				&& !(needHeader && mResultCode == 206)) {
			// For the settings codes 106 to 109 with user logging on, the error body is appended
			// with the codes to the imesettings file on external storage.
			if (PIMacro.IS_USER_LOG && netCode >= REQUEST_LISTSETTINGS
					&& netCode <= REQUEST_DOWNLOADSETTINGS) {
				// record the response
				try {
					InputStream is = response.getEntity().getContent();
					byte[] buffer = new byte[1024];
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int nt;
					while ((nt = is.read(buffer)) > 0) {
						baos.write(buffer, 0, nt);
					}
					String pathName = Environment
							.getExternalStorageDirectory()
							+ File.separator
							+ "imesettings";
					FileWriter w = new FileWriter(pathName, true);
					w.write("netCode : " + netCode);
					w.write(",returnCode : " + mResultCode + ",");
					w.write(new String(baos.toByteArray()));
					w.write("\r\n");
					w.flush();
					w.close();
				} catch (Exception e) {
					return true;
				}
				mHttpclient.close();
			}
			return true;
		}
		HttpEntity entity = response.getEntity();
		InputStream is = entity.getContent();
		// 下载文件大小
		int datalens = (int) entity.getContentLength();
		// The match is exact, so a content type with extra parameters is not counted as JSON.
		contentIsJson = entity.getContentType().getValue()
								.equals(JSON_TYPE);
		// only get the length of the data
		if (lengthOnly) {
			// Returning false here keeps run from also sending a null failure result.
			listener.toUI(REPORT_LENGTH, new String[] {
											Integer.toString(datalens),
											filePath
										});
			mHttpclient.close();
			return false;
		}
		// 检查更新时间戳
		if (needHeader
				&& (netCode == REQ_DN_BIWORD || netCode == NET_DN_WARE)) {
			// If the server copy is newer than the partly downloaded one, the listener is told to
			// restart. The local time is cleared so the next attempt skips this check.
			parseLastModified(response);
			if (localLastModified > 0l && localLastModified < serverLastModified) {
				listener.toUI(REFRESH_PROGRESS,
								new String[] { RESULT_REDOWNLOAD });
				localLastModified = 0l;
				mHttpclient.close();
				return false;
			}
		}
		/** 输出流 */
		OutputStream out;
		// Paths under sysFilePath are opened by bare file name through openFileOutput, which only
		// accepts names without separators; paths on the external storage are opened directly.
		if (filePath != null) {
			if (filePath.startsWith(Environment.getExternalStorageDirectory().getPath())
					|| filePath.startsWith(AppState.sysCachePath)) {
				// In append mode the new bytes extend the partial file.
				out = new FileOutputStream(filePath, needHeader);
			} else if (filePath.startsWith(AppState.sysFilePath)) {
				out = sContext.openFileOutput(filePath.substring(filePath
										.lastIndexOf(File.separatorChar) + 1),
									Context.MODE_PRIVATE | (needHeader ? Context.MODE_APPEND : 0));
			} else {
				out = sContext.openFileOutput(filePath, Context.MODE_PRIVATE | (needHeader ? Context.MODE_APPEND : 0));
			}
		} else {
			// With no target file the body is collected in memory and later passed to
			// analyseResults.
			out = new ByteArrayOutputStream();
		}

		int bufsiz = 1024;
		byte[] buf = new byte[bufsiz];
		int byteRead = 0;
		// reverses is the byte count of one percent. For a 10240-byte body it is 102; after the
		// first 1024-byte read, total exceeds 102, so percent is 10 and the next report waits
		// until total passes 102*11.
		int reverses = datalens / 100;
		int total = 0;
		int index = 1;
		while ((byteRead = is.read(buf)) != -1) {
			if (cancel) {
				out.close();
				is.close();
				mHttpclient.close();
				return false;
			}
			out.write(buf, 0, byteRead); // 将缓冲区中的数据写入到文件中
			if (showDeterminate) {
				total += byteRead;
				// Requiring datalens >= 1024 keeps reverses at 10 or more before the division; an
				// unknown length of -1 or a small body gives no progress reports.
				if (total > reverses * index && datalens >= bufsiz) {
					int percent = total / reverses;
					listener.toUI(REFRESH_PROGRESS,
									new String[] { Integer.toString(percent) });
					index = percent + 1;
				}
			}
		}
		// For file downloads buf still holds only the last read buffer, so the checks and
		// analyseResults below see that chunk, not the whole body.
		if (filePath == null)
			buf = ((ByteArrayOutputStream) out).toByteArray();
		out.close(); // 关闭文件输出流
		is.close();
		mHttpclient.close();
		boolean html = false;
		// Buffers over 150 bytes are scanned in their first half for one of two four-byte
		// sequences starting with 0x3C. Stopping at the half keeps i + 3 inside the array, and a
		// match makes the request count as failed.
		if (checkHtml
				&& (null == buf ? 0 : buf.length) > 150) {
			int num = buf.length >> 1;
			for (int i = 0; i < num; ++i) {
				if (cancel) {
					mHttpclient.close();
					return false;
				}
				if (buf[i] == 0x3C) {
					if (buf[i + 1] == 0x68 && buf[i + 2] == 0x74
							&& buf[i + 3] == 0x6D) {
						html = true;
					} else if (buf[i + 1] == 0x48 && buf[i + 2] == 0x54
							&& buf[i + 3] == 0x4D) {
						html = true;
					}
				}
				if (html)
					break;
			}
		}
		if (html) {
			mHttpclient.close();
			return true;
		}
		analyseResults(buf);
		return false;
	}

	/**
	 * The English-locale RFC 1123 pattern parses day and month names whatever the device locale;
	 * an absent or unparsable header leaves serverLastModified unchanged.
	 */
	private void parseLastModified(HttpResponse response) {
		try {
			Header head = response.getFirstHeader(HEADER_LAST_MODIFIED);
			if (head != null) {
				String strHeader = head.getValue();
				if (strHeader != null) {
					SimpleDateFormat dateFormat = new SimpleDateFormat(
										PATTERN_RFC1123, Locale.US);
					serverLastModified = dateFormat.parse(strHeader)
															.getTime();
				}
			}
		} catch (ParseException e) {
		}
	}

	// Use udp connection
	private boolean linkThoughUdp() {
		// As with link, true means failure. With no UDP data nothing is sent and the run counts as
		// success. A null packet, a 5-second receive timeout or any exception counts as failure.
		byte[] sendData = getUdpData();
		try {
			if (null != sendData) {
				// DatagramPacket
				DatagramPacket send = getDatagramPacket(sendData);
				if (null == send)
					return true;
				// DatagramSocket
				DatagramSocket ds = new DatagramSocket();
				try {
					ds.setSoTimeout(NET_UDP_TIMEOUT);
					// send
					ds.send(send);
					// receive
					byte[] data = new byte[NET_UDP_MAXLENS];
					DatagramPacket dp = new DatagramPacket(data, data.length);
					// The whole 1024-byte buffer goes to analyzeUdpData whatever the reply length,
					// so the bytes past the reply stay zero.
					ds.receive(dp);
					// analyze
					analyzeUdpData(data);
				} finally {
					ds.close();
				}
			}
		} catch (Exception e) {
			return true;
		} catch (OutOfMemoryError me) {
			return true;
		}
		return false;
	}

	/**
	 * By default there is no packet, so UDP requests fail unless a subclass overrides this.
	 */
	protected DatagramPacket getDatagramPacket(byte[] sendData) {
		return null;
	}

	protected void analyzeUdpData(byte[] sendData) {
	}

	public static final boolean isContextNull() {
		return (sContext == null);
	}

	/** 注入登录连接的上下文 */
	public static final void setContext(Context context) {
		// Only the first non-null context is kept, as its application context; later calls change
		// nothing.
		if (context != null && sContext == null) {
			sContext = context.getApplicationContext();
		}
	}

	/** 产生输出数据 */
	protected byte[] getOutput() {
		return null;
	}

	/** 产生连接为udp的输出数据 */
	protected byte[] getUdpData() {
		return null;
	}

	/** 获得自定义请求参数 */
	protected String[][] getHeader() {
		return (String[][]) null;
	}

	/** 分析数据 */
	protected void analyseResults(byte[] results)
						throws UnsupportedEncodingException, JSONException {
		// Expects JSON with a numeric status: 0 or more yields {"T", msg}, a negative or
		// non-numeric value yields {"F"}. A missing status, or a missing msg when status is 0 or
		// more, throws JSONException, which run treats as failure.
		JSONObject js = new JSONObject(new String(results));
		String[] result = null;
		if(js != null){
			String status = js.getString("status");
			int s = -1;
			if(null != status){
				try{
					s = Integer.parseInt(status);
				}catch(Exception e){
				}
			}
			boolean fine = s >= 0;
			result = fine ? new String[] { "T", js.getString("msg") }
																: new String[] { "F" };
		}
		if (listener != null)
			listener.toUI(netCode, result);
	}

	/** 设置本地服务器资源的更新时间 */
	public final void setLocalLastModified(long locLastModified) {
		this.localLastModified = locLastModified;
	}

	/** 设置是否显示进度 */
	public final void showDeterminate(boolean showDeterminate) {
		this.showDeterminate = showDeterminate;
	}

	/**
	 * @param cancel
	 *            the cancel to set
	 */
	public final void cancelRunnable(boolean cancel) {
		// Read by link during the transfer; run clears it at start, so a cancel issued before the
		// run begins has no effect.
		this.cancel = cancel;
	}

	/** 设置是否校验下载内容为网页 */
	public final void checkHtml(boolean checkHtml) {
		this.checkHtml = checkHtml;
	}

	public final void checkLength(boolean check) {
		lengthOnly = check;
	}

	/** 连接并处理 */
	public final void run() {
		// Clears the result code, exception and cancel flag left by any earlier run of this
		// object.
		mException = null;
		mResultCode = -1;
		cancel = false;
		boolean failed = true;
		if (!isUdp) {
			try {
				if (needSleep) {
					Thread.sleep(511);
				}
				failed = link(strUrl);
			} catch (SocketTimeoutException e) {
				// A timeout gets exactly one more attempt after the client is closed. This catch
				// has to stay before the IOException one, since SocketTimeoutException is a
				// subclass of it.
				stopConnection();
				try {
					failed = link(strUrl);
				} catch (Exception ex) {
					mException = ex;
					stopConnection();
				}
			} catch (IOException e) {
				mException=e;
				stopConnection();
				// For REQ_DN_BIWORD an I/O error is reported as {"false"}, and the null failure
				// report below is skipped.
				if(netCode==REQ_DN_BIWORD){
					if(listener!=null)
						listener.toUI(netCode, new String[]{"false"});
					return ;
				}
			} catch (Exception e) {
				mException=e;
				stopConnection();
			} catch (OutOfMemoryError oom) {
				mException = oom;
				stopConnection();
			}
		} else {
			failed = linkThoughUdp();
		}

		// Failures other than that REQ_DN_BIWORD case reach the listener as a null result array.
		if (failed && listener != null) {
			listener.toUI(netCode, null);
		}

	}

	/**
	 * 停止连接
	 */
	public void stopConnection(){
		// Closes the client made by the last link call; does nothing before the first one.
		if(mHttpclient != null)
			mHttpclient.close();
	}


	/**
	 * @return the mException
	 */
	public final Throwable getException() {
		return mException;
	}
	
	/**
	 * @return the mResultCode
	 */
	public final int getResultCode() {
		return mResultCode;
	}
	/**
	 * Each call starts a new thread on this same object, so concurrent calls share its fields.
	 */
	public final void connect() {
		Thread thread = new Thread(this);
		thread.start();
	}

}
