/*
 * Holds one chunk of 16-bit samples together with its length, which is taken from the array at
 * construction.
 */
package com.baidu.input.ime.voicerecognize.easr;

public class AudioSamples {

    public int length;
    public short[] samples;

    public AudioSamples(short[] samples) {
        length = samples.length;
        this.samples = samples;
    }
}
