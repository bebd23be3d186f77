/*
 * Groups the CandidateList rows of one numbered slot of a session result in add order; unlike
 * addCandidate, addRow takes no lock.
 */
package com.baidu.voicerecognition.android;

import java.util.ArrayList;
import java.util.List;

class ResultSegment
{
    final ResultCollection owner;
    final int index;
    private List rows;

    ResultSegment(ResultCollection collection, int index)
    {
        this.owner = collection;
        this.index = index;
        rows = new ArrayList();
    }

    List getRows() {
        return this.rows;
    }

    void addRow(CandidateList candidate) {
        this.rows.add(candidate);
    }
}
