/*
 * Parses a bracketed, INI-like byte format used by skin and layout files. parse splits the buffer
 * into sections, and parseSection reads each header's three-letter command and its number into
 * curIndex. It then turns every key=value line into a numeric key id through the shared parameter
 * table and passes the value, held in token, to the subclass through onSection and onValue. The
 * helper methods then read token as decimals, hex colours or comma lists. Subclasses must read
 * token inside onValue, because it is reused for each line and dropped after parsing.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;

public abstract class KeyMapBase {
   protected byte[] data; // raw data
   /**
    * Holds the key and then the value of the line being read, capped at 64 bytes, so longer values
    * are cut short.
    */
   protected byte[] token;
   /**
    * Number after the section's command, e.g. 12 for a header like STY12; -1 before the first
    * section is read.
    */
   protected int curIndex; // numeric index of the current section
   /**
    * True only when the last parse finished without an exception.
    */
   protected boolean loaded;

   /**
    * Parameter name table, loaded once and shared by every instance; key names are matched against
    * it to get their ids.
    */
   private static byte[] paramData;
   protected static Context sContext;

   protected abstract void onSection(int cmd);

   protected abstract void onValue(int cmd, int id, int valueLen);

   protected KeyMapBase() {
      if (paramData == null)
         paramData = SysFileManager.load(sContext, "params");
      loaded = false;
   }

   /**
    * Reads from packaged storage when the default skin is active; otherwise opens the named file
    * through SysFileManager.
    */
   public static final byte[] loadResource(String baseName, byte ext) {
      String fileName = AppStrings.getFileName(baseName, ext);
      return (AppState.defaultSkin ? SysFileManager.load(sContext, fileName) : SysFileManager.open(fileName, false));
   }

   public static final void setContext(Context context) {
      // Stores the application context rather than the one given; a null argument leaves the
      // previous value.
      if (context != null) sContext = context.getApplicationContext();
   }

   // Main parsing method - parses INI-like format with sections
   public final void parse(byte[] rawData, boolean clearData) {
      boolean firstSection = true;
      try {
         data = rawData;
         int dataLen = rawData.length;
         curIndex = -1;
         int sectionStart = 0;

         for (int i = 0; i < dataLen; i++) {
            // Only the first '[' in the buffer, or a later one after a byte of value 0xA or lower
            // such as a line feed, opens a section; text before the first one is skipped.
            if (rawData[i] == '[') {
               if (firstSection) {
                  firstSection = false;
                  sectionStart = i + 1;
               } else {
                  if (rawData[i - 1] <= 0xA) {
                     // Closes the previous section, which spans from just after its '[' up to this
                     // one; empty spans are skipped.
                     if (i > sectionStart) parseSection(sectionStart, i);
                     sectionStart = i + 1;
                  }
               }
            }
         }
         // The last section runs to the end of the buffer.
         if (dataLen > sectionStart) parseSection(sectionStart, dataLen);
         loaded = true;
      } catch (Exception e) {
         // Any exception, such as one from a malformed section, marks the whole load as failed.
         loaded = false;
      }
      token = null;
      // Callers that still need data after parsing, such as the interning in TableParser, pass
      // false.
      if (clearData) data = null;
   }

   // Parse a single section: extract command ID and process key-value pairs
   protected final void parseSection(int start, int end) {
      // Sections shorter than five bytes are ignored.
      if ((start + 5) > end) return;

      // Parse section command (3 characters packed into an int)
      int sectionCmd;
      // Packs the three command letters big-endian, e.g. 'A','B','C' gives 0x414243, which
      // subclasses compare with their section constants.
      sectionCmd = (data[start + 0] << 16) | (data[start + 1] << 8) | data[start + 2];
      curIndex = 0;
      int p = start + 3;

      // Parse optional numeric ID
      while (p < end) {
         byte separator = data[p];
         if (separator == ']') break;
         // Digits up to ']' build curIndex and other characters are ignored, so 'STY12]' gives 12
         // and a header without digits gives 0.
         if (separator >= '0' && separator <= '9') {
            curIndex *= 10;
            curIndex += (separator & 0xF);
         }
         p++;
      }

      onSection(sectionCmd);
      // Skips the ']' and then one optional CR LF pair before the first key.
      p++;

      boolean loadKey = true;
      int keyId = 0;
      token = new byte[64];
      int cbRead = 0;

      // Handle line breaks at section headers
      if (data[p] == 0xD) p++;
      if (data[p] == 0xA) p++;

      int totalParams = paramData.length;
      int searchPos = 0;
      int keyLen = 0;

      for (int i = p; i < end; i++) {
         byte b = data[i];
         // A line ends at a line feed or at the section's last byte; that last byte is still kept
         // when a value is being read.
         if (b == 0xA || i + 1 >= end) {
            if (i + 1 >= end) {
               if (loadKey) keyId = 0;
               else {
                  if (b > 0x20 || b < 0) {
                     if (keyLen < 64) {
                        token[keyLen] = b;
                        keyLen++;
                     }
                  }
               }
            }
            // Lines with an unknown key (id 0), with no '=' or with an empty value are dropped.
            if (keyId > 0 && keyLen > 0) {
               onValue(sectionCmd, keyId, keyLen);
            }
            keyId = 0;
            keyLen = 0;
            loadKey = true;
            continue;
         }
         if (b == '=' && loadKey) {
            // Look up the key name among the length-prefixed names of the parameter table
            int foundId = 0;
            // Entries start after the table's first three bytes; each is a length byte followed by
            // the name, and foundId counts entries from 1. An entry whose length differs from the
            // key is skipped whole, and a byte mismatch skips the rest of it. E.g. with the
            // entries 3,'a','b','c',2,'x','y', the key 'xy' gives id 2; reaching the end leaves
            // the line's id at 0.
            int j = 3;
            while (true) {
               if (j >= totalParams) {
                  foundId = keyId;
                  break;
               }
               if (cbRead == 0) {
                  cbRead = paramData[j];
                  foundId++;
                  if (keyLen == cbRead) {
                     searchPos = 0;
                  } else {
                     j = j + cbRead;
                     cbRead = 0;
                  }
               } else {
                  cbRead--;
                  if (paramData[j] == token[searchPos]) {
                     searchPos++;
                     if (cbRead == 0) break;
                  } else {
                     j = j + cbRead;
                     cbRead = 0;
                  }
               }
               j++;
            }
            keyLen = 0;
            loadKey = false;
            keyId = foundId;
         } else {
            if (loadKey) {
               // Key bytes keep only printable ASCII, so spaces and CR inside a key vanish.
               if (b > 0x20 && keyLen < 64) {
                  token[keyLen] = b;
                  keyLen++;
               }
            } else {
               // In a value a space is kept only after the first stored byte, which drops leading
               // spaces but keeps inner ones.
               if (b == ' ') {
                  if (keyLen > 0 && keyLen < 64) {
                     token[keyLen] = b;
                     keyLen++;
                  }
               } else {
                  // Negative bytes are kept, so UTF-8 multi-byte text survives.
                  if ((b > 0x20 || b < 0) && keyLen < 64) {
                     token[keyLen] = b;
                     keyLen++;
                  }
               }
            }
         }
      }
   }

   // Parse numeric list from token (comma-separated integers)
   protected final int[] parseIntList(int len, int maxLen) {
      // Fields are split on ','; a '-' anywhere in a field makes it negative and other non-digits
      // are ignored, e.g. '10,-5,3' with maxLen 4 gives [10,-5,3,0]. Slots left unfilled stay 0.
      int[] values = new int[maxLen];
      int outIdx = 0;
      int current = 0;
      boolean negative = false;
      for (int i = 0; i < len; i++) {
         if (token[i] == '-') negative = true;
         if (token[i] == ',') {
            if (negative) {
               current = 0 - current;
               negative = false;
            }
            values[outIdx] = current;
            outIdx++;
            current = 0;
         } else {
            if (0x30 <= token[i] && token[i] <= 0x39)
               current = (current * 10) + token[i] - 0x30;
         }
      }
      values[outIdx] = negative ? (0 - current) : current;
      return values;
   }

   protected final int parseDecimal(int len) {
      int result = 0;
      for (int i = 0; i < len; i++) {
         // Non-digits are skipped, so '1a2' reads as 12.
         if (0x30 <= token[i] && token[i] <= 0x39)
            result = result * 10 + (token[i] & 0xF);
      }
      return result;
   }

   protected final int parseHex(int len) {
      int result = 0;
      for (int i = 0; i < len; i++) {
         // 'A'..'F' and 'a'..'f' have low nibbles 1..6, so adding 9 gives 10..15; reading stops at
         // the first byte that is not hex.
         if (token[i] >= 'A' && token[i] <= 'F')
            result = (result << 4) + 9 + (token[i] & 0xF);
         else if (token[i] >= 'a' && token[i] <= 'f')
            result = (result << 4) + 9 + (token[i] & 0xF);
         else if (token[i] >= '0' && token[i] <= '9')
            result = (result << 4) + (token[i] & 0xF);
         else
            break;
      }
      // A value with no alpha byte is made opaque: 'FF0000' gives 0xFFFF0000, while '80FF0000' is
      // left as it is.
      if ((result & 0xFF000000) == 0) result |= 0xFF000000;
      return result;
   }

   /**
    * Returns the largest number among headers at line starts whose three letters match sectionCmd,
    * e.g. [STY3] and [STY7] give 7, and 0 when none match; it lets arrays be sized before parsing.
    */
   protected final int findSectionValue(byte[] content, int sectionCmd) {
      boolean inSection = false;
      int matchLen = 0;
      int matchCmd = 0;
      int numAccum = 0;
      int result = 0;
      for (int i = 0; i < content.length; i++) {
         byte b = content[i];
         if (inSection) {
            if (b >= 0x30 && b <= 0x39) {
               numAccum = numAccum * 10 + (b & 0xF);
            } else if (b == ']') {
               inSection = false;
               if ((sectionCmd == matchCmd) && (numAccum > result))
                  result = numAccum;
            } else {
               if (matchLen < 3) {
                  matchCmd = (matchCmd << 8) | (b & 0x7F);
                  matchLen++;
               }
               // Once three letters differ from sectionCmd the header is dropped, so its digits
               // are not counted.
               if (matchLen >= 3 && sectionCmd != matchCmd)
                  inSection = false;
            }
         } else {
            if ((b == '[') && (i == 0 || content[i - 1] == 0xA)) {
               inSection = true;
               matchLen = 0;
               matchCmd = 0;
               numAccum = 0;
            }
         }
      }
      return result;
   }
}
