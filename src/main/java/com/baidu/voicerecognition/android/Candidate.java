package com.baidu.voicerecognition.android;

/**
 * One recognised word with the confidence the server gave it.
 */
public class Candidate {
    private String word;
    /**
     * Kept as the server gave it, with no range check.
     */
    private double confidence;

    public Candidate(String word, double confidence) {
        this.word = word;
        this.confidence = confidence;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
