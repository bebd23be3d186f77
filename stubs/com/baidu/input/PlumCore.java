// Stand-in (replacement) for com.baidu.input.PlumCore, the Java face of the maker's native input
// engine, which is not available. Written from this project's callers (ImeCore extends it); not
// the maker's code. It has no dictionary: it keeps the keys it is given and offers them back as
// the first candidate, followed by the user's phrases for that code, so that typing, candidates
// and commit run through the project's own code; the symbol query (PlFind mode 6) lists the
// user's symbols.
// What the user adds (learned words, phrases, symbols, contacts, cells) is kept the plain way,
// in memory, and as text files beside the engine files named in PlInit, which PlInit reads back:
// the words, written at each change, in the user dictionary file that the settings export copies
// and the word reset deletes (AppStrings.dictFileNames[2]); the symbols in the app's symbol file
// (AppStrings.sysFiles[49]), written when they are imported; the phrases, written by PlFlush.
// A stand-in handwriting data file starts with its version, a 4-byte big-endian int.
package com.baidu.input;

import android.content.pm.PackageInfo;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.KeywordInfo;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input.pub.PhraseInfo;
import com.baidu.util.FileHelper;
import com.baidu.util.GraphicsLibrary;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlumCore {
    /** PlGetStr list of the user words found by PlFindUsWord. */
    private static final int LIST_USER_WORDS = 100;
    /** PlFindUsWord mode of the English user words; every other mode means Chinese. */
    private static final int MODE_EN_WORDS = 20;
    /** PlFind mode of the symbol query. */
    private static final int MODE_SYMBOLS = 6;

    // ---- the query: the keys typed so far and their case flags; the candidate last handed out
    private final StringBuilder keys = new StringBuilder();
    private String lastCandidate;
    private final byte[] encase = new byte[64];
    /** Set by the symbol query (PlFind mode 6) until keys are typed or cleared. */
    private boolean symbolQuery;
    /** Keys of the candidates chosen (PlQueryCmd 1) since the keys were last cleared: pending. */
    private int chosenKeys;

    // ---- settings handed to the engine
    private final Map<Integer, String> keyMap = new HashMap<Integer, String>();
    private final Map<Integer, int[]> keyRects = new HashMap<Integer, int[]>();
    private int[] boardRect;
    private final Map<Integer, byte[]> configs = new HashMap<Integer, byte[]>();
    private int[] handwritingConfig;
    private int handwritingVersion;
    private String spScheme = "";
    private String[] enginePaths;
    private int dictExpected;
    private int dictReceived;

    // ---- user data
    private final List<String> cnWords = new ArrayList<String>();
    private final List<String> enWords = new ArrayList<String>();
    private final List<String> foundWords = new ArrayList<String>();
    private final List<Group> groups = new ArrayList<Group>();
    private int nextGroupId = 1;
    private List<Phrase> listedPhrases = new ArrayList<Phrase>();
    private final Map<PhraseInfo, Phrase> fetchedPhrases = new IdentityHashMap<PhraseInfo, Phrase>();
    private final List<String> symbols = new ArrayList<String>();
    private String[] contactLabels;
    private final List<Contact> contacts = new ArrayList<Contact>();
    private final List<CellInfo> cells = new ArrayList<CellInfo>();
    private int nextCellId = 1;
    private final List<Integer> keywordCells = new ArrayList<Integer>();
    private int nextKeywordCellId = 1;

    private static final class Group {
        int id;
        String name;
        boolean open;
        final List<Phrase> phrases = new ArrayList<Phrase>();
    }

    private static final class Phrase {
        String code;
        String word;
        int pos;
    }

    private static final class Contact {
        String name;
        String[] labels;
        String[] values;
    }

    // ================= start-up and shut-down

    public void PlInit(String[] paths, PackageInfo info, boolean dictReady) {
        enginePaths = paths;
        clearKeys();
        cnWords.clear();
        enWords.clear();
        groups.clear();
        symbols.clear();
        importWords(userFile(AppStrings.dictFileNames[2]));
        importPhrases(userFile("plumcore_phrases.txt"));
        importLines(userFile(AppStrings.sysFiles[49]), symbols);
        // The handwriting data (AppStrings.sysFiles[24], see AppState.hasCoreFile).
        PlHandWritingRefresh(paths != null && paths.length > 24 ? paths[24] : null);
    }

    /** Writes the user's words and phrases beside the engine files (see PlInit). */
    public void PlFlush() {
        saveWords();
        exportPhrases(userFile("plumcore_phrases.txt"));
    }

    public void PlClose() {
        clearKeys();
    }

    /** Announces a dictionary of size bytes; the stand-in only counts what arrives. */
    public boolean PlCiKuAlloc(int size, int dictId) {
        dictExpected = size;
        dictReceived = 0;
        return size > 0;
    }

    public boolean PlCiKuAppend(byte[] buffer, int offset, int length, int dictId) {
        if (buffer == null || length < 0 || length > buffer.length || offset != dictReceived
                || dictReceived + length > dictExpected) {
            return false;
        }
        dictReceived += length;
        return true;
    }

    public boolean PlCiKuCheck(int total, int dictId) {
        return total == dictReceived && total > 0;
    }

    // ================= typing and candidates

    /**
     * Takes the zero-terminated key codes as the query, upper-casing letters whose PlSetEncase
     * flag has bit 1; returns the candidate count. Mode 6, the symbol query, lists the user's
     * symbols (see PlCount); key changes nothing here.
     */
    public int PlFind(byte[] codes, int key, int mode) {
        keys.setLength(0);
        symbolQuery = mode == MODE_SYMBOLS;
        for (int i = 0; codes != null && i < codes.length && codes[i] != 0; ++i) {
            keys.append(withCase((char) (codes[i] & 0xff), i < encase.length && (encase[i] & 1) != 0));
        }
        return PlCount(0);
    }

    public void PlSetEncase(byte[] flags) {
        Arrays.fill(encase, (byte) 0);
        if (flags != null) {
            System.arraycopy(flags, 0, encase, 0, Math.min(flags.length, encase.length));
        }
    }

    /** Inserts the key keyState at position (bit 1 of flags: upper case); returns the count. */
    public int PlKpAppendPoint(byte type, int position, short start, short end, int flags,
            byte keyState) {
        int at = Math.max(0, Math.min(position, keys.length()));
        keys.insert(at, withCase((char) (keyState & 0xff), (flags & 1) != 0));
        return PlCount(0);
    }

    /** Removes count keys from position on (the caller's index of the removed key); the count. */
    public int PlKpDeletePoint(byte type, int position, int count) {
        int begin = Math.max(0, Math.min(position, keys.length()));
        keys.delete(begin, Math.min(keys.length(), begin + Math.max(0, count)));
        return PlCount(0);
    }

    public void PlKpClean() {
        clearKeys();
    }

    public void PlClean() {
        clearKeys();
    }

    /**
     * List 0 holds the typed keys while keys are typed, then the words of the phrases (of open
     * groups) whose code they are; after the symbol query without keys, the user's symbols; the
     * other lists are empty.
     */
    public int PlCount(int list) {
        if (list == 0 && symbolQuery && keys.length() == 0) {
            return symbols.size();
        }
        return list == 0 && keys.length() > 0 ? 1 + phrasesFor(keys).size() : 0;
    }

    /**
     * Fills str with entry index of a list: of list 0 (and its other form, list 3) the typed keys,
     * then the phrase words (ATTR_PHRASE), or after the symbol query the symbols (see PlCount), of
     * list 100 the user words that PlFindUsWord found.
     * Past the end str.value becomes null.
     * A candidate that is a learned word may be deleted (ATTR_CAN_DEL, see PlQueryCmd 4); one
     * that is a kept contact's name is marked ATTR_CONTACT.
     */
    public void PlGetStr(CoreString str, int index, int list) {
        String value = null;
        boolean phrase = false;
        if (list == 0 && symbolQuery && keys.length() == 0) {
            value = index >= 0 && index < symbols.size() ? symbols.get(index) : null;
        } else if ((list == 0 || list == 3) && index == 0 && keys.length() > 0) {
            value = keys.toString();
            lastCandidate = value;
        } else if ((list == 0 || list == 3) && index > 0 && index <= phrasesFor(keys).size()) {
            value = phrasesFor(keys).get(index - 1);
            phrase = true;
        } else if (list == LIST_USER_WORDS && index >= 0 && index < foundWords.size()) {
            value = foundWords.get(index);
        }
        str.value = value;
        str.attr = value != null && (cnWords.contains(value) || enWords.contains(value))
                ? CoreString.ATTR_CAN_DEL : phrase ? CoreString.ATTR_PHRASE : 0;
        if (value != null && PlCtGetCount(value) > 0) {
            str.attr |= CoreString.ATTR_CONTACT;
        }
        str.mmType = 0;
        if (value != null) {
            str.index = index;
        }
    }

    /** The text shown for the keys (the keys themselves), each key one character wide. */
    public String PlGetShow(int index, byte[] widths) {
        if (widths != null) {
            Arrays.fill(widths, 0, Math.min(keys.length(), widths.length), (byte) 1);
        }
        return keys.toString();
    }

    /** Keys the candidate consumes, keys it matches, its length: all the key count. */
    public int[] PlMatchInfo(int index) {
        int n = index == 0 ? keys.length() : 0;
        return new int[] {n, n, n};
    }

    /** Longest code of the input method; 0 means no limit, as there is no code table. */
    public int PlGetMatchLen() {
        return 0;
    }

    /** Keys taken as an abbreviation of a long word: none. */
    public int PlIsLongJP() {
        return 0;
    }

    /**
     * Query commands: 1 chooses a candidate (the keys are used up and become pending; answers
     * how many), 2 clears the keys, pending ones too, 4 forgets the candidate's word as a user
     * word, 8 and 9 give the pending key runs (one run, the chosen keys) and their lengths, 41
     * and 42 turn to the words that follow a committed text (none without a dictionary: the list
     * empties), 63 gives the keys covered by a complete match (all). Other commands touch nothing
     * this stand-in keeps and answer 0.
     */
    public int PlQueryCmd(int index, int cmd) {
        int n = keys.length();
        switch (cmd) {
        case 1:
            if (index == 0 && n > 0) {
                keys.setLength(0);
                chosenKeys += n;
                return n;
            }
            return 0;
        case 2:
        case 41:
        case 42:
            clearKeys();
            return 0;
        case 4:
            // The candidate is the one last handed out: the app may clear the keys before the
            // user confirms (the candidate's action dialog).
            if (index == 0 && lastCandidate != null) {
                String word = lastCandidate;
                boolean removed = cnWords.remove(word) | enWords.remove(word);
                saveWords();
                return removed ? 1 : 0;
            }
            return 0;
        case 8:
            return chosenKeys > 0 ? 1 : 0;
        case 9:
            return index == 0 ? chosenKeys : 0;
        case 63:
            return n;
        default:
            return 0;
        }
    }

    /** No spelling corrections are known. */
    public String PlKpFindChCor(int index) {
        return null;
    }

    /** No correction tips: the arrays are left as given; answers the tip count 0. */
    public int PlKpQueryIecTip(int index, byte[] chars, byte[] flags) {
        return 0;
    }

    /** Likelihood of each next letter: none known, so all 0. */
    public void PlGetHotLetter(byte[] flags) {
        if (flags != null) {
            Arrays.fill(flags, (byte) 0);
        }
    }

    /** Pinyin of a handwritten character: unknown without a dictionary. */
    public byte[] PlGetHWPinyin(char c) {
        return null;
    }

    /** Traditional form of a text: without a dictionary the text itself. */
    public String PlFindFT(String text) {
        return text;
    }

    // ================= keyboard settings

    public void PlSetKeyMap(int code, char value) {
        String values = keyMap.get(code);
        if (values == null) {
            keyMap.put(code, String.valueOf(value));
        } else if (values.indexOf(value) < 0) {
            keyMap.put(code, values + value);
        }
    }

    public void PlCleanKeyMap() {
        keyMap.clear();
    }

    /** Derives the touch correction from the key map; there is none without a dictionary. */
    public void PlSetKeyMapAutofix() {
    }

    public void PlKpAddKey(byte code, int[] rect) {
        keyRects.put(code & 0xff, rect.clone());
    }

    public void PlKpSetRect(int[] rect) {
        boardRect = rect.clone();
    }

    /** Chooses the shuangpin scheme by name; this stand-in knows none, so no key maps to one. */
    public void PlSetSP(String scheme) {
        spScheme = scheme == null ? "" : scheme;
    }

    /** Shuangpin initials of a key written to buffer; answers their length (0, see PlSetSP). */
    public int PlGetSPMapSheng(byte key, byte[] buffer) {
        return 0;
    }

    /** Shuangpin finals of a key written to buffer; answers their length (0, see PlSetSP). */
    public int PlGetSPMapYun(byte key, byte[] buffer) {
        return 0;
    }

    public void PlConfig(byte[] config, int type) {
        configs.put(type, config == null ? null : config.clone());
    }

    // ================= learned (user) words

    public void PlAdjustEnWord(String word, int flag) {
        learn(enWords, word);
        saveWords();
    }

    public void PlAdjustCnWordbyUni(String word, String pinyin, int flag) {
        learn(cnWords, word);
        saveWords();
    }

    /** Lists the user words starting with prefix (English for mode 20); answers their count. */
    public int PlFindUsWord(String prefix, int mode) {
        foundWords.clear();
        for (String w : mode == MODE_EN_WORDS ? enWords : cnWords) {
            if (prefix == null || w.startsWith(prefix)) {
                foundWords.add(w);
            }
        }
        return foundWords.size();
    }

    /** Removes a Chinese word by its place in the last listing, an English one by its text. */
    public int PlDeleteUsWord(byte[] word, int index, boolean chinese) {
        boolean removed;
        if (chinese) {
            removed = index >= 0 && index < foundWords.size() && cnWords.remove(foundWords.get(index));
        } else {
            int len = 0;
            while (word != null && len < word.length && word[len] != 0) {
                ++len;
            }
            removed = word != null && enWords.remove(new String(word, 0, len));
        }
        saveWords();
        return removed ? 0 : -1;
    }

    /** Words of the system dictionary: there is none. */
    public boolean PlIsCNSysword(int index) {
        return false;
    }

    public boolean PlIsENSysword(byte[] word) {
        return false;
    }

    /** Forgets the oldest percent of the user words; answers how many were removed. */
    public int PlUsWordReduce(int percent) {
        int removed = 0;
        for (List<String> words : Arrays.asList(cnWords, enWords)) {
            int n = words.size() * percent / 100;
            words.subList(0, n).clear();
            removed += n;
        }
        saveWords();
        return removed;
    }

    /**
     * Writes the user words of a type, one a line, as the word sync reads them (CiKuParser): 1
     * the Chinese words as UTF-16LE text with its byte-order mark, else the English words as
     * UTF-8; answers their count, or -1 when nothing was written.
     */
    public int PlExportWords(String fileName, byte type) {
        return type == 1 ? exportLines(fileName, cnWords, "UTF-16LE") : exportLines(fileName, enWords, "UTF-8");
    }

    /** Learns the words of a text file, one a line; answers their count, -1 when unreadable. */
    public int PlImportWords(String fileName, int type) {
        int n = importWords(fileName);
        saveWords();
        return n;
    }

    /** Converts a file of an older version's format: this stand-in knows no such format. */
    public int PlOldUeExport(String oldFile, String textFile) {
        return -1;
    }

    public int PlOldCpExport(String oldFile, String textFile) {
        return -1;
    }

    public int PlImportOldUzFile(String sysFile, String oldFile) {
        return -1;
    }

    public void PlEmojiAdjustEmojiRelation(String emoji, int length, char code, int show) {
        // Learns which emoji follows which, for predictions this stand-in does not make.
    }

    // ================= phrases (own shortcuts): groups of code=word entries

    public int PlPhraseGPGetCount() {
        return groups.size();
    }

    public void PlPhraseGPGetInfo(PhraseGPInfo info, int index) {
        Group g = groups.get(index);
        info.group_id = g.id;
        info.word = g.name;
        info.is_open = g.open;
        info.phrase_cnt = g.phrases.size();
    }

    /** opcode 3 adds a group, 1 renames it or sets it open or closed, 2 removes it. */
    public int PlPhraseGPEdit(PhraseGPInfo info, byte opcode) {
        Group g = findGroup(info.group_id);
        switch (opcode) {
        case 3:
            g = new Group();
            g.id = nextGroupId++;
            groups.add(g);
            info.group_id = g.id;
            // fall through: name and state are taken as for a change
        case 1:
            if (g == null) {
                return -1;
            }
            g.name = info.word;
            g.open = info.is_open;
            return 0;
        case 2:
            return g != null && groups.remove(g) ? 0 : -1;
        default:
            return -1;
        }
    }

    /** Lists the phrases of a group for PlPhraseGetInfo; answers their count. */
    public int PlPhraseGetCount(int groupId) {
        Group g = findGroup(groupId);
        listedPhrases = g == null ? new ArrayList<Phrase>() : new ArrayList<Phrase>(g.phrases);
        fetchedPhrases.clear();
        return listedPhrases.size();
    }

    public void PlPhraseGetInfo(PhraseInfo info, int index) {
        Phrase p = listedPhrases.get(index);
        fetchedPhrases.put(info, p);
        info.code = p.code;
        info.word = p.word;
        info.pos = p.pos;
        for (Group g : groups) {
            if (g.phrases.contains(p)) {
                info.group_id = g.id;
            }
        }
    }

    /**
     * opcode 3 or 4 adds info to its group, 1 changes the phrase info was fetched as, 2 removes
     * it (or the phrase of its group with its code and word); 0 on success, else -1.
     */
    public int PlPhraseEdit(PhraseInfo info, byte opcode) {
        Group g = findGroup(info.group_id);
        Phrase p = fetchedPhrases.get(info);
        switch (opcode) {
        case 3:
        case 4:
            if (g == null) {
                return -1;
            }
            p = new Phrase();
            g.phrases.add(p);
            // fall through
        case 1:
            if (p == null) {
                return -1;
            }
            p.code = info.code;
            p.word = info.word;
            p.pos = info.pos;
            return 0;
        case 2:
            if (p == null && g != null) {
                p = findPhrase(g, info.code, info.word);
            }
            for (Group each : groups) {
                if (p != null && each.phrases.remove(p)) {
                    fetchedPhrases.remove(info);
                    return 0;
                }
            }
            return -1;
        default:
            return -1;
        }
    }

    /**
     * Reads a phrase file: "[name]" lines open a group (made when missing), "code=word" lines add
     * to the group last opened (or the first). Answers the phrases added, -1 when unreadable.
     */
    public int PlPhraseImport(String fileName, boolean userFile) {
        return importPhrases(fileName);
    }

    /** Writes the phrases in the form PlPhraseImport reads; answers their count or -1. */
    public int PlPhraseExport(String fileName, int groupId) {
        return exportPhrases(fileName);
    }

    // ================= symbols

    /** Takes the symbols of a file, one a line, as the symbol set; their count, -1 if unreadable. */
    public int PlSymImport(String fileName, boolean userFile) {
        List<String> read = new ArrayList<String>();
        int n = importLines(fileName, read);
        if (n >= 0) {
            symbols.clear();
            symbols.addAll(read);
            exportLines(userFile(AppStrings.sysFiles[49]), symbols, "UTF-8");
        }
        return n;
    }

    public int PlSymExport(String fileName) {
        return exportLines(fileName, symbols, "UTF-8");
    }

    // ================= contacts

    public void PlCtClean() {
        contacts.clear();
    }

    public void PlCtAddAttris(String[] labels) {
        contactLabels = labels == null ? null : labels.clone();
    }

    /** Adds (or replaces) the contact name with its entries: labels[i] names values[i]. */
    public int PlCtAddContact(String name, String[] labels, String[] values) {
        PlCtDeleteContact(name, 0);
        Contact c = new Contact();
        c.name = name;
        c.labels = labels.clone();
        c.values = values.clone();
        contacts.add(c);
        return 0;
    }

    public int PlCtDeleteContact(String name, int flags) {
        for (Iterator<Contact> it = contacts.iterator(); it.hasNext();) {
            if (it.next().name.equals(name)) {
                it.remove();
                return 0;
            }
        }
        return -1;
    }

    /**
     * Entries of the contact whose id PlCtGetCount answered: its labels, then its values; null
     * when there is none.
     */
    public String[] PlCtGetContact(int id) {
        if (id < 1 || id > contacts.size()) {
            return null;
        }
        Contact c = contacts.get(id - 1);
        String[] result = new String[c.labels.length + c.values.length];
        System.arraycopy(c.labels, 0, result, 0, c.labels.length);
        System.arraycopy(c.values, 0, result, c.labels.length, c.values.length);
        return result;
    }

    /**
     * Id of the contact name for PlCtGetContact: its place in the list, from 1; -1 when there is
     * no such contact.
     */
    public int PlCtGetCount(String name) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).name.equals(name)) {
                return i + 1;
            }
        }
        return -1;
    }

    // ================= dictionary cells and keyword cells

    /**
     * Installs the cell file (named by its file name, enabled); answers its id, -1 if missing. A
     * stand-in cell file starts with the cell's server id, a 4-byte big-endian int (0 if shorter).
     */
    public int PlCellInstall(String fileName) {
        File f = fileName == null ? null : new File(fileName);
        if (f == null || !f.isFile() || nextCellId > 0xff) {
            return -1;
        }
        CellInfo cell = new CellInfo();
        int id = nextCellId++;
        cell.set_int(headInt(fileName), id | 0x80000000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        cell.set_str(f.getName(), "", "", "");
        cells.add(cell);
        return id;
    }

    public int PlCellUninstall(int id) {
        CellInfo cell = findCell(id);
        return cell != null && cells.remove(cell) ? 0 : -1;
    }

    public int PlCellEnable(int id, boolean enable) {
        CellInfo cell = findCell(id);
        if (cell == null) {
            return -1;
        }
        cell.client_guid = enable ? cell.client_guid | 0x80000000 : cell.client_guid & 0xff;
        return 0;
    }

    public int PlCellCount() {
        return cells.size();
    }

    /** Copies the installed cells into the array; answers how many were copied. */
    public int PlCellGetinfo(CellInfo[] infos) {
        int n = Math.min(infos.length, cells.size());
        for (int i = 0; i < n; ++i) {
            if (infos[i] == null) {
                infos[i] = new CellInfo();
            }
            copyCell(cells.get(i), infos[i]);
        }
        return n;
    }

    public int PlCellGetinfoById(CellInfo info, int id) {
        CellInfo cell = findCell(id);
        if (cell == null) {
            return -1;
        }
        copyCell(cell, info);
        return 0;
    }

    /** Version of the built-in cells: there are none, so 0. */
    public int PlCellGetVer(int which) {
        return 0;
    }

    public int PlCellGetSysVER() {
        return 0;
    }

    /** Installs a keyword cell from a file or from data; answers its id, -1 without either. */
    public int PlKeywordCellInstall(String fileName, byte[] data, int length) {
        boolean present = fileName != null ? new File(fileName).isFile()
                : data != null && length > 0;
        if (!present) {
            return -1;
        }
        int id = nextKeywordCellId++;
        keywordCells.add(id);
        return id;
    }

    public int PlKeywordCellUninstall(int id) {
        return keywordCells.remove(Integer.valueOf(id)) ? 0 : -1;
    }

    /** Non-zero (and info filled) when keyword cell id is installed. */
    public int PlKeywordCellInfoByCellId(KeywordInfo info, int id) {
        if (!keywordCells.contains(id)) {
            return 0;
        }
        info.set_int(0, 0, id, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        return 1;
    }

    /** Looks for keywords in a text; this stand-in reads no keyword data, so finds none. */
    public int PlKeywordFindLian(String text, int length) {
        return 0;
    }

    /** The keyword PlKeywordFindLian found: none, so keyword.value becomes null. */
    public void PlKeywordGetSentenceKeyword(CoreString keyword) {
        keyword.value = null;
        keyword.attr = 0;
        keyword.mmType = 0;
    }

    // ================= other data files and versions

    /** Writes the MD5 of a file as 32 hex digit values (0..15) into md5; -1 when unreadable. */
    public int PlCheckFileMD5(String fileName, byte[] md5) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(fileName);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            byte[] d = digest.digest();
            for (int i = 0; i < d.length && 2 * i + 1 < md5.length; ++i) {
                md5[2 * i] = (byte) ((d[i] >> 4) & 0xf);
                md5[2 * i + 1] = (byte) (d[i] & 0xf);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Takes a new grammar file: 0 when it exists, else -1 (its content is not read). */
    public int PlGramRefresh(String fileName) {
        return fileName != null && new File(fileName).isFile() ? 0 : -1;
    }

    /** Versions of the engine and of its data files: no data is loaded, so all 0. */
    public int PlGetCoreVersion() {
        return 0;
    }

    public int PlGetGramVersion() {
        return 0;
    }

    public int PlGetZhiDaHaoVer() {
        return 0;
    }

    public int PlGetZhuyinCzVer() {
        return 0;
    }

    public int PlGetZhuyinHzVer() {
        return 0;
    }

    public int PlGetCangjieVer() {
        return 0;
    }

    // ================= handwriting: recognises nothing

    public void PlHandWritingSetConfig(int[] config) {
        handwritingConfig = config == null ? null : config.clone();
    }

    /** Loads (null: unloads) the handwriting data: 0 when done, -1 when the file is missing. */
    public int PlHandWritingRefresh(String fileName) {
        if (fileName != null && !new File(fileName).isFile()) {
            return -1;
        }
        handwritingVersion = fileName == null ? 0 : headInt(fileName);
        return 0;
    }

    /** Version of the loaded handwriting data (read from its head), 0 when none is loaded. */
    public int PlHandWritingVersion() {
        return handwritingVersion;
    }

    /** Takes a batch of stroke points; nothing is recognised from them. */
    public int PlHandWritingRecognizeAppand(short[] points, int mode) {
        return 0;
    }

    /** Encoded strokes of the character last recognised: none. */
    public byte[] PlHandWritingEncodePoints(int code) {
        return null;
    }

    // ================= graphics

    /** Turns count pixels to their night-mode colours (as GraphicsLibrary.changeToNightMode). */
    public void GlSetNight(int[] pixels, int count) {
        for (int i = 0; i < count && i < pixels.length; ++i) {
            pixels[i] = GraphicsLibrary.changeToNightMode(pixels[i]);
        }
    }

    /** Writes src recoloured to rgb (0xRRGGBB) into dst, each pixel keeping its own alpha. */
    public void GlChangeColor(int[] src, int[] dst, int rgb) {
        for (int i = 0; i < src.length && i < dst.length; ++i) {
            dst[i] = (src[i] & 0xff000000) | (rgb & 0xffffff);
        }
    }

    // ================= helpers

    private void clearKeys() {
        keys.setLength(0);
        symbolQuery = false;
        chosenKeys = 0;
    }

    /** The first 4 bytes of a file as a big-endian int; 0 when it is shorter or unreadable. */
    private static int headInt(String fileName) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(fileName))) {
            return in.readInt();
        } catch (Exception e) {
            return 0;
        }
    }

    private static char withCase(char c, boolean upper) {
        return upper && c >= 'a' && c <= 'z' ? (char) (c - 32) : c;
    }

    private static void learn(List<String> words, String word) {
        if (word != null && word.length() > 0) {
            words.remove(word);
            words.add(word);
        }
    }

    private List<String> phrasesFor(CharSequence code) {
        List<String> words = new ArrayList<String>();
        for (Group g : groups) {
            for (Phrase p : g.phrases) {
                if (g.open && code.toString().equals(p.code)) {
                    words.add(p.word);
                }
            }
        }
        return words;
    }

    private Group findGroup(int id) {
        for (Group g : groups) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    private static Phrase findPhrase(Group g, String code, String word) {
        for (Phrase p : g.phrases) {
            if (p.code.equals(code) && p.word.equals(word)) {
                return p;
            }
        }
        return null;
    }

    private CellInfo findCell(int id) {
        for (CellInfo cell : cells) {
            if (cell.getID() == id) {
                return cell;
            }
        }
        return null;
    }

    private static void copyCell(CellInfo from, CellInfo to) {
        to.set_int(from.server_guid, from.client_guid, from.ver1, from.ver2, from.ver3,
                from.data_type, from.inner_ver_from, from.inner_ver, from.type1, from.type2,
                from.type3, from.ci_count);
        to.set_str(from.name, from.author, from.keywords, from.info);
    }

    private String userFile(String name) {
        if (enginePaths == null || enginePaths.length == 0 || enginePaths[0] == null) {
            return null;
        }
        return new File(new File(enginePaths[0]).getParentFile(), name).getPath();
    }

    /** Writes all user words to the user dictionary file (see PlInit). */
    private void saveWords() {
        List<String> all = new ArrayList<String>(cnWords);
        all.addAll(enWords);
        exportLines(userFile(AppStrings.dictFileNames[2]), all, "UTF-8");
    }

    /** Lines of plain ASCII are English words, the others Chinese. */
    private int importWords(String fileName) {
        List<String> lines = new ArrayList<String>();
        int n = importLines(fileName, lines);
        for (String line : lines) {
            boolean ascii = true;
            for (int i = 0; i < line.length(); ++i) {
                ascii &= line.charAt(i) < 0x80;
            }
            learn(ascii ? enWords : cnWords, line);
        }
        return n;
    }

    private int exportPhrases(String fileName) {
        List<String> lines = new ArrayList<String>();
        int count = 0;
        for (Group g : groups) {
            lines.add("[" + g.name + "]");
            for (Phrase p : g.phrases) {
                lines.add(p.code + "=" + p.word);
                ++count;
            }
        }
        return exportLines(fileName, lines, "UTF-8") < 0 ? -1 : count;
    }

    private int importPhrases(String fileName) {
        List<String> lines = new ArrayList<String>();
        if (importLines(fileName, lines) < 0) {
            return -1;
        }
        Group current = groups.isEmpty() ? null : groups.get(0);
        int count = 0;
        for (String line : lines) {
            if (line.startsWith("[") && line.endsWith("]")) {
                String name = line.substring(1, line.length() - 1);
                current = null;
                for (Group g : groups) {
                    if (name.equals(g.name)) {
                        current = g;
                    }
                }
                if (current == null) {
                    current = new Group();
                    current.id = nextGroupId++;
                    current.name = name;
                    current.open = true;
                    groups.add(current);
                }
            } else if (line.indexOf('=') > 0 && current != null) {
                Phrase p = new Phrase();
                p.code = line.substring(0, line.indexOf('='));
                p.word = line.substring(line.indexOf('=') + 1);
                current.phrases.add(p);
                ++count;
            }
        }
        return count;
    }

    /** Appends the non-empty lines of a text file; answers their count, -1 when unreadable. */
    private static int importLines(String fileName, List<String> into) {
        String[] lines = fileName == null ? null : FileHelper.parseTxt(FileHelper.open(fileName, false));
        if (lines == null) {
            return -1;
        }
        int n = 0;
        for (String line : lines) {
            if (line.length() > 0) {
                into.add(line);
                ++n;
            }
        }
        return n;
    }

    /**
     * Writes the lines as a text file in charset (UTF-16LE after its byte-order mark); answers
     * their count, -1 when nothing was written.
     */
    private static int exportLines(String fileName, List<String> lines, String charset) {
        StringBuilder sb = new StringBuilder(charset.equals("UTF-16LE") ? "\ufeff" : "");
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        try {
            return fileName != null && FileHelper.save(fileName, sb.toString().getBytes(charset))
                    ? lines.size() : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
