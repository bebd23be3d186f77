/*
 * Uploads one DataChunk to the recognition server as a multipart POST, whose body is a
 * gzip-compressed JSON parameter block followed by the raw audio, and hands the response to the
 * session's parser. start runs postPacket on a new thread; postPacket builds the body, sends it,
 * and sends message 2 to the session's postHandler, carrying the result code and chunk index, at
 * most once, guarded by finished. In continuous mode each send also schedules a RetryTimerTask
 * that calls postPacket again later, so several sends of one chunk can overlap. tryCount,
 * serverConfirmed and noRetry are shared by those sends and decide which of them reports.
 */
package com.baidu.voicerecognition.android;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.common.net.ProxyHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DataPoster {
  final RecognitionSession recognizer;
  private DataChunk packet;
  /**
   * Failure code from a send that chose not to report (the server errno or -1001 for network
   * errors), written from several post threads.
   */
  private volatile int lastErrorCode;
  private volatile boolean serverConfirmed;
  private volatile boolean noRetry;
  private int tryCount; // 代表初试1次+重试2次
  /**
   * Created only in continuous mode; every use below sits behind a continuousMode check because it
   * is null otherwise.
   */
  private Timer retryTimer;
  private volatile boolean finished;

  public DataPoster(RecognitionSession rec, DataChunk packet) {
    recognizer = rec;
    tryCount = 0;
    serverConfirmed = false;
    noRetry = false;
    lastErrorCode = 0;
    finished = false;
    this.packet = packet;
    // Marks this index as the session's last posted one as soon as the poster is built, before any
    // network traffic.
    rec.lastPostedIndex = packet.index;

    if (rec.continuousMode) {
      retryTimer = new Timer("PostDataRetryTimer");
    }
  }

  /**
   * Returns the code postPacket should report, or -1 when this send must report nothing.
   */
  private int sendRequest(ByteArrayEntity postEntity) {
    String apiUrl = recognizer.productId;
    int index = packet.index;

    ProxyHttpClient httpClient = recognizer
        .createHttpClient(packet, (int) postEntity.getContentLength());

    HttpPost httpPost = new HttpPost(apiUrl);
    httpPost.setEntity(postEntity);

    int errorCode = 0;

    int failedReason = -1;
    try {

      HttpResponse response = null;
      long postStartTime = 0;

      // A retry is armed before the blocking request. The delay is 1500 ms while no round trip has
      // been measured, else 500 ms past the slowest one measured; for example, a 900 ms maximum
      // gives 1400 ms.
      if (recognizer.continuousMode && tryCount < 3) {
        postStartTime = System.currentTimeMillis();
        long retryTime = 0L;
        if (recognizer.timestamp == 0L) {
          retryTime = 1500;
        } else {
          retryTime = 500L + recognizer.timestamp;
        }
        SpeechLogger.logD("retryTime: " + retryTime);
        try {
          retryTimer.schedule(new RetryTimerTask(this),
              retryTime);
        } catch (IllegalStateException e) {
          SpeechLogger.logE("mRetryTimer canceled! sn: " + packet.sessionId + ", idx: "
              + packet.index);
        }
      }

      response = httpClient.execute(httpPost);
      int status = response.getStatusLine().getStatusCode();

      // A non-200 status is counted and returned as the result directly, bypassing shouldRetry and
      // leaving any armed retry in place.
      if (status != 200) {
        tryCount++;
        errorCode = status;
        RecognitionSession.reportError(packet.sessionId, "statusCode]", status);
        return status;
      }

      String resEntity = EntityUtils.toString(response.getEntity(), "utf-8");

      if (recognizer.continuousMode) {
        int preErrorCode = ErrorCodeParser.parseErrNo(resEntity);
        if (preErrorCode == 0) { // success
          long ts = System.currentTimeMillis() - postStartTime;
          // postStartTime is non-zero only when a retry was armed, so only those sends can raise
          // the stored maximum round-trip time.
          if (postStartTime != 0 && ts > recognizer.timestamp) {
            recognizer.timestamp = ts;
          }
        }
        if (preErrorCode == -3010) { // stop
          // 服务器已确认，中断重传机制
          retryTimer.cancel();
          serverConfirmed = true;
          SpeechLogger.logD("server confirmed, response: " + resEntity);
          tryCount++;
          // failedReason is still -1 here, so unless this condition holds, postPacket reports
          // nothing from this send.
          if (tryCount >= 3 && isRetryableError(lastErrorCode)) {
            return lastErrorCode;
          }
          return failedReason;
        }

        // Because isRetryableError returns false for every code, each continuous-mode response
        // other than -3010 cancels the timer, sets noRetry and falls through to parsing.
        if (!isRetryableError(preErrorCode)) { // no need to retry, mark the flag
          retryTimer.cancel();
          noRetry = true;
          SpeechLogger.logD("no need to retry, response: " + resEntity);
          tryCount++;
        } else {
          SpeechLogger.logD("normal error, response: " + resEntity);
          tryCount++;
          int rval = shouldRetry();
          if (rval != 0) {
            lastErrorCode = preErrorCode;
            return rval;
          }
          SpeechLogger.logD("let's retry, mTriedCount: " + tryCount);
        }
      }

      // Parsing locks the session so that responses arriving on concurrent post threads are
      // applied to it one at a time.
      synchronized (recognizer) {
        if (Log.isLoggable("DataPoster", 3)) {
          com.baidu.android.common.logging.Log.d("DataPoster", "resEntity:" + resEntity);
        }
        // The debug flag takes precedence over audioType when choosing the parser; types other
        // than 101 and 2 use parseResult.
        if (recognizer.config.debugEnabled) {
          errorCode = recognizer.parseOldResult(resEntity);
        } else if (recognizer.audioType == 101) {
          errorCode = recognizer.parseMultiResult(resEntity, index);
        } else if (recognizer.audioType == 2) {
          errorCode = recognizer.parseResponseV2(resEntity, index);
        } else {
          errorCode = recognizer.parseResult(resEntity, index);
        }
      }
    } catch (JSONException ex) {
      RecognitionSession.reportError(packet.sessionId, "errorCode]" + ex.getMessage(),
          -1002);
      errorCode = -1002;
      if (recognizer.continuousMode) {
        retryTimer.cancel();
      }
    } catch (ClientProtocolException ex) {
      SpeechLogger.logE("ClientProtocolException, sn = " + packet.sessionId
          + "idx = " + packet.index);
      RecognitionSession.reportError(packet.sessionId, "errorCode]" + ex.getMessage(),
          -1001);
      tryCount++;
      errorCode = -1001;

      // When shouldRetry returns -1, the network failure is remembered and this send stays silent,
      // leaving the outcome to another send.
      int rval = shouldRetry();
      if (rval != 0) {
        lastErrorCode = -1001;
        return rval;
      }

    } catch (IOException ex) {
      SpeechLogger.logE("connect error(IOException), sn = "
          + packet.sessionId + "idx = " + packet.index);

      RecognitionSession.reportError(packet.sessionId, "errorCode]" + ex.getMessage(),
          -1001);
      errorCode = -1001;
      tryCount++;

      int rval = shouldRetry();
      if (rval != 0) {
        lastErrorCode = -1001;
        return rval;
      }
    } finally {
      // The client is closed on every path, including the early returns above.
      httpClient.close();
    }

    return errorCode;
  }

  /**
   * Runs on the first upload thread and on each retry thread. The finished check under this
   * object's lock lets only the first result other than -1 through; later ones are dropped. A
   * stopped session still marks finished but gets no message.
   */
  final void postPacket() {
    int errorCode = sendRequest(buildBody());
    if (errorCode != -1) {
      synchronized (this) {
        if (!finished) {
          finished = true;

          if (!recognizer.stopped) {
            recognizer.postHandler.obtainMessage(2,
                errorCode, packet.index).sendToTarget();
          }
        }
      }
    }
  }

  /**
   * Returns -1 to suppress reporting. In continuous mode, this happens while unconfirmed attempts
   * remain or when noRetry is set.
   */
  private int shouldRetry() {
    int errorCode = 0;
    if (recognizer.continuousMode) {
      // && binds tighter than ||, so noRetry alone is enough to suppress. For example, with
      // tryCount 3, no confirmation and noRetry false, the result is 0, the timer is cancelled and
      // the error gets reported.
      if (!serverConfirmed && tryCount < 3 || noRetry) {
        errorCode = -1;
      } else {
        retryTimer.cancel();
      }
    }
    return errorCode;
  }

  private boolean isRetryableError(int errorCode) {
    return false;
  }

  private ByteArrayEntity buildBody() {

    // Twice the session's audio buffer capacity is only the starting size; the buffer grows as
    // parts are appended.
    ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(
        recognizer.audioBuffer.capacity() * 2);
    byteArrayBuffer.clear();

    final String tag = "DataPoster";
    if (recognizer.sentSnList == null) {
      recognizer.sentSnList = new ArrayList();
    }
    // Records each distinct session id that carried audio; the list size is packed into the fun
    // field below.
    if (!recognizer.sentSnList.contains(packet.sessionId) && packet.audioData != null) {
      recognizer.sentSnList.add(packet.sessionId);
    }
    JSONObject jso = new JSONObject();

    try {

      // Session-level parameters go only with index 1 or -1; every other chunk carries just the
      // per-request fields that follow this block.
      if (packet.index == 1 || packet.index == -1) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
          com.baidu.android.common.logging.Log.d(tag, "The server address is " + recognizer.productId);
        }

        jso.put("uid", recognizer.deviceId);
        jso.put("pam", recognizer.lmId);

        if (recognizer.config.debugEnabled) {
          JSONArray ptcValues = new JSONArray();
          ptcValues.put(recognizer.audioType);
          JSONObject ptcListObject = new JSONObject();
          ptcListObject.put("ptc_list", ptcValues);
          jso.put("ptc_list", ptcListObject.toString());
        }


        jso.put("pfm", recognizer.userAgentSuffix);
        jso.put("ver", "1.6.1.0-11793+");
        jso.put("prop", String.valueOf(recognizer.languageCode));

        if (recognizer.audioType == 304) {
          jso.put("txt", recognizer.endPayload);
        }

        if (!TextUtils.isEmpty(recognizer.extraParam1)) {
          jso.put("stc", recognizer.extraParam1);
        }

        // A non-null token replaces extraParam1 under stc, since put overwrites an existing key.
        if (recognizer.token != null) {
          jso.put("stc", recognizer.token);
        }

        if (recognizer.extraParam2 != null) {
          jso.put("ltp", recognizer.extraParam2);
        }

        if (recognizer.config.nluEnabled) {

          SdkSettings sdkSettings = SdkSettings.getInstance();
          jso.put("bua", sdkSettings.getBua());
          jso.put("cok", sdkSettings.getCookie());
          jso.put("pu", sdkSettings.getPu(null));
          jso.put("frm", sdkSettings.getFrm());
          jso.put("rsv", URLEncoder.encode(sdkSettings.getRsv(null), "utf-8"));
        }

        // Caller params are written last in this block, so they win over the same keys above; for
        // example, setParam("pam", x) replaces lmId.
        for (String key : (Set<String>) recognizer.config.params.keySet()) {
          jso.put(key, recognizer.config.params.get(key));
        }

      }

      try {
        String token;

        // An access token set on the config takes precedence over AuthStore's. If AuthStore throws
        // IllegalStateException, tok is left out of the request.
        if (TextUtils.isEmpty(recognizer.config.getAccessToken())) {
          token = AuthStore.getInstance(recognizer.appContext).getToken();
        } else {
          token = recognizer.config.getAccessToken();
        }
        jso.put("tok", token);
      } catch (IllegalStateException e) {
        SpeechLogger.logE("sorry, cannot get token.");
      }

      jso.put("idx", String.valueOf(packet.index));
      jso.put("pdt", String.valueOf(recognizer.frameSize));
      jso.put("glb", packet.sessionId);

      // Flags are packed by bit position: bit 0 is always set, the sent-session count starts at
      // bit 8, VAD is bit 16, autoFinish bit 18, debug bit 24 and contacts bit 29. For example, 2
      // sessions with only VAD on gives 1 + 512 + 65536 = 66049.
      int funSelected = 1;
      int cuids = (recognizer.sentSnList == null) ? 1 : recognizer.sentSnList.size();
      funSelected = funSelected | (cuids << 8);
      funSelected = funSelected | ((!recognizer.enableVad ? 0 : 1) << 16);
      funSelected = funSelected | ((recognizer.autoFinish ? 1 : 0) << 18);
      funSelected = funSelected | ((recognizer.config.debugEnabled ? 1 : 0) << 24);
      funSelected = funSelected | ((recognizer.config.contactsEnabled ? 1 : 0) << 29);
      jso.put("fun", String.valueOf(funSelected));
      jso.put("ptc", String.valueOf(recognizer.audioType));

      jso.put("rtn",  "json");
      jso.put("app", recognizer.appContext.getPackageName());
      jso.put("enc", "utf-8");
    } catch (JSONException e) {
      com.baidu.android.common.logging.Log.e(tag, e.toString());
    } catch (UnsupportedEncodingException e) {
      com.baidu.android.common.logging.Log.e(tag, e.toString());
    }
    // The JSON is serialized before tok is removed for logging, so the sent body keeps the token.
    String jsoInfo = jso.toString();
    if (Log.isLoggable(tag, Log.DEBUG)) {
      // 日志中不输出token
      jso.remove("tok");
      com.baidu.android.common.logging.Log.d(tag, jso.toString());
    }
    byte[] jsoParams = null;
    try {
      jsoParams = GzipUtil.gzip(jsoInfo.getBytes("utf-8"));
      // The first two bytes of the gzip stream, which the gzip format fixes as its magic header,
      // are overwritten with these values before sending.
      jsoParams[0] = 0x75;
      jsoParams[1] = 0x7b;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // The body consists of a separator, the parameter block, a separator, the audio if present,
    // and then the closing separator ending in "--"; the same boundary string is declared in the
    // content type.
    byte[] Separators = ("\r\n--" + "--BD**VR++LIB" + "\r\n").getBytes();

    byteArrayBuffer.append(Separators, 0, Separators.length);
    if (jsoParams != null)
      byteArrayBuffer.append(jsoParams, 0, jsoParams.length);
    byteArrayBuffer.append(Separators, 0, Separators.length);

    if (packet.audioData != null) {
      byteArrayBuffer.append(packet.audioData, 0, packet.audioData.length);
    }

    Separators = ("\r\n--" + "--BD**VR++LIB" + "--\r\n").getBytes();
    byteArrayBuffer.append(Separators, 0, Separators.length);

    ByteArrayEntity postEntity = new ByteArrayEntity(
        byteArrayBuffer.toByteArray());
    postEntity.setContentType("multipart/form-data; boundary=" + "--BD**VR++LIB");

    return postEntity;
  }

  /**
   * Every call starts its own thread, so calling it twice uploads the chunk twice.
   */
  public void start() {
    Runnable postRunnable = new PostDataRunnable(this);
    Thread thread = new Thread(postRunnable);
    thread.setName("PostDataThread");
    thread.start();
  }
}
