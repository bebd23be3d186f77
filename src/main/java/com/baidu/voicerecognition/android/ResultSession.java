/*
 * Builds one session's results as numbered slots, each a ResultSegment of CandidateList rows. It
 * parses three JSON shapes: an array of result messages, a single result message, or a bare
 * sentences array. Slots sit in a map keyed by the number as a string, and getCandidateLists reads
 * them back in order from "1". In either result form, a present but null content replaces all
 * slots with one empty-word candidate.
 */
package com.baidu.voicerecognition.android;

import com.baidu.android.common.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResultSession
{
    /**
     * Maps keys "1", "2", ... to segments; the map is also the lock around slot updates and reads.
     */
    private Map slots;
    final String sessionId;
    final ResultCollection owner;

    /**
     * The slot parseResultObject writes to. It starts at 1, grows by one per negative idx there,
     * and is the last slot getCandidateLists returns.
     */
    private int resultCount = 1;
    private int highWaterIndex;

    /**
     * Stays 0, so parseResultObject stores a segment for any nonzero idx and none for idx 0.
     */
    private int minIndex = 0;

    ResultSession(ResultCollection owner, String sessionId)
    {
        this.owner = owner;
        this.highWaterIndex = 2;

        this.minIndex = 0;

        this.sessionId = sessionId;
        this.slots = new HashMap();
    }

    /**
     * Collects slots 1, 2, ... until a key is missing or slot resultCount is reached. For example,
     * resultCount 2 with only "1" and "3" present returns slot 1's rows alone.
     */
    public List getCandidateLists()
    {
        List rows = new ArrayList();
        synchronized (this.slots)
        {
            int i = 0;
            while (true)
            {
                if (!this.slots.containsKey(String.valueOf(i + 1)))
                    break;
                i++;
                ResultSegment resultSegment = (ResultSegment)this.slots.get(String.valueOf(i));
                rows.add(resultSegment.getRows());
                if (i == this.resultCount)
                    break;
            }
            return rows;
        }
    }

    /**
     * Elements look like {result:{err_no, idx}, content:[[{word:score},...],...]}. A nonzero
     * err_no returns at once, and a JSONException skips only the rest of that element.
     */
    public int parseResultArray(JSONArray resultArray)
    {
        int error_no = 0;
        for (int k = 0; k < resultArray.length(); k++)
            try
            {
                JSONObject json = resultArray.getJSONObject(k);
                JSONObject resultJsonObject = json.getJSONObject("result");
                error_no = resultJsonObject.getInt("err_no");
                if (error_no != 0)
                    return error_no;
                // Leaves slot "1" holding one candidate with an empty word and confidence 1.0, and
                // ignores the remaining elements.
                if ((json.has("content")) && (json.isNull("content")))
                {
                    this.slots.clear();

                    ResultSegment singleSlot = new ResultSegment(this.owner, 1);
                    this.slots.put("1", singleSlot);

                    CandidateList singleCandidate = new CandidateList(this.owner);
                    singleCandidate.addCandidate("", 1.0D);
                    singleSlot.addRow(singleCandidate);
                    return error_no;
                }
                JSONArray contentJsonArray = json.getJSONArray("content");

                int index = resultJsonObject.getInt("idx");
                int nSN = index;
                if (index < 0) {
                    nSN = 0 - index;
                }

                synchronized (this.slots)
                {
                    // Starting from 2, idx 3 raises highWaterIndex to 4 and idx -5 sets it to 5;
                    // the incremented index never changes the slot key nSN.
                    if (index < 0) {
                        this.highWaterIndex = nSN;
                    }
                    else if (index >= this.highWaterIndex) {
                        index++;
                        this.highWaterIndex = index;
                    }

                    ResultSegment currentSlot = new ResultSegment(this.owner, nSN);
                    // Replaces any segment already at this key, so a repeat for a slot discards
                    // its earlier rows.
                    this.slots.put(String.valueOf(nSN), currentSlot);

                    CandidateList currentCandidate;
                    for (int jCannidateJSONArray = 0; jCannidateJSONArray < contentJsonArray.length(); jCannidateJSONArray++)
                    {
                        currentCandidate = new CandidateList(this.owner);
                        JSONArray jArray = contentJsonArray.getJSONArray(jCannidateJSONArray);
                        for (int l = 0; l < jArray.length(); l++)
                        {
                            JSONObject lObject = jArray.getJSONObject(l);

                            // Each object is read by its first key, e.g. {"hi":"0.8"} gives ("hi",
                            // 0.8). A value that isn't numeric throws NumberFormatException, which
                            // the JSONException catch does not handle.
                            Iterator jObjKeys = lObject.keys();
                            String word = jObjKeys.next().toString();
                            double word_score = Double.valueOf(lObject.getString(word)).doubleValue();
                            currentCandidate.addCandidate(word, word_score);
                        }
                        currentSlot.addRow(currentCandidate);
                    }
                }
            }
            catch (JSONException e)
            {
                Log.w("ResultCollection", e.toString());
            }
        this.slots.size();
        this.slots.toString();
        // error_no is 0 here, because every nonzero err_no has already returned; the walk below
        // changes no state.
        int i = 0;
        while (true)
        {
            if (!this.slots.containsKey(String.valueOf(i + 1)))
                return error_no;
            i++;
            ResultSegment resultSegment = (ResultSegment)this.slots.get(String.valueOf(i));
            List lists = resultSegment.getRows();
            lists.size();
            for (Iterator iter = lists.iterator(); iter.hasNext(); ) {
                CandidateList list = (CandidateList)iter.next();
            }
        }
    }

    /**
     * Rebuilds only slot 1 from rows of {word:score} objects. The segment is stored before rows
     * are added, so a JSONException midway leaves slot 1 with the rows parsed so far, and 0 is
     * still returned.
     */
    public int parseSentences(JSONArray sentencesArray)
    {
        Log.e("baijl", "resultcollection sentencesArray = " + sentencesArray.toString());
        try
        {
            synchronized (this.slots)
            {
                ResultSegment currentSlot = new ResultSegment(this.owner, 1);
                this.slots.put(String.valueOf(1), currentSlot);
                for (int jCannidateJSONArray = 0; jCannidateJSONArray < sentencesArray.length(); jCannidateJSONArray++)
                {
                    CandidateList currentCandidate = new CandidateList(this.owner);
                    JSONArray jArray = sentencesArray.getJSONArray(jCannidateJSONArray);
                    for (int l = 0; l < jArray.length(); l++)
                    {
                        JSONObject lObject = jArray.getJSONObject(l);

                        Iterator jObjKeys = lObject.keys();
                        String word = jObjKeys.next().toString();
                        double word_score = Double.valueOf(lObject.getString(word)).doubleValue();
                        currentCandidate.addCandidate(word, word_score);
                    }
                    currentSlot.addRow(currentCandidate);
                }
            }
        }
        catch (JSONException e)
        {
            Log.w("ResultCollection", e.toString());
        }
        return 0;
    }

    /**
     * All strings in content.item become one CandidateList row with confidence 99, stored in slot
     * resultCount. Returns err_no when nonzero, otherwise 0, also after a JSONException.
     */
    public int parseResultObject(JSONObject resultObject)
    {
        try
        {
            int k = 0;

            JSONObject resultJsonObject = resultObject.getJSONObject("result");
            int error_no = resultJsonObject.getInt("err_no");
            int index = resultJsonObject.getInt("idx");

            if (error_no != 0)
                return error_no;
            if ((resultObject.has("content")) && (resultObject.isNull("content")))
            {
                this.slots.clear();

                ResultSegment singleSlot = new ResultSegment(this.owner, 1);
                this.slots.put("1", singleSlot);

                CandidateList singleCandidate = new CandidateList(this.owner);
                singleCandidate.addCandidate("", 1.0D);
                singleSlot.addRow(singleCandidate);
                return 0;
            }
            JSONObject contentJsonObject = resultObject.getJSONObject("content");
            JSONArray itemJsonArray = contentJsonObject.getJSONArray("item");

            itemJsonArray.length();

            synchronized (this.slots)
            {
                // The slot is taken before the increment, so a negative idx fills the current slot
                // and sends later results to the next. For example, resultCount 1 and idx -3 fill
                // slot "1", then resultCount becomes 2 and highWaterIndex 3.
                int nSN = this.resultCount;
                if (index < 0) {
                    this.resultCount += 1;
                }
                if (this.resultCount >= this.highWaterIndex) {
                    this.highWaterIndex = (this.resultCount + 1);
                }

                ResultSegment currentSlot = new ResultSegment(this.owner, nSN);
                if (index < 0) {
                    k = 0 - index;
                }
                else
                {
                    k = index;
                }
                if (this.minIndex < k)
                {
                    if (this.slots.containsKey(String.valueOf(nSN))) {
                        this.slots.remove(String.valueOf(nSN));
                    }
                    this.slots.put(String.valueOf(nSN), currentSlot);
                }

                CandidateList currentCandidate = new CandidateList(this.owner);
                for (k = 0; k < itemJsonArray.length(); k++)
                {
                    String item_string = itemJsonArray.getString(k);
                    double item_score = Double.valueOf("99").doubleValue();
                    currentCandidate.addCandidate(item_string, item_score);
                }
                currentSlot.addRow(currentCandidate);
            }
            return 0;
        }
        catch (JSONException e)
        {
            Log.w("ResultCollection", e.toString());
        }
        return 0;
    }
}
