/*
 * Keeps a short list of recommended plugins that are not yet installed and hands out at most two
 * of them for display. init builds local defaults from a resource array, then loads a blacklist
 * and any saved candidates from files. When no saved candidates load, it uses the local defaults
 * minus blacklisted ones. getDisplayPlugins rebuilds the two slots at most once every 48 hours,
 * and in between it only empties slots whose plugin has since been installed or blacklisted.
 * candidatePlugins is static and is locked while it is replaced or picked from.
 */
package com.baidu;

import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginSyncQueue {

    /**
     * Static list that is locked by setCandidates, removeCandidate and the periodic refresh;
     * restored from or saved to the candidate file.
     */
    private static List candidatePlugins;
    private static PluginSyncQueue instance;
    /**
     * Two slots for display; a slot becomes null once its plugin is installed or blacklisted.
     */
    private PluginEntry[] displayPlugins;
    /**
     * Maps blacklisted package names to true; only the presence of a key is checked.
     */
    private Map blacklist;
    private List localPlugins;
    private PluginJsonCodec codec;
    /**
     * Lined up by position with the resource array read in init, and each plugin's sort index is
     * the ordinal of its entry here.
     */
    private static final RecommendType[] recommendTypes = new RecommendType[] {
            RecommendType.RECOMMEND_GRAFFITI,
            RecommendType.RECOMMEND_WRITE,
            RecommendType.RECOMMEND_EMOJIDIY,
    };

    private void saveCandidates(String json) {
        try {
            SysFileManager.save(AppState.sysFilePath + "candidatelugin",
                    json.getBytes());
        } catch (Exception e) {
        }
    }

    private void saveBlacklist(String json) {
        try {
            SysFileManager.save(AppState.sysFilePath + "blackplugin", json.getBytes());
        } catch (Exception e) {
        }
    }

    private boolean isInstalled(String packageName) {
        boolean installed = false;
        if (com.baidu.input.plugin.PluginManager.getInstance() != null) {
            installed = com.baidu.input.plugin.PluginManager.getInstance().hasPlugin(packageName);
        }
        return installed;
    }

    /**
     * Removes only the last entry with a matching package; the list is locked during the scan.
     */
    private void removeCandidate(String packageName) {
        if (candidatePlugins != null) {
            synchronized (candidatePlugins) {
                for (int i = candidatePlugins.size() - 1; i >= 0; --i) {
                    if (packageName.equals(((PluginEntry) candidatePlugins.get(i)).getPackageName())) {
                        candidatePlugins.remove(i);
                        break;
                    }
                }
            }
        }
    }

    private void init() {
        this.codec = new PluginJsonCodec();

        try {
            // Only packages with a built-in display name become local defaults. The array may hold
            // at most three entries, since a fourth would index past recommendTypes, throw, and
            // the catch would then clear all local plugins.
            String[] packages = AppState.imeService.getResources().getStringArray(R.array.local_recommand_plugin);
            for (int i = 0; i < packages.length; ++i) {
                String type = packages[i];
                if (PluginManager.getInstance().getPluginDisplayName(type) != null) {
                    PluginEntry plugin = new PluginEntry(type);
                    plugin.setDisplayName(PluginManager.getInstance().getPluginDisplayName(type));
                    plugin.setSortIndex(recommendTypes[i].ordinal());
                    plugin.setNotInstalled(true);
                    if (this.localPlugins == null) {
                        this.localPlugins = new ArrayList();
                    }
                    this.localPlugins.add(plugin);
                }
            }
        } catch (Exception localPlugin) {
            if (this.localPlugins != null) {
                this.localPlugins.clear();
            }
        }

        this.blacklist = new HashMap();
        this.restoreBlacklist();
        candidatePlugins = new ArrayList();
        // Local defaults are used only when restoring the saved candidates fails or finds none.
        if (!this.restoreCandidates() && this.localPlugins != null) {
            for (int i = 0; i < this.localPlugins.size(); ++i) {
                if (this.blacklist.get(
                        ((PluginEntry) this.localPlugins.get(i)).getPackageName()) == null) {
                    candidatePlugins.add(this.localPlugins.get(i));
                }
            }
        }

        // Fills the display slots once at startup, before any timed refresh.
        this.updateDisplayPlugins();
    }

    public static synchronized PluginSyncQueue getInstance() {
        if (instance == null) {
            instance = new PluginSyncQueue();
            instance.init();
        }
        return instance;
    }

    private boolean restoreCandidates() {
        boolean found = false;
        File file = new File(AppState.sysFilePath + "candidatelugin");
        if (file.exists()) {
            try {
                byte[] data = SysFileManager.open(
                        AppState.sysFilePath + "candidatelugin", false);
                if (data != null) {
                    String json = new String(data, "UTF-8");
                    found = this.codec.parsePluginList(candidatePlugins, json);
                }
            } catch (Exception e) {
            }
        }

        return found;
    }

    private boolean restoreBlacklist() {
        boolean found = false;
        File file = new File(AppState.sysFilePath + "blackplugin");
        if (file.exists()) {
            try {
                byte[] data = SysFileManager.open(
                        AppState.sysFilePath + "blackplugin", false);
                if (data != null) {
                    String json = new String(data, "UTF-8");
                    found = this.codec.parseIdSet(blacklist, json);
                }
            } catch (Exception e) {
            }
        }

        return found;
    }

    /**
     * Picks the first two candidates that are neither installed nor blacklisted. Example: for [A
     * installed, B, C blacklisted, D, E] the slots become [B, D]. An empty candidate list leaves
     * the previous slots unchanged.
     */
    private void updateDisplayPlugins() {
        if (candidatePlugins.size() > 0) {
            this.displayPlugins = new PluginEntry[2];
            int count = 0;

            for (int i = 0; i < candidatePlugins.size(); ++i) {
                if (!this.isInstalled(((PluginEntry) candidatePlugins.get(i)).getPackageName())
                        && this.blacklist.get(((PluginEntry) candidatePlugins.get(i))
                        .getPackageName()) == null) {
                    if (count >= this.displayPlugins.length) {
                        break;
                    }

                    this.displayPlugins[count] = (PluginEntry) candidatePlugins.get(i);
                    ++count;
                }
            }
        }
    }

    /**
     * Persists the whole blacklist after each addition. The displayed slots are not touched here;
     * getDisplayPlugins empties them on its next call.
     */
    public void addToBlacklist(String packageName) {
        this.blacklist.put(packageName, Boolean.valueOf(true));
        removeCandidate(packageName);
        String json = this.codec.toIdJson(this.blacklist);
        if (json != null) {
            this.saveBlacklist(json);
        }
    }

    /**
     * Replaces the candidates and saves them as JSON, ignoring a null or empty list. The display
     * slots only pick up the change at the next timed refresh.
     */
    public void setCandidates(List list) {
        if (list != null && list.size() > 0 && candidatePlugins != null) {
            synchronized (candidatePlugins) {
                candidatePlugins.clear();

                for (int i = 0; i < list.size(); ++i) {
                    candidatePlugins.add(list.get(i));
                }

                if (candidatePlugins.size() > 0) {
                    String json = this.codec.toPluginJson(candidatePlugins);
                    if (json != null) {
                        saveCandidates(json);
                    }
                }
            }
        }
    }

    public PluginEntry[] getDisplayPlugins() {
        try {
            boolean e = false;
            if (AppState.prefs != null) {
                long lastGetTime = AppState.prefs
                        .toLong((short) 1727);
                // 172800000 ms is 48 hours. A stored time of 0, meaning never refreshed, forces a
                // refresh and records the current time under pref 1727.
                if (lastGetTime == 0L ||
                        System.currentTimeMillis() - lastGetTime >= 172800000L) {
                    AppState.prefs
                            .toBytes((short) 1727, System.currentTimeMillis());
                    e = true;
                }
            }

            if (e) {
                if (candidatePlugins != null) {
                    synchronized (candidatePlugins) {
                        this.updateDisplayPlugins();
                    }
                }
            } else if (this.displayPlugins != null) {
                for (int i = 0; i < this.displayPlugins.length; ++i) {
                    if (this.displayPlugins[i] != null &&
                            (this.isInstalled(this.displayPlugins[i].getPackageName()) ||
                                    this.blacklist.get(this.displayPlugins[i].getPackageName()) !=
                                            null)) {
                        this.displayPlugins[i] = null;
                    }
                }
            }
        } catch (Throwable throwable) {
        }
        // Any Throwable is swallowed, so the result can still be null when no slots were ever
        // filled.
        return this.displayPlugins;
    }
}
