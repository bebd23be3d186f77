/*
 * Requests the plugin list from URL entry 48, with total memory appended when positive, and
 * processes the JSON reply in analyseResults. Listed plugins are those with logo_rmd "1" and a
 * subclasses array; any plugin whose version data gives a non-zero version code is checked against
 * the installed one and may be queued in an upgrade array saved through PluginManager. After a
 * successful parse, menu icons of listed plugins are fetched one at a time: downloadNext starts a
 * request with this handler as listener, toUI receives it, and onPluginDownloaded records an entry
 * and moves index on, until the collected entries go to PluginSyncQueue.
 */
package com.baidu;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.plugin.PluginItem;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginListHandler extends PluginLinkHandler implements
        INetListener {
    private int index = 0;
    private List pluginList;
    private List resultList;
    /**
     * Set by any failed icon download and reset after a successful list parse; while set,
     * collected entries are not submitted.
     */
    private boolean loadFailed;
    private DownloadResReq downloader;
    private JSONArray upgradeArray;

    public PluginListHandler(INetListener listener) {
        super(listener);
        if (AppStrings.urls != null) {
            StringBuilder sb = new StringBuilder(AppStrings.urls[48]);
            long totalMem = sysInfo.getTotalMemory();
            if(totalMem>0)
                sb.append("&mem=" + totalMem);
            strUrl = sb.toString();
            checkHtml(false);
        }
    }

    private boolean parsePlugins(JSONArray array) {
        if (array == null)
            return false;
        boolean result = true;
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jObj = (JSONObject) array.get(i);
                String id = jObj.optString("id");
                if (id == null)
                    continue;
                String hasLogo = jObj.optString("logo_rmd");
                boolean logo=false;
                if(hasLogo!=null){
                    // Only the exact string "1" marks a plugin for listing; a missing field counts
                    // as not listed.
                    logo=(hasLogo.equals("1"));
                }
                PluginItem pi = null;
                if (logo) {
                    pi = new PluginItem(id, jObj.optString("name"), jObj
                            .optString("logodown"), jObj.optString("desc"),
                            true);
                    JSONArray subclazz = jObj.optJSONArray("subclasses");
                    if (subclazz != null) {
                        PluginManager.getInstance().applyVersionList(subclazz, pi);
                        if (pluginList == null) {
                            pluginList = new ArrayList();
                        }
                        pluginList.add(pi);
                    }
                } else {
                    // Unlisted plugins still get version data and go to the upgrade check, but are
                    // not added to pluginList.
                    JSONArray subclazz = jObj.optJSONArray("subclasses");
                    if (subclazz != null) {
                        pi = new PluginItem(id);
                        PluginManager.getInstance().applyVersionList(subclazz, pi);
                    }
                }
                if (pi != null && pi.getVersionCode() != 0) {
                    queueUpgrade(pi);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return result;
    }

    private void queueUpgrade(PluginItem pluginItem) {
        if (com.baidu.input.plugin.PluginManager.getInstance() == null)
            return;
        com.baidu.input.plugin.ExtendedPluginInfo pi = com.baidu.input.plugin.PluginManager.getInstance()
                .getPluginByName(pluginItem.getPackageName());
        // Queues only when the plugin is installed, its versionCode is lower than the offered one
        // and its internalVersion equals the offered rank; e.g. installed 3 with internal version
        // 2 and offered 5 with rank 2 queues {"id": id, "version": 5}, while rank 1 skips it.
        if (pi == null || pi.versionCode >= pluginItem.getVersionCode()
                || pi.internalVersion != pluginItem.getRank())
            return;
        if (upgradeArray == null) {
            upgradeArray = new JSONArray();
        }
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("id", pluginItem.getPackageName());
            jObj.put("version", pluginItem.getVersionCode());
            upgradeArray.put(jObj);
        } catch (JSONException e) {

        }
    }

    private void onPluginDownloaded(String logoPath) {
        if (pluginList != null && index < pluginList.size()) {
            if (resultList == null) {
                resultList = new ArrayList();
            }
            PluginItem pi = (PluginItem) pluginList.get(index);
            resultList.add(new PluginEntry(pi.getPackageName(), pi
                    .getDisplayName(), logoPath, true, pi.getSize(), pi
                    .getDescription(), pi.getVersionName()));
        }
        // index advances even without a list; then the next icon is fetched or, after the last
        // one, the entries are submitted if no download failed and at least one was collected.
        index++;
        if (pluginList != null && pluginList.size() > index) {
            downloadNext((PluginItem) pluginList.get(index));
        } else if (pluginList != null && !loadFailed && resultList != null
                && resultList.size() > 0) {
            submitPlugins(resultList);
        }
    }

    private void downloadNext(PluginItem pluginItem) {
        String packageName = pluginItem.getPackageName();
        StringBuilder sb = new StringBuilder(AppStrings.filePaths[89] + packageName);
        File file = new File(sb.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        String path = pluginItem.getMenuIconPath();
        // With no menu icon path nothing is started and onPluginDownloaded is not called, so the
        // chain stops at this item.
        if (path != null) {
            File file2 = new File(pluginItem.getMenuIconPath());
            if (!file2.exists()) {
                downloader = new DownloadResReq(this, (byte) 0,
                        pluginItem.getCategory(), pluginItem.getMenuIconPath(),
                        false, false);
                downloader.connect();
            } else {
                onPluginDownloaded(pluginItem.getMenuIconPath());
            }
        }

    }

    private void submitPlugins(List plugins) {
        PluginSyncQueue.getInstance().setCandidates(plugins);
    }

    @Override
    protected void analyseResults(byte[] output) {
        if (output != null) {
            String notiStr = new String(output);
            boolean success = true;
            try {
                JSONObject jObj = new JSONObject(notiStr);
                JSONArray array = jObj.optJSONArray("plugins");
                if (array != null) {
                    // Plugins added before a parse error stay in pluginList.
                    parsePlugins(array);
                }
                String tipVersion = jObj.optString("tipversion");
                // tipversion "0" sets flags 1713 and 1712; a value above the stored short 1714
                // stores it, clears 1713 and sets 1712 to the opposite of tipbear being "1". E.g.
                // stored 3, tipversion "5", tipbear "1" gives 1714=5 and both flags false; a
                // missing tipbear sets 1712. An equal or lower value changes nothing.
                if (tipVersion != null && tipVersion.length() > 0) {
                    // A non-numeric tipversion throws, skipping the upgrade save and the icon
                    // downloads.
                    int version = Integer.parseInt(tipVersion);
                    if (version == 0) {
                        AppState.prefs.setFlag(1713, true);
                        AppState.prefs
                                .setFlag(1712, true);
                    } else if (version > AppState.prefs.getShort(1714)) {
                        AppState.prefs.setShort(1714, version);
                        AppState.prefs
                                .setFlag(1713, false);
                        String visible = jObj.optString("tipbear");
                        boolean vi = true;
                        if (visible != null) {
                            vi = visible.equals("1");
                        }
                        AppState.prefs
                                .setFlag(1712,
                                        !vi);
                    }
                }
                if (upgradeArray != null && upgradeArray.length() > 0) {
                    PluginManager.getInstance().saveUpdateFile(upgradeArray.toString());
                }
            } catch (Exception e) {
                success = false;
            }
            // Starts the icon chain from the current index; later steps are driven by toUI.
            if (success) {
                loadFailed = false;
                if (pluginList != null && pluginList.size() > index) {
                    downloadNext((PluginItem) pluginList.get(index));
                }
            }
        }
    }

    @Override
    public void toUI(int netCode, String[] params) {
        // Callbacks from icon downloads: a success carries the icon path in params[1], anything
        // else sets loadFailed without advancing index.
        if (params != null && params.length > 1 && params[0].equals("true")) {
            onPluginDownloaded(params[1]);
        } else
            loadFailed = true;
    }

}
