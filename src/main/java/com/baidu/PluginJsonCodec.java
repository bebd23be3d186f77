/*
 * Converts plugin lists and plugin id sets to and from JSON arrays of objects. Both parsers fill a
 * caller-owned collection, clearing it first and again on any exception, so a failed parse never
 * leaves part of a result behind. Both writers return null when there is nothing to write.
 */
package com.baidu;

import com.baidu.input.pub.AppStrings;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginJsonCodec {

    /**
     * Fills the list from the JSON array. Any missing field other than version_name, a bad size or
     * a bad element clears the list and returns false. Entries with size 0 are skipped.
     */
    public boolean parsePluginList(List pluginList, String payload) {
        try {
            // The JSONArray constructor throws on malformed text rather than returning null, so
            // the null check always passes and a bad payload ends in the catch with the list
            // cleared.
            JSONArray jsonArray = new JSONArray(payload);
            if (jsonArray != null) {
                pluginList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each field is read from the element again; an element that is not a
                    // JSONObject throws ClassCastException, which the catch turns into an empty
                    // list.
                    String id = ((JSONObject) jsonArray.get(i)).getString("id");
                    String name = ((JSONObject) jsonArray.get(i))
                            .getString("name");
                    int size = Integer.valueOf(((JSONObject) jsonArray.get(i))
                            .getString("size"));
                    String version = ((JSONObject) jsonArray.get(i))
                            .optString("version_name", null);
                    String desc = ((JSONObject) jsonArray.get(i))
                            .getString("desc");
                    // The logo path is not read from JSON; it is built from the id under file path
                    // entry 89, e.g. id p gives that folder plus p, the separator and
                    // menu_icon.png.
                    String logoPath = AppStrings.filePaths[89] + id
                            + File.separator + "menu_icon.png";
                    if (name != null && id != null && size != 0 && desc != null) {
                        pluginList.add(new PluginEntry(id, name, logoPath,
                                true, size, desc, version));
                    }
                }
                // Returns true even when every entry was skipped for size 0.
                return true;
            }
        } catch (Exception e) {
            pluginList.clear();
        }

        return false;
    }

    /**
     * Fills idSet with each element's id mapped to true; duplicate ids collapse to one key, and an
     * element without id or not an object clears the map and returns false.
     */
    public boolean parseIdSet(Map idSet, String payload) {
        try {
            JSONArray jsonArray = new JSONArray(payload);
            if (jsonArray != null) {
                idSet.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String id = ((JSONObject) jsonArray.get(i)).getString("id");
                    if (id != null) {
                        idSet.put(id, true);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            idSet.clear();
        }
        return false;
    }

    public String toIdJson(Map plugins) {
        if (plugins != null && plugins.size() > 0) {
            JSONArray array = new JSONArray();
            // Only keys are used; each becomes an object {"id": key}, in the map's iteration
            // order.
            for (Iterator it = plugins.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String id = (String) entry.getKey();
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("id", id);
                } catch (JSONException e) {

                }
                array.put(jsonObj);
            }
            if (array.length() > 0)
                return array.toString();
        }
        return null;
    }

    public String toPluginJson(List plugins) {
        if (plugins != null && plugins.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < plugins.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                String id = ((PluginEntry) plugins.get(i)).getPackageName();
                String name = ((PluginEntry) plugins.get(i)).getDisplayName();
                int size = ((PluginEntry) plugins.get(i)).getSize();
                String version = ((PluginEntry) plugins.get(i)).getVersionName();
                String desc = ((PluginEntry) plugins.get(i)).getDescription();
                // Entries with a null id, name or description or a size of 0 are left out, and an
                // entry whose fields cannot be put is skipped; if every entry is left out the
                // method returns null.
                if (id != null && name != null && size != 0 && desc != null) {
                    try {
                        jsonObj.put("id", id);
                        jsonObj.put("name", name);
                        jsonObj.put("size", size);
                        jsonObj.put("version_name", version);
                        jsonObj.put("desc", desc);
                    } catch (JSONException e) {
                        continue;
                    }
                    array.put(jsonObj);
                }
            }
            if (array.length() > 0)
                return array.toString();
        }
        return null;
    }
}
