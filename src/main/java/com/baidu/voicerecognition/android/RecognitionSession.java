/*
 * Drives one speech-recognition session. Audio given to postAudio becomes numbered messages on a
 * dedicated handler thread, where handlePostMessage gathers it in audioBuffer, cuts it into
 * DataChunks and starts at most three DataPosters at a time, queueing the rest. Message 2 reports
 * a post's status code in arg1. handlePostMessage maps that code to a listener event before
 * dispatching the next cached chunk. Server replies go through the parse methods, which share
 * per-sn index bookkeeping in checkResult and decide completion through shouldFinish. Results
 * collect in resultList, jsonResultList and a ResultCollection; stop queues a shutdown, and
 * finishSession dispatches one closing packet listing the sent sns.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.common.logging.Log;
import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecognitionSession {

    /**
     * Defaults to 8000, but the constructor overwrites it from config before initBuffer reads it.
     */
    int sampleRate;

    /**
     * Chunks handed to dispatchPacket whose message 2 has not yet been handled; handlePostMessage
     * keeps this at 3 or less by caching the extra chunks.
     */
    private int runningTaskCount;

    /**
     * Chunks waiting for a free slot, in arrival order; each message 2 takes at most one from the
     * front.
     */
    private LinkedList cachedDataList;

    /**
     * Packet counter for the current sessionId. 0 means no packet yet, which triggers addSession.
     * It restarts when an utterance ends outside continuous mode.
     */
    private int postIndex;

    String sessionId;

    /**
     * When above zero, startPosting resends using a negative index derived from this count.
     */
    int sendRetryCount;

    /**
     * Set once shouldFinish accepts a reply; later replies for the session then yield 10002.
     */
    private boolean finished;

    /**
     * Set by sendStop. Afterwards queueAudio and dispatchPacket do nothing, so messages already
     * queued send no further packets.
     */
    boolean stopped;

    /**
     * Plain result strings from the latest reply that carried items; each such reply clears and
     * refills it.
     */
    private ArrayList resultList;

    /**
     * Whole content objects kept as JSON text; unlike resultList, this list is only ever appended
     * to.
     */
    private ArrayList jsonResultList;

    public String corpusNo;

    /**
     * Set once a user-stop (message 4) packet has been prepared; shouldFinish and the status-0
     * branch of message 2 use it to recognise the last outstanding post.
     */
    private boolean lastDataBuffered;

    Context appContext;

    boolean isWifi;

    private boolean highPerformance;

    String deviceId;

    int frameSize;

    String token;

    VoiceRecognitionConfig config;

    int languageCode;

    private int vtln;

    private ResultCollection resultParser;

    /**
     * Maps each sn to its last accepted idx, stored as a string, so checkResult can tell in-order,
     * skipped and stale replies apart.
     */
    private Map snIndexMap;

    /**
     * Maps each sn to a map from idx string to error-code string, filled for failed replies that
     * arrived ahead of order.
     */
    private Map snErrorMap;

    private long startTime;

    private static EmptyPlaceholder sharedInstance = null;

    int audioType;

    /**
     * Owns the looper behind postHandler, so messages 0 to 5 are handled one at a time on this
     * thread; message 5 quits it.
     */
    private HandlerThread postThread;

    boolean reachedEnd;

    String currentSn;

    boolean autoFinish;

    /**
     * shouldFinish compares its size with emptySnList, and buildFinalJson lists its entries in the
     * closing JSON.
     */
    ArrayList sentSnList;

    /**
     * Distinct sns that delivered an error-free reply with idx 0 or -1; checkResult fills it.
     */
    ArrayList emptySnList;

    boolean enableVad;

    boolean continuousMode;

    /**
     * Set by parseOldResult and parseMultiResult; it makes a status-0 message 2 send event 65538
     * instead of 65539.
     */
    boolean serverEnded;

    String extraParam2;

    String extraParam1;

    String userAgentSuffix;

    /**
     * Receives every event from sendEvent. setHandler must be called before the first audio or
     * status message, since sendEvent dereferences this field.
     */
    protected Handler listenerHandler;

    private int recogMode;

    private ConnectManager connectManager;

    volatile long timestamp;

    /**
     * Guards finishSession so the closing packet is dispatched at most once.
     */
    private boolean endSent;

    String productId;

    String lmId;

    /**
     * Bound to postThread's looper. Its messages are 0 first audio, 1 ordinary audio, 2 post
     * status, 3 last audio of an utterance, 4 user stop and 5 shutdown.
     */
    Handler postHandler;

    /**
     * Holds audio between packets. The capacity set by initBuffer decides how often packets are
     * cut and also feeds the timeout in createHttpClient.
     */
    ByteBuffer audioBuffer;

    /**
     * Starts as config.text; finishSession replaces it with the closing JSON.
     */
    String endPayload;

    /**
     * Set by the first audio of an utterance; the client then owes its listener a speech end.
     */
    boolean speechStarted;

    /**
     * The index of the packet a DataPoster was last made for.
     */
    int lastPostedIndex;

    RecognitionSession(Context context, VoiceRecognitionConfig config) {
        this.sampleRate = 8000;
        this.runningTaskCount = 0;
        this.cachedDataList = new LinkedList();
        this.postIndex = 0;
        this.sendRetryCount = 0;
        this.finished = false;
        this.stopped = false;
        this.resultList = null;
        this.jsonResultList = null;
        this.corpusNo = "";
        this.lastDataBuffered = false;
        this.isWifi = false;
        this.highPerformance = false;
        this.vtln = -1;
        this.snIndexMap = new HashMap();
        this.snErrorMap = new HashMap();
        this.startTime = 0;
        this.reachedEnd = false;
        this.currentSn = "";
        this.autoFinish = false;
        this.sentSnList = new ArrayList();
        this.emptySnList = new ArrayList();
        this.enableVad = true;
        this.continuousMode = false;
        this.serverEnded = false;
        this.timestamp = 0L;
        this.endSent = false;
        this.connectManager = new ConnectManager(context);
        // The thread is started before its looper is fetched, because HandlerThread.getLooper
        // needs a running thread.
        this.postThread = new HandlerThread("PostDataSheduleThread");
        this.postThread.start();
        this.postHandler = new PostHandler(this, this.postThread.getLooper());
        this.appContext = context;
        // Each utterance gets a random UUID as its sn; handlePostMessage replaces it after each
        // last-audio message outside continuous mode.
        this.sessionId = this.generateSessionId();
        this.resultParser = new ResultCollection();
        this.deviceId = DeviceIdUtil.getDeviceId(context);
        this.resultList = new ArrayList();
        this.jsonResultList = new ArrayList();

        this.config = config;
        this.recogMode = this.config.speechMode;
        this.endPayload = this.config.text;
        this.token = this.config.statsTag;
        this.frameSize = this.config.getPropId();
        this.audioType = this.config.getResourceCode();
        this.languageCode = this.config.prop;
        if (this.config.statistics != null) {
            this.extraParam1 = this.config.statistics;
        }
        if (this.config.lightAppParam != null) {
            this.extraParam2 = this.config.lightAppParam;
        }
        this.autoFinish = this.config.lightAppEnabled;
        this.enableVad = this.config.punctuationEnabled;
        this.continuousMode = this.config.logEnabled;
        this.productId = this.config.getCurrentUrl();
        this.lmId = this.config.sessionTag;
        this.sampleRate = this.config.sampleRate;
        // The network type is read once here, so the suffix and later buffer and timeout choices
        // do not follow a network change.
        this.isWifi = Utility.isWifiConnected(context);
        this.userAgentSuffix = Utility.getPlatform();
        if (this.isWifi) {
            this.userAgentSuffix = this.userAgentSuffix + "&1";
        } else {
            this.userAgentSuffix = this.userAgentSuffix + "&3";
        }

        // initBuffer runs last because it reads isWifi, highPerformance and sampleRate, all set
        // above.
        this.highPerformance = isHighCpu();
        this.initBuffer();
    }

    /**
     * Parses a reply whose result object holds sn, idx, err_no and res_type. It returns 10002 if
     * the session already finished and the reply is for the current sessionId, 10001 if
     * checkResult rejects the reply, and 10000 once shouldFinish accepts it. Otherwise it returns
     * the server error, which a code stored in snErrorMap may replace. Accepted error-free content
     * refreshes resultList or is appended to jsonResultList.
     */
    int parseResult(String s, int defError) throws JSONException {
        JSONObject responseObj = new JSONObject(s);
        JSONObject resultObj = responseObj.getJSONObject("result");
        int error = resultObj.optInt("err_no");
        int resType = resultObj.optInt("res_type");
        this.parseCorpusNo(s);
        String message = resultObj.optString("error");
        boolean hasContent = responseObj.has("content");
        // A reply without idx takes the caller's default.
        int idx = resultObj.optInt("idx", defError);
        String sn = resultObj.optString("sn");
        currentSn = sn;
        if (finished && sn.equals(sessionId)) {
            return 10002;
        }
        boolean isNew = this.checkResult(sn, idx, hasContent, error);
        if (isNew) {
            if (error == 0 && hasContent) {
                JSONObject contentObj = responseObj.getJSONObject("content");
                resultList.clear();
                // Reads as (idx >= 0 and resType != 3) or audioType outside the 300s. With
                // audioType 304 and idx -2, the else branch keeps the whole content object as
                // JSON; with audioType 201, items are always read.
                if (idx >= 0 && resType != 3 || audioType / 100 != 3) {
                    JSONArray items = contentObj.optJSONArray("item");
                    int itemCount = items == null ? 0 : items.length();
                    for (int i = 0; i < itemCount; ++i) {
                        String item = items.getString(i);
                        resultList.add(item);
                    }
                } else {
                    String content = contentObj.toString();
                    jsonResultList.add(content);
                }
            }
            if (error != 0) {
                reportError(sn, "errorCode]", error);
            }
            // Checked even for failed replies, so a final res_type ends the session whatever
            // err_no says.
            if (shouldFinish(resType, idx)) {
                finished = true;
                return 10000;
            }
            // If a failed reply for idx + 1 was stored earlier, its code replaces a zero error
            // here.
            if (this.snErrorMap != null
                    && this.snErrorMap.get(sn) != null
                    && error == 0
                    && ((HashMap) (this.snErrorMap.get(sn)))
                            .containsKey(String.valueOf(Math.abs(idx + 1)))) {
                error = Integer
                        .parseInt((String) ((HashMap) (this.snErrorMap
                                .get(sn))).get(String.valueOf(idx + 1)));
            }
            return error;
        }
        return 10001;
    }

    /**
     * Builds a client whose timeouts, in milliseconds, grow with how much audio the packet may
     * carry. delayBase is 1 only on Wi-Fi with a fast CPU, and 3 otherwise. Positive-index packets
     * outside mode 1 use packetLen: 2000 bytes at base 3 gives 2000*3 + 6000 = 12000 ms to connect
     * and 24000 ms to read. Other packets use the chunk length plus capacity times base, for
     * example 500 + 2000*3 + 6000 = 12500.
     */
    ProxyHttpClient createHttpClient(DataChunk chunk, int packetLen) {
        ProxyHttpClient client = new ProxyHttpClient(this.appContext,
                this.connectManager);
        int delayBase = this.isWifi ? (this.highPerformance ? 1 : 3) : 3;

        int readTimeout;
        int connTimeout;
        // A dumpLevel other than -1 replaces the computed connect timeout; the read timeout is
        // still doubled from it.
        if (DebugConfig.dumpLevel != -1) {
            connTimeout = DebugConfig.dumpLevel;
        } else if (chunk.index > 0 && this.recogMode != 1) {
            connTimeout = packetLen * delayBase + 3000;
            connTimeout += 3000;
        } else {
            connTimeout = chunk.getLength() + this.audioBuffer.capacity()
                    * delayBase + 3000;
            connTimeout += 3000;
        }
        readTimeout = connTimeout * 2;

        HttpConnectionParams.setConnectionTimeout(client.getParams(),
                connTimeout);
        HttpConnectionParams.setSoTimeout(client.getParams(), readTimeout);
        return client;
    }

    /**
     * Starts one DataPoster per chunk unless stopped. A chunk with index -1 and no audio needs no
     * request unless audioType is 304. Such a chunk arises when an utterance's first packet is its
     * close and both buffer and frame were empty. For it, a status-0 message 2 is queued directly,
     * which frees the slot and runs the end-of-stream checks. finishSession sets 304 so its
     * closing chunk does get a DataPoster.
     */
    private void dispatchPacket(DataChunk chunk) {
        if (!this.stopped) {
            if (chunk.index == -1 && chunk.audioData == null
                    && this.audioType != 304) {
                this.postHandler
                        .obtainMessage(2, 0, chunk.index).sendToTarget();
            } else {
                DataPoster poster = new DataPoster(this, chunk);
                poster.start();
            }
        }
    }

    /**
     * Handles the older reply layout with no sn ordering checks. Items replace resultList. Without
     * items, the method appends nbest texts to the cleared list, passes cnresult to resultParser
     * and sets serverEnded. A json_res entry keyed by audioType replaces the list with one
     * combined JSON string. err_no is returned unchanged.
     */
    int parseOldResult(String json) throws JSONException {
        JSONObject responseObj = new JSONObject(json);
        JSONObject resultObj = responseObj.optJSONObject("result");
        int corpusNo = resultObj.optInt("corpus_no");
        int error = resultObj.optInt("err_no");
        int idx = resultObj.optInt("idx");
        int resType = resultObj.optInt("res_type");
        String sn = resultObj.optString("sn");
        JSONObject contentObj = responseObj.optJSONObject("content");
        if (contentObj != null) {
            resultList.clear();
            JSONArray itemArr = contentObj.optJSONArray("item");
            if (itemArr != null) {
                int count = itemArr.length();
                for (int i = 0; i < count; ++i) {
                    String resultItem = itemArr.getString(i);
                    this.resultList.add(resultItem);
                }
            } else {
                int sexInfo = 0;
                JSONObject speechRecogObj = contentObj
                        .optJSONObject("speech_recog");
                if (speechRecogObj != null) {
                    sexInfo = speechRecogObj.getInt("sex_info");
                }
                JSONArray nbestObj = contentObj.optJSONArray("nbest");
                if (nbestObj != null) {
                    int i = 0;
                    for (int count = nbestObj.length(); i < count; ++i) {
                        String txt = nbestObj.getString(i);
                        resultList.add(txt);
                    }
                }
                JSONArray cnresultObj = contentObj.optJSONArray("cnresult");
                if (cnresultObj != null) {
                    this.resultParser.handleSentences(sn, cnresultObj);
                }
                JSONObject jsonResObj = contentObj.optJSONObject("json_res");
                if (jsonResObj != null) {
                    String small = jsonResObj
                            .optString(String.valueOf(this.audioType));
                    if (small != null) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("item", nbestObj);
                        jsonObj.put("json_res", small);
                        String newItem = jsonObj.toString();
                        resultList.clear();
                        resultList.add(newItem);
                    }
                }
                this.serverEnded = true;
            }
        }
        return error;
    }

    /**
     * Applies the same finished and checkResult gates as parseResult. The whole reply then goes to
     * resultParser.handleObjectResult, whose code becomes the return value; a rejected reply
     * yields 10001.
     */
    final int parseResponseV2(String json, int idx)
            throws JSONException {
        JSONObject responseObj = new JSONObject(json);
        JSONObject resultObj = responseObj.getJSONObject("result");
        String sn = resultObj.getString("sn");
        currentSn = sn;
        int rec_idx = resultObj.getInt("idx");
        boolean hasContent = responseObj.has("content");
        this.parseCorpusNo(json);
        int error = responseObj.getJSONObject("result").optInt("err_no");
        if (finished && sn.equals(sessionId)) {
            return 10002;
        }
        boolean isNew = this.checkResult(sn, rec_idx, hasContent, error);
        if (isNew) {
            error = resultParser.handleObjectResult(sn, responseObj);
        } else {
            error = 10001;
        }
        if (error != 0) {
            reportError(sn, "errorCode]", error);
        }
        return error;
    }

    /**
     * Runs on postThread, which handles these messages one at a time in queue order.
     */
    void handlePostMessage(Message message) {
        int what = message.what;
        byte[] data = (byte[]) (byte[]) message.obj;
        switch (what) {
        case 0:
            // The first audio of an utterance drops leftover bytes; queueAudio queues this message
            // ahead of the same frame's data message.
            this.audioBuffer.clear();
            this.sendEvent(65537) ;
            break;
        case 1: {
            // Returns null while the frame is only buffered, so no packet is made until the buffer
            // flushes.
            byte[] newData = this.bufferAudio(data, false);
            if (newData != null) {
                // The first packet under a sessionId registers that id with resultParser.
                if (this.postIndex == 0) {
                    this.resultParser.addSession(this.sessionId);
                }
                ++this.postIndex;
                int index = this.postIndex;
                // At most three posts run at once. Later chunks wait in cachedDataList with their
                // index already fixed, so numbering stays consecutive.
                if (this.runningTaskCount < 3) {
                    this.runningTaskCount++;
                    DataChunk chunk = new DataChunk(newData, index,
                            this.sessionId);
                    this.dispatchPacket(chunk);
                } else {
                    DataChunk chunk = new DataChunk(newData, index,
                            this.sessionId);
                    this.cachedDataList.add(chunk);
                }
                break;
            }

            break;
        }
        case 2: {
            int statusCode = message.arg1;
            // 10001 (rejected by checkResult) and 10002 (after finish) produce no event, but the
            // slot below is still freed.
            if (statusCode != 10001 && statusCode != 10002) {
                if (statusCode != 0) {
                    // server status codes are mapped to listener events
                    int m;
                    switch (statusCode) {
                    case -3001:
                        m = 339969;
                        break;
                    case -3002:
                        m = 339970;
                        break;
                    case -3003:
                        m = 339971;
                        break;
                    case -3004:
                        // When config has no access token, this status also clears AuthStore.
                        m = 339972;
                        String apiKey = this.config.getAccessToken();
                        if (TextUtils.isEmpty(apiKey)) {
                            AuthStore authStore = AuthStore
                                    .getInstance(this.appContext);
                            authStore.clear();
                        }
                        break;
                    case -3005:
                        m = 339973;
                        break;
                    case -3006:
                        m = 339974;
                        break;
                    case -1001:
                        m = 262146;
                        break;
                    case -1002:
                        m = 262148;
                        break;
                    // 10000 comes from shouldFinish accepting a reply; reachedEnd records it.
                    case 10000:
                        this.reachedEnd = true;
                        m = 65538;
                        break;
                    default:
                        m = 262145;
                    }
                    // With autoFinish, the closing packet is dispatched before the listener is
                    // told.
                    if (this.autoFinish) {
                        this.finishSession();
                    }
                    this.sendEvent(m) ;
                } else {
                SpeechLogger
                        .logD(
                                "isLastDataBuffered:" + this.lastDataBuffered
                                        + "&mRunningPostDataTaskCount:"
                                        + runningTaskCount
                                        + "&mCachedDataList.size():"
                                        + cachedDataList.size());
                // Reads as (lastDataBuffered and this is the only post in flight and nothing is
                // cached) or serverEnded. runningTaskCount still counts this post, hence 1. If so,
                // 65538 is sent; otherwise 65539.
                if (this.lastDataBuffered && runningTaskCount == 1
                        && cachedDataList.size() == 0 || serverEnded) {
                    if (this.autoFinish) {
                        this.finishSession();
                    }
                    Log.e("DataPoster", "before finish  ====");
                    this.sendEvent(65538) ;
                } else {
                    this.sendEvent(65539);
                }
                }
            }
            // Every message 2 frees one slot, whatever its status, and refills it from the front
            // of the cache.
            --this.runningTaskCount;
            SpeechLogger.logD("mRunningPostDataTaskCount: "
                    + this.runningTaskCount);
            if (this.runningTaskCount < 3
                    && this.cachedDataList.size() > 0) {
                DataChunk chunk1 = (DataChunk) this.cachedDataList.removeFirst();
                ++this.runningTaskCount;
                this.dispatchPacket(chunk1);
            }
            break;
        }
        // 3 ends an utterance and 4 is a user stop; both flush the whole buffer together with the
        // frame.
        case 3:
        case 4: {
            if (this.postIndex == 0) {
                this.resultParser.addSession(this.sessionId);
            }
            DataChunk chunk = null;
            byte[] newData2 = this.bufferAudio(data, true);
            ++this.postIndex;
            int index = this.postIndex;
            // a negative index marks the final packet of the session
            if (this.continuousMode && what != 4) {
                index = this.postIndex;
            } else {
                index = -this.postIndex;
            }
            if (this.runningTaskCount < 3) {
                // In continuous mode an empty end-of-utterance packet is skipped and its number
                // given back, so the next packet reuses it.
                if (this.continuousMode && what == 3
                        && (newData2 == null || newData2.length == 0)) {
                    --this.postIndex;
                } else {
                    ++this.runningTaskCount;
                    chunk = new DataChunk(newData2, index,
                            this.sessionId);
                    this.dispatchPacket(chunk);
                }
            } else if (this.continuousMode && what == 3
                    && (newData2 == null || newData2.length == 0)) {
                --this.postIndex;
            } else {
                chunk = new DataChunk(newData2, index,
                        this.sessionId);
                this.cachedDataList.add(chunk);
            }
            // Outside continuous mode each utterance gets a fresh sessionId and numbering restarts
            // at 1; the final chunk has already captured the old id.
            if (what == 3) {
                if (!this.continuousMode) {
                    this.sessionId = this.generateSessionId();
                    this.postIndex = 0;
                }
            } else if (what == 4) {
                this.lastDataBuffered = true;
            }

            break;
        }
        case 5: {
            // Unsent chunks are dropped. HandlerThread.quit exists only from API level 5, so on
            // older systems the thread is not quit.
            this.cachedDataList.clear();
            if (Build.VERSION.SDK_INT >= 5) {
                this.postThread.quit();
            }

            break;
        }
        }
    }

    /**
     * Turns one frame into messages for postThread: message 0 first when isFirst, then exactly one
     * of 1, 4 or 3. A user stop wins over isLast, so with both true, 4 is queued. Both messages
     * share one queue, so 0 is handled first.
     */
    private void queueAudio(byte[] data, boolean isFirst, boolean isLast, boolean userStop) {
        if (!this.stopped) {
            if (isFirst) {
                this.speechStarted = true;
                this.postHandler
                        .obtainMessage(0, data).sendToTarget();
            }

            if (!userStop && !isLast) {
                this.postHandler
                        .obtainMessage(1, data).sendToTarget();
            } else if (userStop) {
                this.postHandler
                        .obtainMessage(4, data).sendToTarget();
            } else if (isLast) {
                this.postHandler
                        .obtainMessage(3, data).sendToTarget();
            }

        }
    }

    static void reportError(String sn, String errorMsg, int errorCode) {
    }

    /**
     * With forceOutput, it returns buffered bytes followed by newData and empties the buffer, or
     * null when both are empty; 300 buffered plus a 200-byte frame gives 500 bytes. Otherwise a
     * frame smaller than the free space is appended and null returned, unless the buffer flushes
     * as shown below. A frame that does not fit comes back joined to the buffered bytes, so
     * packets can exceed capacity: 1500 buffered plus 600 new at capacity 2000 gives 2100.
     */
    private byte[] bufferAudio(byte[] newData, boolean forceOutput) {
        Object dataBuffer = null;
        if (forceOutput) {
            int l = 0;
            l += this.audioBuffer.position();
            if (newData != null) {
                l += newData.length;
            }

            if (l > 0) {
                dataBuffer = new byte[l];
                int offset = 0;
                // Buffered bytes are copied first to keep the audio in order.
                if (this.audioBuffer.position() > 0) {
                    offset = this.audioBuffer.position();
                    this.audioBuffer.flip();
                    this.audioBuffer.get((byte[]) dataBuffer, 0, offset);
                    this.audioBuffer.clear();
                }

                if (newData != null) {
                    System.arraycopy(newData, 0, dataBuffer, offset, newData.length);
                }
            }
        } else {
            if (newData == null) {
                return (byte[]) dataBuffer;
            }

            int remain = this.audioBuffer.remaining();
            int l = newData.length;
            int newLen;
            byte[] newData2;
            if (this.recogMode == 1) {
                if (l < remain) {
                    this.audioBuffer.put(newData);
                    // With capacity 2000, on Wi-Fi once postIndex is at least 1, reaching 1000
                    // buffered bytes flushes them as a packet.
                    if (this.postIndex >= 1
                            && this.isWifi
                            && this.audioBuffer.position() >= this.audioBuffer
                                    .capacity() / 2) {
                        dataBuffer = new byte[this.audioBuffer.position()];
                        this.audioBuffer.flip();
                        this.audioBuffer.get((byte[]) dataBuffer);
                        this.audioBuffer.clear();
                    }
                } else {
                    newLen = this.audioBuffer.position() + l;
                    newData2 = new byte[newLen];
                    ByteBuffer dataBuffer2 = ByteBuffer.allocate(newLen);
                    this.audioBuffer.flip();
                    dataBuffer2.put(this.audioBuffer);
                    dataBuffer2.put(newData);
                    dataBuffer2.flip();
                    dataBuffer2.get(newData2);
                    dataBuffer = newData2;
                    this.audioBuffer.clear();
                }
            } else if (this.recogMode == 0) {
                if (l < remain) {
                    this.audioBuffer.put(newData);
                    if (this.postIndex >= 1
                            && this.isWifi
                            && this.audioBuffer.position() >= this.audioBuffer
                                    .capacity() / 2) {
                        dataBuffer = new byte[this.audioBuffer.position()];
                        this.audioBuffer.flip();
                        this.audioBuffer.get((byte[])dataBuffer);
                        this.audioBuffer.clear();
                    }
                } else {
                    newLen = this.audioBuffer.position() + l;
                    newData2 = new byte[newLen];
                    ByteBuffer dataBuffer2 = ByteBuffer.allocate(newLen);
                    this.audioBuffer.flip();
                    dataBuffer2.put(this.audioBuffer);
                    dataBuffer2.put(newData);
                    dataBuffer2.flip();
                    dataBuffer2.get(newData2);
                    dataBuffer = newData2;
                    this.audioBuffer.clear();
                }
            }
        }

        return (byte[]) dataBuffer;
    }

    /**
     * Picks the buffer capacity in bytes, and with it the packet size. It is 1000 on Wi-Fi with a
     * fast CPU at rates other than 16000, 4000 at 16000 without that combination, and 2000
     * otherwise. A logLevel other than -1 sets the size directly.
     */
    private void initBuffer() {
        int bufferSize;
        if (DebugConfig.logLevel == -1) {
            bufferSize = 2000;
            if (this.isWifi && this.highPerformance) {
                if (this.sampleRate != 16000) {
                    bufferSize = 1000;
                }
            } else if (this.sampleRate == 16000) {
                bufferSize = 4000;
            }
            this.audioBuffer = ByteBuffer.allocate(bufferSize);
        } else {
            this.audioBuffer = ByteBuffer.allocate(DebugConfig.logLevel);
        }
    }

    /**
     * Accepts two layouts. Without idxs, one result is read, and items refresh resultList before
     * checkResult is consulted; a rejected reply yields 10001. With idxs, a batch for one sn sets
     * serverEnded. The first entry's idx, err_no and res_type drive checkResult and shouldFinish,
     * while handleArrayResult reads the whole array. In both layouts a finished session returns
     * 10002 for any sn.
     */
    final int parseMultiResult(String json, int compSn) throws JSONException {
        JSONObject jsonObj = new JSONObject(json);
        JSONObject resultObj;
        String sn;
        // Stays 10001 when the batch's first entry is rejected by checkResult.
        int error = 10001;
        if (!jsonObj.has("idxs")) {
            resultObj = jsonObj.getJSONObject("result");
            sn = resultObj.getString("sn");
            currentSn = sn;
            int rec_idx = resultObj.getInt("idx");
            error = resultObj.getInt("err_no");
            this.parseCorpusNo(json);
            boolean hasContent = jsonObj.has("content");
            if (finished) {
                return 10002;
            }
            if (hasContent) {
                JSONObject content = jsonObj
                        .optJSONObject("content");
                JSONArray items = content.optJSONArray("item");
                if (items != null) {
                    resultList.clear();
                    int i = 0;
                    for (int count = items.length(); i < count; ++i) {
                        String item = items.getString(i);
                        resultList.add(item);
                    }
                }
            }
            if (!this.checkResult(sn, rec_idx, hasContent, error)) {
                error = 10001;
            }
        } else {
            this.serverEnded = true;
            this.vtln = jsonObj.optInt("vtln", -1);
            sn = jsonObj.getString("sn");
            currentSn = sn;
            JSONArray idxArr = jsonObj.getJSONArray("idxs");
            resultObj = idxArr.getJSONObject(0);
            JSONObject resultInfo = resultObj.getJSONObject("result");
            int rec_idx = resultInfo.getInt("idx");
            int err_no = resultInfo.getInt("err_no");
            this.parseCorpusNo(json);
            int res_type = resultInfo.getInt("res_type");
            boolean hasContent = resultObj.has("content");
            if (finished) {
                return 10002;
            }

            if (this.checkResult(sn, rec_idx, hasContent, err_no)) {
                error = resultParser.handleArrayResult(sn, idxArr);
            }
            if (this.shouldFinish(res_type, rec_idx)) {
                this.finished = true;
                return 10000;
            }

            if (this.snErrorMap != null
                    && this.snErrorMap.get(sn) != null
                    && error == 0
                    && ((HashMap) (this.snErrorMap.get(sn)))
                            .containsKey(String.valueOf(Math.abs(rec_idx + 1)))) {
                error = Integer
                        .parseInt((String) ((HashMap) (this.snErrorMap
                                .get(sn))).get(String.valueOf(rec_idx + 1)));
            }

        }

        if (error != 0) {
            reportError(sn, "errorCode]", error);
        }

        return error;
    }

    /**
     * Repeated calls do nothing. The flag takes effect at once on the caller's thread, while the
     * queue cleanup waits behind earlier messages.
     */
    private void sendStop() {
        if (!this.stopped) {
            this.stopped = true;
            this.postHandler.obtainMessage(5).sendToTarget();
        }
    }

    /**
     * A threshold on the reported maximum CPU frequency; on Wi-Fi, a true result shortens timeouts
     * and buffers.
     */
    private static boolean isHighCpu() {
        long freq = Utility.getMaxCpuFreq();
        return freq > 800000L;
    }

    public String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Each event carries this session as its obj.
     */
    protected void sendEvent(int messageId) {
        this.listenerHandler.obtainMessage(messageId, this).sendToTarget();
    }

    void setHandler(Handler iHandler) {
        this.listenerHandler = iHandler;
    }

    /**
     * Scans the raw text rather than parsed JSON. The value starts 11 characters after the key
     * begins, past corpus_no, its closing quote and the colon, and runs to the next comma:
     * "corpus_no":123, gives 123. Without the key or a later comma, corpusNo becomes empty.
     */
    public void parseCorpusNo(String s) {
        String no = "";
        int pos;
        if ((pos = s.indexOf("corpus_no" + '"' + ":")) != -1) {
            String temp = s.substring(pos);
            int pos2;
            if ((pos2 = temp.indexOf(',')) != -1) {
                no = temp.substring(11, pos2);
            }
        }

        this.corpusNo = no;
    }

    public void postAudio(byte[] data, boolean isFirst, boolean isLast, boolean userStop) {
        this.queueAudio(data, isFirst, isLast, userStop);
    }

    /**
     * Tracks the last accepted idx per sn and judges a reply by diff = |idx| - last - 1; an unseen
     * sn counts last as 0. A negative diff marks a stale or repeated reply, which is rejected:
     * last 3 and idx 2 give -1. Diff 0 (in order, as with idx -4 after 3) and diff above 0
     * (skipped ahead) are accepted, and last is stored when error-free. A failed skip is rejected
     * and its error kept. idx 0 and -1 are always accepted.
     */
    public boolean checkResult(String sn, int idx, boolean hasContent, int error) {
        boolean result = true;
        int lastIdx;
        if (this.snIndexMap.get(sn) == null) {
            this.snIndexMap.put(sn, String.valueOf(idx));
            lastIdx = 0;
        } else {
            lastIdx = Integer.parseInt((String) this.snIndexMap.get(sn));
        }

        int diff = Math.abs(idx) - lastIdx - 1;
        if (idx != 0 && idx != -1) {
            if (diff < 0) {
                result = false;
            } else if (diff == 0) {
                if (error == 0) {
                    this.snIndexMap.remove(sn);
                    this.snIndexMap.put(sn, String.valueOf(idx));
                    result = true;
                } else {
                    result = true;
                }
            } else if (diff > 0) {
                if (error == 0) {
                    this.snIndexMap.remove(sn);
                    this.snIndexMap.put(sn, String.valueOf(idx));
                    result = true;
                } else if (error != 0) {
                    if (this.snErrorMap.get(sn) == null) {
                        HashMap errorMap = new HashMap();
                        errorMap.put(String.valueOf(idx), String.valueOf(error));
                        this.snErrorMap.put(sn, errorMap);
                        result = false;
                    } else {
                        ((HashMap) (this.snErrorMap.get(sn))).put(
                                String.valueOf(idx), String.valueOf(error));
                        result = false;
                    }
                }
            }
        } else {
            if (error == 0) {
                if (this.emptySnList == null) {
                    this.emptySnList = new ArrayList();
                }

                if (!this.emptySnList.contains(sn)) {
                    this.emptySnList.add(sn);
                    result = true;
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Decides whether a reply ends the session. Mode 0 ends on res_type 3 or 5, or on a negative
     * idx once lastDataBuffered is set and sentSnList and emptySnList are the same size. Mode 1
     * ends on type 5, on type 3 with a positive idx, or on that same negative-idx condition. Other
     * modes never end here.
     */
    boolean shouldFinish(int type, int idx) {
        boolean result = false;
        if (this.recogMode == 0) {
            if (type != 3 && type != 5 && (idx >= 0 || this.sentSnList.size() != this.emptySnList.size() || !this.lastDataBuffered)) {
                result = false;
            } else {
                result = true;
            }
        } else if (this.recogMode == 1
                && (type == 5 || type == 3 && idx > 0 || idx < 0
                        && this.sentSnList.size() == this.emptySnList.size() && this.lastDataBuffered)) {
            result = true;
        }

        return result;
    }

    public void stop() {
        this.sendStop();
    }

    /**
     * With pending retries, it drops cached chunks and resends on a new thread with index
     * -(sendRetryCount + 1); a count of 2 gives -3. Otherwise autoFinish runs a finish task, and
     * with neither, nothing happens.
     */
    public void startPosting() {
        if (this.sendRetryCount > 0) {
            int nextIndex = 0 - (this.sendRetryCount + 1);
            this.cachedDataList.clear();
            RecognizerPostTask task = new RecognizerPostTask(
                    this, nextIndex);
            Thread t = new Thread(task);
            t.setName("PostDataThread");
            t.start();
        } else if (this.autoFinish) {
            RecognizerFinishTask task = new RecognizerFinishTask(this);
            Thread t = new Thread(task);
            t.setName("PostDataThread");
            t.start();
        }

    }

    public String getCorpusNo() {
        return corpusNo;
    }

    /**
     * Builds the closing payload: sq_uid from extraParam2 and sq_snlist with each sn from
     * sentSnList in order. org.json removes a key put with a null value, so a null extraParam2
     * leaves sq_uid out.
     */
    String buildFinalJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("sq_uid", this.extraParam2);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JSONArray arr = new JSONArray();
        int size = this.sentSnList.size();

        for (int i = 0; i < size; ++i) {
            String s = (String) this.sentSnList.get(i);
            arr.put(s);
        }

        try {
            json.put("sq_snlist", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Synchronized and guarded by endSent, so concurrent callers dispatch a single closing packet.
     * Setting audioType to 304 first stops dispatchPacket from short-circuiting the null-audio,
     * index -1 chunk, which carries a fresh sn. After stop, nothing is sent, but endSent is still
     * set.
     */
    synchronized void finishSession() {
        if (!this.endSent) {
            this.audioType = 304;
            this.endPayload = this.buildFinalJson();
            String sn = this.generateSessionId();
            DataChunk chunk = new DataChunk(
                    (byte[]) null, -1, sn);
            this.dispatchPacket(chunk);
            this.endSent = true;
        }
    }

    /**
     * Copies into a new list with the JSON contents first, then the plain items; the label is
     * corpusNo as text.
     */
    public ResultHolder getResult() {
        ResultHolder holder = new ResultHolder();
        ArrayList items;
        items = new ArrayList(this.jsonResultList);
        items.addAll(this.resultList);
        holder.items = items;
        String label = "" + this.corpusNo;
        holder.label = label;
        return holder;
    }

    /**
     * Mode 0 has no parsed candidates and returns null; isOffline reports that same mode.
     */
    public List getParsedResults() {
        return this.recogMode == 0 ? null : this.resultParser
                .getAllCandidates();
    }

    public boolean isOffline() {
        return this.recogMode == 0;
    }
}
