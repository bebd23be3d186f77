/*
 * Keeps a text buffer together with the spans in it that have more than one candidate word,
 * shifting or dropping those spans as text is replaced, inserted or deleted. Each ItemHolder holds
 * a start offset into the buffer, an end field used as the span's length, and its candidate list
 * with the shown word first. matchesRange subtracts startOffset from outside positions to turn
 * them into buffer positions.
 */
package com.baidu;

import com.baidu.voicerecognition.android.Candidate;

import java.util.ArrayList;
import java.util.List;

public class SegmentList {
	private boolean hasMultipleCandidates = false;
    private List holders = new ArrayList();
    private StringBuilder text = new StringBuilder();
    public int startOffset;
    
    /**
     * True when, after subtracting startOffset, a span starts at start and ends at end. With
     * offset 10, a span at start 2 with length 3 matches 12 to 15.
     */
    private boolean matchesRange(int start, int end) { 
    	boolean res = false;
    	for (int i = 0; i < holders.size(); i++) {
    		ItemHolder holder = (ItemHolder) holders.get(i);
    		if (start - startOffset == holder.start) 
    			if (end - startOffset == holder.end + holder.start)
    				return true;
    	}
    	return res;
    }
    /**
     * Sets span segIndex to the new word's length. If the word is one of its candidates, that
     * candidate is swapped to the front; otherwise the span is dropped. Later spans shift by the
     * length change, so replacing two characters with three moves them right by one.
     */
    public void replaceText(String newText, int segIndex, int start, int end) {
    	int d = newText.length() - (end - start);
    	int index = -1;
    	for (int i = segIndex; i < holders.size(); i++) {
    		ItemHolder holder = (ItemHolder) holders.get(i);
    		if (i == segIndex) {
    			holder.end = newText.length();
    			Candidate currCandidate = (Candidate) holder.items.get(0);
    			int candIndex = -1;
    			Candidate candidate = null;
    			for (int k = 0; k < holder.items.size(); k++) {
    				if (((Candidate) holder.items.get(k)).getWord()
    						.equals(newText)) {
    					candidate = ((Candidate) holder.items.get(k));
    					candIndex = k;
    					break;
    				}
    			}
    			if (candIndex == -1) {
    				index = i;
    			} else {
	    			holder.items.set(0, candidate);
	    			holder.items.set(candIndex, currCandidate);
	    		}
    		} else {
    			holder.start += d;
    		}
    	}
    	if (index > -1)
    		holders.remove(index);
    	text.replace(start, end, newText);
    }
    /**
     * Drops the span that contains offset and pulls spans starting after it back by length, then
     * deletes the text.
     */
    public void deleteAt(int length, int offset) {
		int index = -1;
		for (int i = 0; i < holders.size(); i++) {
			ItemHolder holder = (ItemHolder) holders.get(i);
			if (offset >= holder.start &&
					offset < holder.start + holder.end)
				index = i;
			else if (offset < holder.start)
				holder.start -= length;
		}
		if (index >= 0)
			holders.remove(index);
        text.delete(offset, offset + length);
    }
    
    public void addItem(int start, int end, List items) {
    	ItemHolder holder = new ItemHolder();
    	holder.start = start;
    	holder.end = end;
    	holder.items = items;
    	// Only lists with more than one candidate are kept. Empty words are removed from the
    	// passed list itself, and the span is stored only if two or more remain, though the flag
    	// is set before filtering.
    	if ((items != null) && (items.size() > 1)) {
    		hasMultipleCandidates = true;
    		int i = 0;
    		while (i < items.size()) {
        		if ((items.get(i) != null) && ("".equals(((Candidate) items.get(i)).getWord()))) {
        			holder.items.remove(i);
        		} else {
        			i++;
        		}
        	}
    		if (holder.items.size() > 1)
    			holders.add(holder);
    	}
    }

	public void insert(String content, int offset, boolean isChecked) {
		int index = -1;
		for (int i = 0; i < holders.size(); i++) {
			ItemHolder holder = (ItemHolder) holders.get(i);
			// Spans at or after the insertion point move right. With isChecked, a span that the
			// offset falls inside or at the end of is dropped.
			if (holder.start >= offset) {
				holder.start += content.length();
			} else if (isChecked && (offset > holder.start) && (offset <= holder.start + holder.end)) {
				index = i;
			}
		}
		if (index > -1) 
			holders.remove(index);
		text.insert(offset, content);
	}
	
	public ItemHolder getItem(int index) {
		return (ItemHolder) holders.get(index);
	}
	
	public void append(String content) {
		text.append(content);
	}
	
	public boolean containsText(String target) {
		// True when target contains the whole buffer, so an empty buffer matches any target.
		return target.contains(text);
	}
	
    public boolean equalsText(String target) {
        String trg = target;
        // Only the buffer is trimmed, not target.
        String src = text.toString().trim();
        return trg.equals(src);
    }

	public void clear() {
		if (holders != null)
			holders.clear();
		startOffset = 0;
		text = new StringBuilder();
		hasMultipleCandidates = false;
	}
	
	/**
	 * An empty range (equal ends) counts as matching.
	 */
	public boolean matchesRanges(int from, int to, int rangeStart, int rangeEnd) {
		boolean res = true;
		if (from != to) 
			res = matchesRange(from, to);
		boolean res2 = true;
		if (rangeStart != rangeEnd) 
			res2 = matchesRange(rangeStart, rangeEnd);
		return (res && res2);
	}
	public void removeLast() {
		if (text.length() > 0) {
			int len = text.length();
			// Swaps the last character for two U+FFFD characters, so the length grows by one.
			text.deleteCharAt(len - 1);
			text.append("\ufffd\ufffd");
		}		
	}
	
	public int size() {
		return holders.size();
	}
	
	public boolean hasMultipleCandidates() {
		return hasMultipleCandidates;
	}

	public int length() {
		return text.length();
	}

	@Override
	public String toString() {
		return "[" + startOffset + "," + text + "]"; 
	}
}
