/*
 * Supplies byte-level parsers for ASCII attribute values, which subclasses call from applyAttr or
 * their own callbacks. They cover unsigned integers, comma lists, single character codes with
 * marker values, and hex colors. Each reads only the first length bytes. The integer parsers skip
 * characters they do not expect instead of throwing. splitWords breaks display text at spaces.
 */
package com.baidu;

import java.util.ArrayList;

public abstract class TextParser {
    /**
     * Takes one attribute of the parser's section by its id; the parsers read by id
     * (HeaderSection, LayoutNode, LayoutDefaults) override it, the others keep no attributes here.
     */
    public void applyAttr(int id, byte[] data, int len) {
    }

    /**
     * A '-' anywhere in a field makes that field negative; e.g. "-3,4" gives {-3,4}. Fields past
     * count are dropped, and missing fields stay 0.
     */
    protected static final int[] parseSignedList(byte[] bytes, int length, int count) {
        int[] result = new int[count];
        int cur = 0;
        int idx = 0;
        int negative = 0;
        for (int pos = 0; pos < length; pos++) {
            if (bytes[pos] == 45) {
                negative = 1;
            }
            if (bytes[pos] == 44) {
                if (negative != 0) {
                    cur = -cur;
                    negative = 0;
                }
                if (idx < count) {
                    result[idx] = cur;
                }
                idx++;
                cur = 0;
            } else if (48 <= bytes[pos] && bytes[pos] <= 57) {
                cur = cur * 10 + bytes[pos] - 48;
            }
        }
        if (idx < count) {
            result[idx] = negative != 0 ? -cur : cur;
        }
        return result;
    }

    /**
     * The '-' sign and any other non-digit, non-comma bytes are ignored, so "-5" reads as 5. E.g.
     * "10,20,30" with count 4 gives {10,20,30,0}, while "1,2,3" with count 2 stops at the second
     * comma and gives {1,2}.
     */
    public static final int[] parseIntList(byte[] bytes, int length, int count) {
        int tail = 0;
        int[] result = new int[count];
        int pos = 0;
        int idx = 0;
        int cur = 0;
        while (true) {
            if (pos >= length) {
                tail = cur;
                break;
            }
            byte c = bytes[pos];
            if (c >= 48 && c <= 57 || c == 44) {
                if (c == 44) {
                    result[idx] = cur;
                    idx++;
                    idx = (byte) idx;
                    if (idx >= count) {
                        break;
                    }
                    cur = 0;
                } else {
                    cur = cur * 10 + (c & 0xf);
                }
            }
            pos++;
        }
        if (idx < count) {
            result[idx] = tail;
        }
        return result;
    }

    /**
     * A space ends a word only when the previous character was added to it. A space at the start,
     * or one right after a split, becomes the first character of the next word, so "a  b" gives
     * "a" and " b". Empty text returns null.
     */
    public String[] splitWords(String text) {
        int k = 0;
        char[] chars = text.toCharArray();
        int len = chars.length;
        String[] words;
        if (len > 0) {
            ArrayList list = new ArrayList();
            StringBuilder builder = new StringBuilder();
            int atSpace = 1;
            for (int idx = 0; idx < len; idx++) {
                if (chars[idx] == ' ' && atSpace == 0) {
                    list.add(builder.toString());
                    builder = new StringBuilder();
                    atSpace = 1;
                } else {
                    builder.append(chars[idx]);
                    atSpace = 0;
                }
            }
            if (builder.length() > 0) {
                list.add(builder.toString());
            }
            int size = list.size();
            if (size > 0) {
                words = new String[size];
                for (; k < size; k++) {
                    words[k] = (String) list.get(k);
                }
            } else {
                words = null;
            }
        } else {
            words = null;
        }
        return words;
    }

    /**
     * A 'Z' first byte with more than two bytes gives the marker 131072, and a single byte gives
     * its own value. A digit second byte gives one or two digits: with 'F' first the 0xf0000 bits
     * are set, and with 'B' first the second byte's raw value is used with 0xb0000. Otherwise the
     * bytes are decoded as UTF-8: one character gives its code and longer text gives the marker
     * 65536.
     */
    protected final int parseCharCode(byte[] bytes, int length) {
        int code;
        if (bytes[0] == 90 && length > 2) {
            code = 131072;
        } else if (length == 1) {
            code = bytes[0];
        } else if (bytes[1] >= 48 && bytes[1] <= 57) {
            code = bytes[1] & 0xf;
            if (length > 2 && bytes[2] >= 48 && bytes[2] <= 57) {
                code = code * 10 + (bytes[2] & 0xf);
            }
            switch (bytes[0]) {
                case 66:
                    code = bytes[1] & 0xff | 0xb0000;
                    break;
                case 70:
                    code |= 0xf0000;
                    break;
            }
        } else {
            code = 0;
            try {
                String text = new String(bytes, 0, length, "UTF-8");
                if (text.length() == 1) {
                    code = text.charAt(0);
                } else {
                    code = 65536;
                }
            } catch (Exception e) {
            }
        }
        return code;
    }

    /**
     * Every digit is appended and other bytes are skipped, so "1,5" gives 15.
     */
    protected final int parseUnsigned(byte[] bytes, int length) {
        int result = 0;
        for (int pos = 0; pos < length; pos++) {
            if (bytes[pos] >= 48 && bytes[pos] <= 57) {
                result = result * 10 + (bytes[pos] & 0xf);
            }
        }
        return result;
    }

    /**
     * Parsing stops at the first byte that is not a hex digit. Letters A-F and a-f have a low
     * nibble of 1-6, so adding 9 gives 10-15.
     */
    protected final int parseHexColor(byte[] bytes, int length) {
        int color = 0;
        for (int pos = 0; pos < length; pos++) {
            if (bytes[pos] >= 65 && bytes[pos] <= 70) {
                color = (color << 4) + 9 + (bytes[pos] & 0xf);
            } else if (bytes[pos] >= 97 && bytes[pos] <= 102) {
                color = (color << 4) + 9 + (bytes[pos] & 0xf);
            } else {
                if (bytes[pos] < 48 || bytes[pos] > 57) {
                    break;
                }
                color = (color << 4) + (bytes[pos] & 0xf);
            }
        }
        // six digits or fewer means no alpha was given
        return length <= 6 ? color | 0xff000000 : color;
    }
}
