/*
 * Collects word/confidence pairs as Candidate objects in insertion order; addCandidate locks on
 * the list, while getCandidates hands back that same live list without locking.
 */
package com.baidu.voicerecognition.android;

import java.util.ArrayList;
import java.util.List;

class CandidateList
{
    final ResultCollection owner;
    private List candidates;

    CandidateList(ResultCollection collection)
    {
        this.owner = collection;
        this.candidates = new ArrayList();
    }

    List getCandidates()
    {
        return this.candidates;
    }

    void addCandidate(String word, double confidence)
    {
        synchronized (this.candidates)
        {
            this.candidates.add(new Candidate(word, confidence));
        }
    }
}
