package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.AppState;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * File hierarchy: Header Section: |Total Items(1)|Item||Item||Item||...| In Item, |
 * Hash Code(4)|Word Length(1)|Word(Length)|Counters(12)| Record Section:
 * |Code(1)|Timestamp(4)|Type(4)|
 * */
public final class WordFrequencyCache {
	/**
	 * Codes list.
	 * */
	public final static int[] allowedCodes = new int[] { 1, 2, 3, 4, 5, 6, 7, 16, 31, 32, 33, 34, 72, 74, 78, 79, 80, 81,
		83, 84, 85, 86, 87, 88, 89, 90, 91, 93, 94 };

    /**
     * Header Section buffer.
     * */
    private byte[] headerBuffer = null;
    /**
     * Record Section buffer.
     * */
    private byte[] recordBuffer = null;

    /**
     * Header buffer usage size, at least 1.
     * */
    private int headerLength = 0;

    /**
     * Record Section buffer usage size.
     * */
    private int recordLength = 0;

    /**
     * Word set.
     * */
    TreeMap<Integer, WordEntry> entries;

    /**
     * Key words map.
     * */
    TreeMap<Integer, Integer> wordIndex;
    
    /**
     * Browser App names map.
     * */
    TreeMap<Integer, Integer> browserSet;

    /**
     * Row buffer used to store information of one word in header section.
     * */
    private char[] charBuffer = new char[64];

    
    /**
     * New Records Size in order to determine whether to save or not.
     * */
    private int pendingBytes;
    
    /**
     * Last inputed word.
     * */
    private String lastWord;
    
    /**
     * Offset from last record word.
     * */
    private int currentOffset;
    
    /**
     * Last inputed word index in keywords list.
     * */
    private int lastIndex;
    
    /**
     * Constructor, initiates buffers and maps, load from media file of all types.
     * 
     * @param c
     * Context
     * */
    public WordFrequencyCache(Context c) {
    	// Clear the last-word state before the buffers and saved data are loaded, so no earlier
    	// word is treated as a repeat.
    	resetState();
        init();
        // Build the keyword map from hash code to list position. A word's sort code is its
        // position plus one, so 0 can mean "not a keyword".
        String[] keylist = SysFileManager.formatText(c, "pks");
        if (keylist != null && keylist.length > 0) {
            // The count is narrowed to a byte. With more than 127 entries it wraps, and the loop
            // may cover fewer entries or none.
            byte len = (byte) (keylist.length);
            wordIndex = new TreeMap<Integer, Integer>();
            for (int i = 0; i < len; i++) {
                // Only the hash is kept. Two different words with the same hash share one slot,
                // and a later entry replaces an earlier one.
                wordIndex.put((keylist[i]).hashCode(), Integer.valueOf(i));
                keylist[i] = null;
            }
        }
        // browser name
        keylist = SysFileManager.formatText(c, "browsers");
        // The map stays null when the list is missing or empty. isBrowser then answers false for
        // every word.
        if (keylist != null && keylist.length > 0) {
        	browserSet = new TreeMap<Integer, Integer>();
            for (int i = 0; i < keylist.length; i++) {
            	browserSet.put((keylist[i]).hashCode(), Integer.valueOf(i));
                keylist[i] = null;
            }
        }
    }

    /**
     * Check the given word is a browser app or not.
     * @param word input word
     * @return true/false
     */
    public final boolean isBrowser(String word) {
    	// The match is by hash code only, so a different word with the same hash also counts as a
    	// browser.
    	return (word != null && browserSet != null && browserSet.get(word.hashCode()) != null);
    }
    
    /**
     * Append one single record into record private buffer.
     * 
     * @param code
     * Sort code of the word.
     * @param stamp
     * Current timestamp.
     * @param type
     * Input way.
     * */
    private final void appendRecord(short code, long stamp, long type) {
        // Each record is exactly 9 bytes. When the 92160-byte buffer cannot take a whole record,
        // the record is dropped, so the buffer always holds whole records.
        if (recordLength + 9 > recordBuffer.length) {
            // if exceeding the max buffer size, return directly.
            return;
        }
        // sort code, 1 byte
        recordBuffer[recordLength++] = (byte) code;
        // timestamp, 4 bytes
        recordBuffer[recordLength++] = (byte) (stamp);
        // Both fields are written low byte first, and only the low 32 bits are kept. For example,
        // stamp 0x01020304 is stored as 04 03 02 01.
        recordBuffer[recordLength++] = (byte) (stamp >> 8);
        recordBuffer[recordLength++] = (byte) (stamp >> 16);
        recordBuffer[recordLength++] = (byte) (stamp >> 24);
        // type, 4 bytes
        recordBuffer[recordLength++] = (byte) (type);
        recordBuffer[recordLength++] = (byte) (type >> 8);
        recordBuffer[recordLength++] = (byte) (type >> 16);
        recordBuffer[recordLength++] = (byte) (type >> 24);
    }

    /**
     * Find the map entry of given hashcode of a word.
     * 
     * @param hashcode
     * The hashcode of a word.
     * @return An instance of WordEntry which contains information in header
     * section.
     * */
    private WordEntry findEntry(int hashcode) {
        // Returns null both when no entries exist yet and when the hash is unknown.
        return (entries == null || entries.size() <= 0 ) ? null
                : (WordEntry) entries.get(Integer.valueOf(hashcode));
    }

    /**
     * Read Integer value from a buffer with the given starting point.
     * 
     * @param buf
     * Resource buffer.
     * @param offset
     * Starting offset point.
     * @return An integer built from four continuous bytes.
     * */
    private int readInt(byte[] buf, int offset) {
        int value = 0;
        for (int i = offset; i < offset + 4; i++) {
            // This reads big-endian, the byte order recordWord uses to write the hash. For
            // example, bytes 12 34 56 78 read as 0x12345678.
            value = (value << 8) | (buf[i] & 255);
        }
        return value;
    }

    /**
     * Save current word frequency information to file system.
     */
    private final void saveToFile() {
        // The file image is the header section followed directly by the record section. init
        // splits them again using the item count in byte 0.
        ByteArrayOutputStream bout = new ByteArrayOutputStream(4096);
        try {
            bout.write(headerBuffer, 0, headerLength);
            bout.write(recordBuffer, 0, recordLength);
        } catch (Exception e) {
        }
        byte[] data = bout.toByteArray();
        try {
            bout.close();
        } catch (Exception e) {
        }
        if (data != null) {
            // The file is stored AES-encrypted as a whole, and init decrypts it before parsing.
            byte[] cd = AppState.chiperEncrypt.AESEncrypt(data);
            SysFileManager.save(AppState.sysFilePath + AppStrings.fileNames[35], cd);
        }
        // ok, saved.
        pendingBytes = 0;
    }

    /**
     * Reset state variables.
     */
    private final void resetState() {
    	// An empty string gives hash 0, so a new word whose hash is also 0 is treated as a repeat
    	// of the last word.
    	lastWord = "";
        lastIndex = -1;
        currentOffset = 0;
    }
    
    /**
     * Initiate header and record buffers, load word frequency records common
     * used in the past, set default values of start point offset.
     */
    private final void init() {
    	// Header capacity is 18432 bytes and record capacity is 92160 bytes, which is 10240
    	// records of 9 bytes. Byte 0 of the header is the item count, so an empty header is 1 byte
    	// long.
    	headerBuffer = new byte[18432];
    	recordBuffer = new byte[92160];
        currentOffset = 0;
        pendingBytes = 0;
    	headerLength = 1;
    	recordLength = 0;
    	byte[] data = SysFileManager.open(AppState.sysFilePath + AppStrings.fileNames[35], false);
    	if (data != null) {
    		// load
    		data = AppState.chiperEncrypt.AESDecrypt(data);
    		if (data != null) {
    			try {
    				// The item count fits in one unsigned byte, 0 to 255. recordWord stops adding
    				// words at 255.
    				int total = (data[0] & 255);
        			int pos = 1;
        			for (int i = 0; i < total; i++) {
        				int hashcode = readInt(data, pos);
        				pos += 4;
        				// Skip the length byte and then the word itself. pos now points at the 12
        				// counter bytes, which is the offset stored in the entry.
        				pos += 1 + (data[pos] & 255);
        				if (entries == null) {
        					entries = new TreeMap<Integer, WordEntry>();
        				}
        				// The entry index is the word's position in the file. New words take
        				// entries.size(), which continues the same numbering.
        				WordEntry item = new WordEntry(this, pos, (short)i);
        				entries.put(Integer.valueOf(hashcode), item);
        				// Each item is 4 + 1 + length + 12 bytes. For example, a 3-character word
        				// takes 20 bytes.
        				pos += 12;
        			}
        			headerLength = pos;
        			System.arraycopy(data, 0, headerBuffer, 0, headerLength);
        			// Whatever follows the header is the record section. A partial trailing record
        			// is dropped, so 100 bytes yield 11 records, or 99 bytes.
        			pos = data.length - pos;
        			if (pos >= 9) {
        				recordLength = (pos / 9) * 9;
            			// The records are read from the end of the header. Because data.length -
            			// pos equals the original header end, they are copied starting from that
            			// point.
            			System.arraycopy(data, data.length - pos, recordBuffer, 0, recordLength);
        			}
    			} catch (Exception e) {
    				// On a malformed file, both sections fall back to empty. Entries parsed before
    				// the failure stay in the map.
    				headerLength = 1;
    				recordLength = 0;
    			}
			}
    	}
    }

    /**
     * Read codes for a word by hashcode, then fill it in the input code array.
     * @param hashcode The input word hashcode.
     * @param codes Integer array to record code values.
     * @return An integer value bigger than or equal to 0 represents success, otherwise if <b>-1</b> that means no such word record could be found.
     */
    public final int loadCodes(int hashcode, int[] codes) {
    	final WordEntry item = findEntry(hashcode);
    	if (item == null) {
    		return -1;
    	}
    	int off = item.offset;
    	// The 12 counter bytes are read as six big-endian 16-bit values. codes must hold at least
    	// 6 elements.
    	for (int i = 0, dst = 0; i < 12; i += 2) {
    		codes[dst++] = ((headerBuffer[off] & 255) << 8)
			| (headerBuffer[off + 1] & 255);
    		off += 2;
    	}
    	// This returns the entry's position in the header, not its keyword sort code.
    	return item.index;
    }
    
    /**
     * Record a poetential word in user input behavior titles at first in subsequent operations.
     * 
     * @param word
     * The inputed word.
     * @return An integer value that gets the sort code of the given word, if
     * there is no such word in the map, return <i>0</i>. If the given word is
     * null, empty or too long -- over 64 characters, return <i>-2</i>.
     */
    public final int recordWord(String word) {
    	if (word == null) {
    		currentOffset = 0;
    		return -2;
    	}
    	word = word.trim();
    	// Ignore the null string or string too long
    	int wlen = word.length();
    	// Words longer than 64 characters are rejected because charBuffer holds 64 characters.
    	if (wlen == 0 || wlen > 64) {
    		currentOffset = 0;
    		return -2;
    	}
    	int hashcode = word.hashCode();
    	// A repeat of the last word, matched by hash, returns the cached code without counting it
    	// again.
    	if (hashcode == lastWord.hashCode()) {
    		return lastIndex;
    	}
    	int code = 0;
		if (wordIndex != null && wordIndex.size() > 0) {
			long now = System.currentTimeMillis();
	        Integer value = (Integer) wordIndex.get(hashcode);
	        if (value != null) {
	        	// A non-keyword leaves code at 0, which is what getLastIndex then reports.
	        	code = value.intValue() + 1;
	        }
		}
		lastIndex = code;
		// These global flags follow the most recent distinct word, and both are cleared for
		// non-keywords.
		AppState.isFifthPackage = (code == 5);
		AppState.isEighthPackage = (code == 8);
		lastWord = word;
		long currentTime = System.currentTimeMillis();
    	// The timestamp is in whole seconds, so it fits the 4-byte record field until 2106.
    	currentTime /= 1000L;
    	// The pending count grows by characters, not bytes. save uses it against its 1024
    	// threshold.
    	pendingBytes += wlen;
		byte ahighbyte = (byte) (hashcode >> 24),
			ahighbyte2 = (byte) (hashcode >> 16),
			ahighbyte3 = (byte) (hashcode >> 8),
			alowbyte = (byte) (hashcode);
		int offset = -1;
        short index = -1;
    	WordEntry entry = findEntry(hashcode);
    	// get back from cache for word record.
        if (entry != null) {
            offset = entry.offset;
            index = entry.index;
        }
        if (entry != null) {
        	// word entry in cache, update occurence.
	    	currentOffset = offset;
	        // Counter at byte 0 of the entry, the first of the six. currentOffset must be set
	        // first, because bumpCount reads it.
	        short tCount = (short) bumpCount((byte) 0, lastWord);
	        // append new records
	        if (index != -1 && tCount > 0 && tCount <= 512) {
	            appendRecord(index, currentTime, 0L);
	        }
		} else {
			// new word records, add in headerBuffer.
			currentOffset = 0;
			if ((headerBuffer[0] & 255) < 255) {
				// there are still rooms for record
				int len = wlen + 4// hashcode
		        	+ 1// word kength
		        	+ 12// code-to-frequency map
		        	+ headerLength;
				// The new item must fit strictly inside the header buffer. For example, a
				// 10-character word needs 27 bytes past headerLength.
				if (len < headerBuffer.length) {
					// ok, record new word for future usage.

                    // update header section.
					int pos = 0;
					// Increments the item count kept in byte 0, which stays at 255 or below
					// because of the check above.
					headerBuffer[0] = (byte) (headerBuffer[0] + 1);
	                // hashcode, 4 bytes
					headerBuffer[headerLength++] = ahighbyte;
					headerBuffer[headerLength++] = ahighbyte2;
					headerBuffer[headerLength++] = ahighbyte3;
					headerBuffer[headerLength++] = alowbyte;
					// length of word, one byte
					headerBuffer[headerLength++] = (byte) wlen;
					// the word value, | Length | bytes
					Arrays.fill(charBuffer, '\0');
					// Only the low 8 bits of each character are stored, so characters above 0xFF
					// lose their high byte in the header.
					lastWord.getChars(0, wlen, charBuffer, 0);
					pos = 0;
					while (pos < wlen) {
						headerBuffer[headerLength++] = (byte) charBuffer[pos++];
					}

					// record as current position
					currentOffset = headerLength;
					// put in word cache.
					if (entries == null) {
                    	entries = new TreeMap<Integer, WordEntry>();
                    }
					int code1 = entries.size();
					// The entry index is the next position, so it matches the file order that init
					// rebuilds on load.
					entry = new WordEntry(this, currentOffset, (short) code1);
					entries.put(Integer.valueOf(hashcode), entry);
					// init frequency
					pos = 0;
					while (pos < 12) {// six pair of code map.
						headerBuffer[headerLength++] = (byte) 0;
						pos++;
					}
					// The first counter starts at 1, with this occurrence counted in its low byte.
					headerBuffer[currentOffset + 1] = (byte) 1;
					
					// append new records
			        if (entry.index != -1) {
			            appendRecord(entry.index, currentTime, 0L);
			        }
				}
			}
		}
    	// Returns the keyword sort code, 0 for a non-keyword.
    	return lastIndex;
    }
    
    /**
     * Increase occurence of the specified word by <b>one</b>.
     * @param code Byte offset of the counter inside the word entry.
     * @param word The intimate word.
     * @return An integer value represent the after-adding occurence. If fail, return <b>-1</b>.
     * */
    public final int bumpCount(byte code, String word) {
        // currentOffset is 0 until recordWord has located or created an entry. It is also reset on
        // rejected input.
        if (currentOffset == 0) {
            return (short) -1;
        }
        if (lastWord == null) {
        	return (short) -1;
        }
        int compared = (word.hashCode());
        // The word must be the last recorded one, matched by hash, so counts go only to that
        // word's entry.
        if (compared != lastWord.hashCode()) {
        	return (short) -1;
        }
        // code is a byte offset within the 12-byte counter area and should be even, from 0 to 10.
        int off = code + currentOffset;
    	compared = ((headerBuffer[off] & 255) << 8)
			| (headerBuffer[off + 1] & 255);
    	compared++;
    	// The counter saturates: at 32499 it is no longer written and -1 is returned, so records
    	// stop.
    	if (compared < 32500) {
    		headerBuffer[off] = (byte)(compared >> 8);
    		headerBuffer[off + 1] = (byte) compared;
            return compared;
        }
		return -1;
    }

    /** 
     * Clear word frequency info.
     * */
    public final void clear() {
    	pendingBytes = 0;
    	// Only the counters and lengths are reset. The existing bytes are overwritten as new words
    	// arrive.
    	headerBuffer[0] = (byte) 0;
    	headerLength = 1;
    	recordLength = 0;
    	if (entries != null) {
    		entries.clear();
    	}
    	resetState();
    }
    
    /** 
     * Gets the last word index.
     * @return The index of the word in keywords list. If there is no such word in that list, **0** will be returned.
     * */
    public final int getLastIndex() {
    	return lastIndex;
    }

    /**
     * Get records whose key is as the same as the specified code, every time an iteration over the records list is performed, if a hit occurs, the after-it record is copied to a new array, the length of this array
      depends on the <b>limit</b> variable.
      In generally, the maximum limit is 512.
     * @param code Sort code
     * @param limit The limit variable, say, how many records you want to get.
     * @return byte array filled with records.
     * */
    public final byte[] getRecords(int code, int limit) {
    	if (code < 0 || limit <= 0) {
    		return null;
    	}
    	// Caps the result at 512 records, or 4096 bytes.
    	if (limit > 512) {
    		limit = 512;
    	}
    	// timestamp, 4 bytes, plus type, 4 bytes.
    	byte[] dst = new byte[limit * 8];
    	int length = 0, dstpos = 0;
        byte key;
		// Records are scanned in stored order, oldest first, in 9-byte steps. The result drops the
		// 1-byte code and keeps 8 bytes per record.
		for (int pos = 0; pos < recordLength; pos += 9) {
			key = recordBuffer[pos];
			// Codes are stored as one unsigned byte, so a code above 255 never matches.
			if ((short) (key & 255) == code) {
				System.arraycopy(recordBuffer, pos + 1, dst, dstpos, 8);
				dstpos += 8;
				length++;
				if (--limit == 0) {
					break;
				}
			}
		}
        if (length != 0) {
            // The result is trimmed to the records found. For example, 3 hits give 24 bytes.
            byte[] result = new byte[ length * 8];
            System.arraycopy(dst, 0, result, 0, result.length);
            return result;
        }
		return null;
    }
    
    /**
     * Save all the word freqency records to file. That is done every 1KB data increase only by default on condition that the input <b>force</b> parameter is false.
     * @param force Save the file no matter what if you set a true.
     * */
    public final void save(boolean force) {
        // Without force, a write happens only after at least 1024 characters of new words.
        if (force || pendingBytes >= 1024) {// 1KB
            saveToFile();
        }
    }
}
