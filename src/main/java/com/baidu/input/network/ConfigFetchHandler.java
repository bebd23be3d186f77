/*
 * Fetches data from a fixed link with no listener and saves the raw reply to a system file, but
 * only when it parses into at least one entry.
 */
package com.baidu.input.network;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.search.HotWordsLoader;

public final class ConfigFetchHandler extends AbsLinkHandler {

    public ConfigFetchHandler() {
        super(null);
        strUrl = AppStrings.links[65];
    }

    @Override
    protected final void analyseResults(byte[] results) {
        if (results != null) {
            String[] stocks;
            String config = new String(results);
            stocks = HotWordsLoader.parseHotWords(config);
            // If the reply is null, or parseHotWords returns null or an empty array, save is never
            // called.
            if (stocks != null && stocks.length > 0) {
                SysFileManager.save(AppState.sysFilePath
                        + AppStrings.fileNames[102], results);
            }
        }
    }
}
