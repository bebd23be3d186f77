/*
 * Keeps one ResultSession per id added through addSession and routes each incoming JSON payload to
 * the session whose id matches. The three handle methods share one pattern: scan the list under
 * its lock, pass the payload to the first match and return that session's code. With no match they
 * log and return -10. getAllCandidates flattens every session's rows into one list of candidate
 * lists.
 */
package com.baidu.voicerecognition.android;

import com.baidu.android.common.logging.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ResultCollection
{
    private List results;

    public ResultCollection()
    {
        this.results = new ArrayList();
    }

    public int handleArrayResult(String sn, JSONArray arrayResult)
    {
        ResultSession target = null;
        synchronized (this.results)
        {
            for (Iterator iter = this.results.iterator(); iter.hasNext(); )
            {
                ResultSession r = (ResultSession)iter.next();
                // This is a linear scan, so if two sessions share an id, only the one added first
                // ever receives results.
                if (!r.sessionId.equals(sn))
                    continue;
                target = r;
                break;
            }

            // Parsing runs while the list lock is still held, so addSession and other lookups wait
            // until it finishes.
            if (target != null)
                return target.parseResultArray(arrayResult);
        }

        Log.e("ResultCollection", "sn not match in list, sn=" + sn);
        return -10;
    }

    public int handleObjectResult(String sn, JSONObject objectResult)
    {
        ResultSession target = null;
        synchronized (this.results)
        {
            for (Iterator iter = this.results.iterator(); iter.hasNext(); )
            {
                ResultSession r = (ResultSession)iter.next();
                if (!r.sessionId.equals(sn))
                    continue;
                target = r;
                break;
            }

            if (target != null)
                return target.parseResultObject(objectResult);
        }

        Log.e("ResultCollection", "sn not match in list, sn=" + sn);
        return -10;
    }

    /**
     * Walks sessions, then the row lists of the segments they return, then each row, collecting
     * each CandidateList's live list. For example, one session whose returned segments hold 2 and
     * 3 rows yields 5 entries.
     */
    public List getAllCandidates()
    {
        List allCandidates = new ArrayList();
        synchronized (this.results)
        {
            for (int i = 0; i < this.results.size(); i++)
            {
                List lists = ((ResultSession)this.results.get(i)).getCandidateLists();
                for (int j = 0; j < lists.size(); j++)
                {
                    List row = (List)lists.get(j);
                    for (int k = 0; k < row.size(); k++)
                        allCandidates.add(((CandidateList)row.get(k)).getCandidates());
                }
            }
        }
        return allCandidates;
    }

    public void addSession(String SN)
    {
        ResultSession r = new ResultSession(this, SN);
        synchronized (this.results)
        {
            this.results.add(r);
        }
    }

    public int handleSentences(String sn, JSONArray sentencesArray)
    {
        ResultSession target = null;
        synchronized (this.results)
        {
            for (Iterator iter = this.results.iterator(); iter.hasNext(); )
            {
                ResultSession r = (ResultSession)iter.next();
                if (!r.sessionId.equals(sn))
                    continue;
                target = r;
                break;
            }

            if (target != null)
                return target.parseSentences(sentencesArray);
        }

        Log.e("ResultCollection", "sn not match in list, sn=" + sn);
        return -10;
    }
}
