/*
 * Sends pinyin input to a cloud service and reports candidate text to the listener under net code
 * 36. startQuery chooses UDP or HTTP and then calls the inherited connect(). For HTTP the query
 * string is appended to strUrl. For UDP, getUdpData builds an XOR-encoded, checksummed packet and
 * getDatagramPacket addresses it. analyzeUdpData strips the 12-byte header and XOR-decodes the
 * data before passing it to analyseResults, which checks the reply against inputText and reports
 * the result.
 */
package com.baidu.input.network;

import com.baidu.PrefConfig;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * 拼音联想
 */
public final class PinyinQueryHandler extends AbsLinkHandler {

    /** 查询字串 */
    private String inputText;
    /**
     * Set to true by startQuery. In this class only clearBusy resets it; isBusy reads it.
     */
    private boolean busy;

    public PinyinQueryHandler(INetListener aListener) {
        super(aListener);
        netCode = 36;
        needSleep = false;
        busy = false;
    }

    /**
     * Static, so every instance writes the same value into bytes 2-5 of every UDP packet.
     */
    private static int sessionId;

    /**
     * unicode 转码
     */
    public static String decodeUnicodeEscapes(String in) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        int len = in.length();
        while (i < len) {
            char c = in.charAt(i);
            if (c == '\\' && i + 1 != len) {
                char nextChar = in.charAt(i + 1);
                if (nextChar == 'u') {
                    int value = Integer.parseInt(in.substring(i + 2, i + 6), 16);
                    out.append((char) value);
                    i += 6;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    /**
     * Counts comma-separated pieces when a '|' or ',' appears after the first character, and
     * counts characters otherwise: "nihao" gives 5, "ni,hao" gives 2. split drops trailing empty
     * pieces, so "ni," gives 1.
     */
    private int countConfusions(String symbol) {
        int len = 0;
        int index = symbol.indexOf('|');
        if (index > 0) { // 模糊音
            String result[] = symbol.split("\\,");
            len = result.length;
        } else if ((index = symbol.indexOf(',')) > 0) {
            String result[] = symbol.split("\\,");
            len = result.length;
        } else {
            len = symbol.length();
        }
        return len;
    }

    /**
     * 异或加密
     */
    private void xorEncode(byte[] content) {
        // Works in place on the caller's array; xorDecode applies the same XOR, so running both
        // restores the original bytes.
        int length = content.length;
        if (length == 0) {
            return;
        }
        for (int i = 0; i < length; i++) {
            content[i] ^= 0xad;
        }
    }

    /**
     * 计算校验码
     */
    private int checksum(byte[] content) {
        // Bytes are XORed into four accumulators by position modulo 4. For {1,2,3,4,5}: a0 = 1^5 =
        // 4, a1 = 2, a2 = 3, a3 = 4, giving 0x04020304. An empty array gives 0.
        byte a0 = 0;
        byte a1 = 0;
        byte a2 = 0;
        byte a3 = 0;

        int length = content.length;
        if (length > 0) {
            for (int i = 0; i < length;) {
                a0 ^= content[i++];
                if (i == length) {
                    break;
                }
                a1 ^= content[i++];
                if (i == length) {
                    break;
                }
                a2 ^= content[i++];
                if (i == length) {
                    break;
                }
                a3 ^= content[i++];
            }
            // Each masked byte lands in its own 8-bit slot, so the additions cannot carry and act
            // like OR. An a0 of 0x80 or more makes the int negative.
            return ((a0 & 0x000000FF) << 24)
                    + ((a1 & 0x000000FF) << 16)
                    + ((a2 & 0x000000FF) << 8)
                    + (a3 & 0x000000FF);
        } else {
            return 0;
        }
    }

    /**
     * 异或解密
     */
    private void xorDecode(byte[] content) {
        for (int i = 0; i < content.length; i++) {
            content[i] ^= 0xad;
        }
    }

    /**
     * 解析拼音返回结果
     *
     * @param contents 请求参数
     *
     * @return 请求结果
     */
    private byte[] extractPayload(byte[] contents) {
        // Scans for double-quote bytes. The third quote must be followed by 'T', or the reply is
        // rejected with null. The fourteenth quote marks where the payload starts, two bytes after
        // it. Fewer than fourteen quotes gives null.
        int index = -1;
        int tmp = 0;
        int length = contents.length;
        for (int i = 0; i < length; i++) {
            if (contents[i] == '"') {
                tmp++;
                if (tmp == 3) {
                    if (i + 1 < length && contents[i + 1] == 'T') {
                        continue;
                    } else {
                        return null;
                    }
                } else if (tmp == 14) {
                    index = i;
                    break;
                }
            }
        }

        // 抽取result的语句
        if (index > 0) {
            // For a 50-byte reply with the fourteenth quote at index 40, len is 8 and bytes 42..49
            // are copied; a quote in one of the last two positions gives no payload.
            int len = length - index - 2;
            if (len > 0) {
                byte[] payload = new byte[len];
                System.arraycopy(contents, index + 2, payload, 0, len);
                return payload;
            }
        }

        return null;
    }

    /**
     * 创建请求串
     *
     * @return 拼音请求串
     */
    private final String buildQueryString() {
        // UDP packs fields with tabs and sends raw text; HTTP uses & and URL-encodes the
        // caller-supplied parts.
        int met = (isUdp) ? '\t' : '&'; // UDP 用制表符分隔, HTTP 用 &

        StringBuilder buffer = new StringBuilder();
        buffer.append("input=");
        if (!isUdp) {
            buffer.append(AppState.urlEncode(inputText));
        } else {
            buffer.append(inputText);
        }
        buffer.append((char) met);
        buffer.append("inputtype=");
        // The input type follows the same '|' and ',' tests as countConfusions, each needing the
        // marker after the first character.
        if (inputText.indexOf('|') > 0) { // 双拼
            buffer.append("sp");
        } else if (inputText.indexOf(',') > 0) { // 九键拼音
            buffer.append("t9py");
        } else {
            buffer.append("py");
        }
        buffer.append((char) met);
        buffer.append("inputcoding=ascii");
        buffer.append((char) met);
        buffer.append("bg=0");
        buffer.append((char) met);
        buffer.append("ed=1");
        buffer.append((char) met);
        buffer.append("result=hanzi");
        buffer.append((char) met);
        // UDP asks for UTF-8 text, while HTTP asks for escaped unicode, which analyseResults later
        // undoes with decodeUnicodeEscapes.
        if (isUdp) {
            buffer.append("resultcoding=utf-8");
        } else {
            buffer.append("resultcoding=unicode");
        }
        buffer.append((char) met);
        buffer.append("version=1");
        buffer.append((char) met);
        buffer.append("clientinfo=androidphone");

        if (!isUdp) {
            buffer.append(AppState.urlEncode("|"));
        } else {
            buffer.append('|');
        }

        buffer.append(AppState.identity);
        buffer.append((char) met);
        buffer.append("ch_en=1");
        buffer.append((char) met);
        buffer.append("appid=");
        if (!isUdp) {
            buffer.append(AppState.urlEncode(AppState.appId));
        } else {
            buffer.append(AppState.appId);
        }

        return buffer.toString();
    }

    @Override
    protected final void analyseResults(byte[] result) {
        // extractPayload runs before the listener check, so a null reply array throws even when no
        // listener is set.
        byte[] payload = extractPayload(result);
        if (null != listener) {
            if (null != payload) {
                int quotEnd = 0;
                int quot = 0;
                int len = payload.length;
                // 查找第一对引号的位置
                for (int i = 0; i < len; i++) {
                    if (payload[i] == '\"') {
                        if (quot == 0) {
                            quot = i;
                        } else {
                            quotEnd = i;
                            break;
                        }
                    }
                }

                // When the input has no ',' after its first character, the number written in
                // digits two bytes after the closing quote must equal countConfusions(inputText).
                // For example, "nihao" needs 5; digits "12" parse to 12 and are rejected, which
                // sends null.
                if (inputText.indexOf(',') <= 0) {
                    int scount = 0;
                    for (int i = quotEnd + 2; i < len; i++) {
                        if (payload[i] < '0' || payload[i] > '9') {
                            break;
                        }
                        if (scount != 0) {
                            scount *= 10;
                        }
                        scount += payload[i] - '0';
                    }
                    int srcCnt = countConfusions(inputText);
                    if (scount != srcCnt) {
                        listener.toUI(netCode, null);
                        return;
                    }
                }

                String content = null;
                // With no closing quote, content stays null and the listener receives null.
                if (quotEnd != 0) {
                    content = new String(payload, quot + 1, quotEnd - quot - 1);
                    if (!isUdp) {
                        content = decodeUnicodeEscapes(content);
                    }
                    // When big5 is on, ASCII characters 1-127 are kept and every other character
                    // is replaced by what core.PlFindFT returns for it.
                    if (content != null && PrefConfig.big5) {
                        char[] clist = content.toCharArray();
                        len = clist.length;
                        if (len > 0) {
                            StringBuilder sblist = new StringBuilder();
                            for (int j = 0; j < len; j++) {
                                if (clist[j] > 0 && clist[j] < 128) {
                                    sblist.append(clist[j]);
                                } else {
                                    sblist.append(AppState.core.PlFindFT(String.valueOf(clist[j])));
                                }
                            }
                            content = sblist.toString();
                        }
                    }
                }

                if (content != null && content.trim().length() > 0) {
                    String value[] = {"T", inputText, content};
                    // A state of -1 becomes 1 on the first non-blank result; any other value is
                    // left as it is.
                    if (AppState.cloudResultState == -1) {
                        AppState.cloudResultState = 1;
                    }
                    listener.toUI(netCode, value);
                    return;
                }
            }
            // Reached when there is no payload, no quoted string, or only blank content.
            listener.toUI(netCode, null);
        }
    }

    @Override
    protected void analyzeUdpData(byte[] results) {
        // The 12-byte header layout matches what getUdpData writes.
        if (listener != null && results != null) {
            if (results.length < 12) {
                listener.toUI(netCode, null);
                return;
            }
            // #(10-11) 数据长度
            int len = (results[10] << 8) + (results[11] & 0xFF);
            if (len < 0 || len > results.length - 12) {
                listener.toUI(netCode, null);
                return;
            }
            // 截取数据包数据
            byte[] realContent = new byte[len];
            System.arraycopy(results, 12, realContent, 0, len);
            xorDecode(realContent);
            // Parse errors are printed here and not passed on, so a malformed reply produces no
            // callback.
            try {
                analyseResults(realContent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void startQuery(String inputText) {
        this.inputText = inputText;

        // UDP is used when netStat is 3 or when no proxy host is set; only a set proxy with
        // another netStat uses HTTP.
        if (AppState.netStat == 3) {
            isUdp = true;
        } else if (AppState.proxyHost == null) {
            isUdp = true;
        } else {
            isUdp = false;
        }

        if (!isUdp) {
            // For UDP strUrl is left as it was, because getUdpData builds the request.
            strUrl = AppStrings.links[11] + buildQueryString();
        }

        busy = true;
        connect();
    }

    @Override
    protected DatagramPacket getDatagramPacket(byte[] requestData) {
        InetAddress server = null;
        DatagramPacket requestPacket = null;
        if (requestData != null) {
            try {
                server = InetAddress.getByName(AppStrings.links[12]);
                requestPacket = new DatagramPacket(requestData, requestData.length, server, 4040);
            } catch (Exception ex) {
                requestPacket = null;
            }
        }

        return requestPacket;
    }

    @Override
    protected byte[] getUdpData() {
        byte[] udpData = null;

        String queryString = buildQueryString();
        if (queryString != null) {
            byte[] content = null;
            try {
                content = queryString.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            if (content != null) {
                xorEncode(content);
                // The checksum covers the already XOR-encoded bytes, not the plain text.
                int checkSum = checksum(content);

                int len = content.length;
                int size = 1 + 1 + 4 + 4 + 2 + len;
                // A 12-byte header plus at most 1011 data bytes: 1011 gives 1023 and is sent, 1012
                // gives 1024 and returns null. That limit also keeps len inside the two length
                // bytes.
                if (size < 1024) {
                    int count = 0;
                    udpData = new byte[size];
                    // #0 0x01
                    udpData[count++] = 1;
                    // #1 0x01
                    udpData[count++] = 1;
                    // #(2-5) 会话号
                    udpData[count++] = (byte) ((sessionId >> 24) & 0xFF);
                    udpData[count++] = (byte) ((sessionId >> 16) & 0xFF);
                    udpData[count++] = (byte) ((sessionId >> 8) & 0xFF);
                    udpData[count++] = (byte) (sessionId & 0xFF);

                    // #(6-9) 校验码
                    udpData[count++] = (byte) ((checkSum >> 24) & 0xFF);
                    udpData[count++] = (byte) ((checkSum >> 16) & 0xFF);
                    udpData[count++] = (byte) ((checkSum >> 8) & 0xFF);
                    udpData[count++] = (byte) (checkSum & 0xFF);

                    // #(10-11) 数据长度
                    udpData[count++] = (byte) ((len >> 8) & 0xFF);
                    udpData[count++] = (byte) (len & 0xFF);
                    System.arraycopy(content, 0, udpData, 12, len);
                }
            }
        }

        return udpData;
    }

    public final boolean isBusy() {
        return busy;
    }

    public final void clearBusy() {
        busy = false;
    }
}
