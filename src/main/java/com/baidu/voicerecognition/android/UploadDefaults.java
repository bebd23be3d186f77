package com.baidu.voicerecognition.android;

/**
 * Defaults of VoiceRecognitionConfig and DataUploader. The speech server is not named in code: its
 * base URL is the system property "voicerecognition.server" (empty when unset), and
 * setSearchUrl/setInputUrl/setServerURL point a client or an uploader elsewhere. Product ids are
 * neutral; a server that needs others is given them through the config or setProductID.
 */
final class UploadDefaults {
    /**
     * Read once when the class loads; setting the property later changes none of these URLs.
     */
    static final String server = System.getProperty("voicerecognition.server", "");
    static final String defaultServerUrl = server + "/UploadDefaults/0";
    static final String searchUrl = server + "/UploadDefaults/1";
    static final String inputUrl = server + "/UploadDefaults/2";
    static final String serverUrl = server + "/UploadDefaults/3";
    /**
     * AuthStore asks this URL for its token.
     */
    static final String tokenUrl = server + "/UploadDefaults/4";
    static final int defaultResourceCode = 0;
    static final int chineseSearchPid = 0;
    static final int defaultSearchPid = 0;
    static final int defaultInputPid = 0;
    static final int productId = 0;
}
