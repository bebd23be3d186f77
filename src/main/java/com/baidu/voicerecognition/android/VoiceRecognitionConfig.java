/*
 * Holds the caller's recognition settings and derives from them the server resource code, prop id
 * and upload URL. The constructor fills in defaults and then calls setSampleRate and
 * setSpeechMode, so the effective defaults are single-sentence mode and 16 kHz when Utility
 * reports support, 8 kHz otherwise. Speech mode drives resourceTypeBase, the choice between search
 * and input URLs and the language table in getPropId, and setProp rewrites speech mode.
 * getResourceCode resolves resourceType lazily from resourceTypeBase and nluEnabled on its first
 * call and keeps the result.
 */
package com.baidu.voicerecognition.android;

import android.media.AudioRecord;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class VoiceRecognitionConfig implements NoProGuard {

	
	public static final int RESOURCE_TYPE_NONE = 0;					// 用在short output mode
	public static final int RESOURCE_TYPE_NLU = 1;						// 用在search mode, 只要nlu
	public static final int RESOURCE_TYPE_WISE = 2;					// 用在search mode, 只要wise
	public static final int RESOURCE_TYPE_WISE_NLU = 3;				// 用在search mode, wise和nlu都要
	public static final int RESOURCE_TYPE_POST = 4;		    // 用在input mode 或者understanding mode
	public static final int RESOURCE_TYPE_AUDIO_DA = 8;				// 用在audio dialog
	private static final String TAG = VoiceRecognitionConfig.class
			.getSimpleName();

	public static final int PROP_MAP = 1; // 地图
	public static final int PROP_MUSIC = 10001; // 音乐
	public static final int PROP_VIDEO = 10002; // 视频
	public static final int PROP_APP = 10003; // 应用程序
	public static final int PROP_WEB = 10004; // 网页
	public static final int PROP_SEARCH = 10005; // 搜索
	public static final int PROP_SHOPPING = 10006; // 购物
	public static final int PROP_HEALTH = 10007; // 健康医疗
	public static final int PROP_PHONE = 10008; // 呼叫
	public static final int PROP_INPUT = 20000; // 语音输入法

	public static final String LANGUAGE_CHINESE = "cmn-Hans-CN"; // 普通话
	public static final String LANGUAGE_ENGLISH = "en-GB"; // 英语
	public static final String LANGUAGE_CANTONESE = "yue-Hans-CN"; // 广东话

	/**
	 * 模式 单一线上模式：每句话自动断句
	 * 多句线上模式：连续识别
	 */
	public static final int SPEECHMODE_SINGLE_SENTENCE = 0; // 单一线上模式
	public static final int SPEECHMODE_MULTIPLE_SENTENCE = 1; // 多句线上模式

	/**
	 * 采样率 只能是16k或者8k
	 */
	public static final int SAMPLE_RATE_8K = 8000;
	public static final int SAMPLE_RATE_16K = 16000;

	/**
	 * Any non-empty text switches the NLU, WISE and WISE_NLU resource codes; it is set by setText
	 * and by setParam with key txt.
	 */
	String text;
	// 超时
	int timeout;
	// 上传的Url
	String asrUrl;
	private String inputUrl;
	private String searchUrl;
	// 采样率
	int sampleRate;
	String sessionTag;

	// 是否启动语音的已准备文件
	boolean beginSoundEnabled;
	// 是否启动正常识别结束的语音
	boolean endSoundEnabled;
	// 是否在有语音输入的时，启动能量波监听
	boolean voicePowerEnabled;
	// 是否使用默认的音频源
	boolean useDefaultAudioSource;
	// 是否使用手机蓝牙耳机上传数据
	private boolean useBluetooth;
	// 提示音资源 (已准备，结束识别)
	int beginSoundEffectId;
	int endSoundEffectId;
	//语义解析
	boolean nluEnabled;
	// 语种
	String language;
	// lightApp参数
	String lightAppParam;
	boolean lightAppEnabled;
	// 是否要标点
	boolean punctuationEnabled;
	// 统计请求
	String statistics;
	AudioRecord mockRecord;
	// 是否打印日志
	boolean logEnabled;
	boolean debugEnabled;
	String exportDirectoryName;
	String statsTag;
	// 是否要添加联系人数据
	boolean contactsEnabled;
	// 用户登录后，返回的token
	private String accessToken;
	// 识别模式
	int speechMode;
	// 使用placepicker时，支持的场景
	int prop;
	/**
	 * Static, so one mock file name is shared by every config instance and persists across them.
	 */
	private static String mockFileName = "";
	private int propValue;
	// 资源码
	int resourceCode;
	// 资源类型
	int resourceType;
	/**
	 * Fallback resource type used while resourceType is unset; setSpeechMode and setProp rewrite
	 * it.
	 */
	int resourceTypeBase;
	// 用于population logging
	HashMap params;
	// 允许传递的参数
	ArrayList allowedParams;
	// 允许客户自己控制prop
	int overrideProp;

	public VoiceRecognitionConfig() {
		this(-1);
	}

	/**
	 * @param overrideProp
	 *            如果为-1，则使用sdk自带的prop，不为-1，则使用自定义prop,
	 *            这个param主要是方便客户自己开识别服务 建议程序不要设定此变量，默认用-1即可
	 */
	public VoiceRecognitionConfig(int overrideProp) {
		asrUrl = UploadDefaults.defaultServerUrl;
		text = "";
		timeout = 10000;
		inputUrl = UploadDefaults.inputUrl;
		searchUrl = UploadDefaults.searchUrl;
		// These sample-rate and speech-mode values are replaced by the setter calls at the end of
		// the constructor.
		sampleRate = 8000; // 默认采样率 8K
		speechMode = SPEECHMODE_MULTIPLE_SENTENCE;
		propValue = -1;

		beginSoundEnabled = false;
		endSoundEnabled = false;
		voicePowerEnabled = true;
		useDefaultAudioSource = true;
		useBluetooth = false;
		nluEnabled = false;
		language = LANGUAGE_CHINESE;
		lightAppEnabled = false;
		punctuationEnabled = true;
		logEnabled = true;
		debugEnabled = false;
		contactsEnabled = false;

		resourceCode = UploadDefaults.defaultResourceCode;
		// 初始值与timeout相同，表示尚未设置资源类型
		resourceType = timeout;
		resourceTypeBase = timeout;
		params = new HashMap();
		allowedParams = new ArrayList();
		this.overrideProp = overrideProp;
		setSampleRate(Utility.supportsHighSampleRate() ? SAMPLE_RATE_16K : SAMPLE_RATE_8K);
		setSpeechMode(SPEECHMODE_SINGLE_SENTENCE);
		initAllowedParams();
	}

	/**
	 * Only these keys pass the check in the two-argument setParam.
	 */
	private void initAllowedParams() {
		allowedParams.add("pam");
		allowedParams.add("txt");
		allowedParams.add("stc");
	}

	/**
	 * Once resolved, resourceType is written back, so later calls to setSpeechMode, setProp or
	 * enableNLU no longer change it. For example, in default single-sentence mode with NLU off the
	 * result is NONE, giving code 1; with enableNLU and text "abc" it is WISE_NLU, giving 304.
	 */
	int getResourceCode() {
		if (resourceType == timeout) {
			resourceType = resourceTypeBase;
			if (nluEnabled) {
				resourceType = RESOURCE_TYPE_WISE_NLU;
			}
		}
		switch (resourceType) {
		case RESOURCE_TYPE_NONE:
			resourceCode = 1;
			break;
		case RESOURCE_TYPE_NLU:
			resourceCode = 303;
			if (text != null && text.length() > 0)
				resourceCode = 304;
			break;
		case RESOURCE_TYPE_WISE:
			resourceCode = 300;
			if (text != null && text.length() > 0)
				resourceCode = 301;
			break;
		case RESOURCE_TYPE_WISE_NLU:
			resourceCode = 305;
			if (text != null && text.length() > 0)
				resourceCode = 304;
			break;
		case RESOURCE_TYPE_POST:
			resourceCode = 101;
			break;
		case RESOURCE_TYPE_AUDIO_DA:
			resourceCode = 302;
			break;
		// Any other type, such as 5, falls back to 101, the same code as POST.
		default:
			resourceCode = 101;
			break;
		}
		return resourceCode;
	}

	/**
	 * Only single-sentence mode uses searchUrl; every other mode value, not just
	 * multiple-sentence, gets inputUrl.
	 */
	String getCurrentUrl() {
		String url = (speechMode == SPEECHMODE_SINGLE_SENTENCE) ? searchUrl
				: inputUrl;
		return url;
	}

	/**
	 * Cuts the name at its last ".bv" and stores the result back into the shared field; for
	 * example, "rec.bv" becomes "rec". A name starting with ".bv" is left as is, since the index
	 * must be above 0.
	 */
	public static String getFileName() {
		if (VoiceRecognitionConfig.mockFileName != null
				&& VoiceRecognitionConfig.mockFileName.lastIndexOf(".bv") > 0)
			VoiceRecognitionConfig.mockFileName = VoiceRecognitionConfig.mockFileName
					.substring(0, VoiceRecognitionConfig.mockFileName
							.lastIndexOf(".bv"));
		return VoiceRecognitionConfig.mockFileName;
	}

	boolean isUseBluetooth() {
		return useBluetooth;
	}

	/**
	 * 主要是用来禁用播放已准备提示音的方法
	 */
	public void disableBeginSoundEffect() {
		beginSoundEnabled = false;
		beginSoundEffectId = 0;
	}

	/**
	 * 主要是用来禁用播放结束拾音提示音的方法
	 */
	public void disableEndSoundEffect() {
		endSoundEnabled = false;
		endSoundEffectId = 0;
	}

	/**
	 * 关闭标点
	 */
	public void disablePunctuation() {
		punctuationEnabled = false;
	}

	String getAccessToken() {
		return accessToken;
	}

	/**
	 * Picks a prop id by speech mode and then language; for example, Cantonese in
	 * multiple-sentence mode gives 1637. Modes other than 0 and 1 return -1.
	 */
	int getPropId() {
		int propId = -1;
		if (overrideProp == -1) {
			switch (speechMode) {
			case SPEECHMODE_SINGLE_SENTENCE:
				if (language.equals(LANGUAGE_CHINESE)) {
					propId = UploadDefaults.chineseSearchPid;
				} else if (language.equals(LANGUAGE_CANTONESE)) {
					propId = 1636;
				} else if (language.equals(LANGUAGE_ENGLISH)) {
					propId = 1736;
				} else {
					propId = UploadDefaults.defaultSearchPid;
				}
				break;
			case SPEECHMODE_MULTIPLE_SENTENCE:
				if (language.equals(LANGUAGE_CHINESE)) {
					propId = UploadDefaults.defaultInputPid;
				} else if (language.equals(LANGUAGE_CANTONESE)) {
					propId = 1637;
				} else if (language.equals(LANGUAGE_ENGLISH)) {
					propId = 1737;
				} else {
					propId = UploadDefaults.defaultInputPid;
				}
				break;

			default:
				break;
			}
		} else {
			propId = overrideProp;
		}

		return propId;
	}

	public void enableBeginSoundEffect(int soundId) {
		beginSoundEnabled = true;
		beginSoundEffectId = soundId;
	}

	/**
	 * 上传联系人数据
	 */
	public void enableContacts() {
		contactsEnabled = true;
	}

	public void enableEndSoundEffect(int soundId) {
		endSoundEnabled = true;
		endSoundEffectId = soundId;
	}

	/**
	 * 开启语义解析
	 */
	public void enableNLU() {
		nluEnabled = true;
	}

	public void enableVoicePower(boolean enabled) {
		voicePowerEnabled = enabled;
	}

	public String getExportDirectroyName() {
		return exportDirectoryName;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	/**
	 * 设置访问token，不设置时自动获取
	 * 
	 * @param accessToken
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setInputUrl(String url) {
		inputUrl = url;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * 设置lightApp参数
	 * 
	 * @param contentJson
	 */
	public void setLightAppParam(String contentJson) {
		lightAppParam = contentJson;
		lightAppEnabled = true;
	}

	/**
	 * Only a MockPcmRecord updates the shared file name; any other record leaves the previous name
	 * in place.
	 */
	public void setMockRecord(AudioRecord mockRecord) {
		this.mockRecord = mockRecord;
		if (this.mockRecord instanceof MockPcmRecord)
			VoiceRecognitionConfig.mockFileName = ((MockPcmRecord) this.mockRecord)
					.getFileName();
	}

	/**
	 * 用于 population logging
	 * 
	 * @param pam
	 */
	public void setParam(String pam) {
		// Writes pam directly without going through the allowed-key check.
		params.put("pam", pam);
	}

	/**
	 * 用于 population logging
	 * 
	 * @param key
	 *            allowed keys: txt, pam, stc
	 * @param value
	 */
	public void setParam(String key, String value) {
		// A disallowed key is logged and dropped, but the txt check below still runs, and setting
		// txt also changes text and thus the resource code.
		if (allowedParams.contains(key)) {
			params.put(key, value);
		} else {
			Log.e("ParamError", "Invalid param!!");
		}
		if (key.equals("txt")) {
			text = value;
		}

	}

	/**
	 * @param prop
	 *            <br/>
	 *            PROP_INPUT使用多句线上模式，其他使用单一线上模式
	 */
	public void setProp(int prop) {
		// PROP_INPUT selects multiple-sentence mode with the POST base; any other value selects
		// single-sentence mode with the NONE base.
		this.prop = prop;
		if (prop == PROP_INPUT) {
			speechMode = SPEECHMODE_MULTIPLE_SENTENCE;
			resourceTypeBase = RESOURCE_TYPE_POST;
		} else {
			speechMode = SPEECHMODE_SINGLE_SENTENCE;
			resourceTypeBase = RESOURCE_TYPE_NONE;
		}
	}

	/**
	 * 设置资源类型
	 * 
	 * @param resourceType
	 */
	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public void setSampleRate(int rate) {
		// Any rate other than 8000 or 16000 throws and leaves the previous rate unchanged.
		if (rate != SAMPLE_RATE_8K && rate != SAMPLE_RATE_16K) {
			throw new IllegalArgumentException(
					"the sample rate can only be set to 8000 or 16000");
		}
		sampleRate = rate;
	}

	public void setSearchUrl(String url) {
		searchUrl = url;
	}

	public void setSpeechMode(int mode) {
		// Mode values other than 0 and 1 are stored but leave resourceTypeBase as it was.
		speechMode = mode;
		if (speechMode == SPEECHMODE_SINGLE_SENTENCE) {
			resourceTypeBase = RESOURCE_TYPE_NONE;
		} else if (speechMode == SPEECHMODE_MULTIPLE_SENTENCE) {
			resourceTypeBase = RESOURCE_TYPE_POST;
		}
	}

	/**
	 * @param content
	 *            统计数据
	 */
	public void setStatistics(String content) {
		statistics = content;
	}

	/**
	 * 用于人工识别后得到的文字
	 * 
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * 通过本函数来取消或者启动使用蓝牙耳机上传数据
	 * 
	 * @param bln
	 */
	public void setUseBlueTooth(boolean bln) {
		this.useBluetooth = bln;
	}

	/**
	 * 是否使用默认的音频源
	 * 
	 * @param bln
	 */
	public void setUseDefaultAudioSource(boolean bln) {
		this.useDefaultAudioSource = bln;
	}

}
