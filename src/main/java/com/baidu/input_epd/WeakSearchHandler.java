/*
 * Handles search list messages for the search activity: 0 filters history into resultList, 1
 * replaces suggestList, and 2 starts a suggestion request. The activity is held weakly, so
 * messages arriving after it is collected are dropped.
 */
package com.baidu.input_epd;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.SimpleRequestStarter;
import com.baidu.browser.explorer.frame.BdFrameController;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

class WeakSearchHandler extends Handler {
    private WeakReference activityRef;

    public WeakSearchHandler(ImeSearchActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.activityRef.get() != null) {
            ImeSearchActivity activity = (ImeSearchActivity) this.activityRef.get();

            switch (msg.what) {
                case 0:
                    // resultList is rebuilt from scratch, keeping history words whose lowercase
                    // form starts with the lowercase query; a null or empty query keeps them all.
                    // Example: query Ab with history abc and xab keeps only abc.
                    activity.resultList.clear();

                    String data = (String) msg.obj;
                    Iterator iterator = ((List<String>) activity.historyList).iterator();

                    while (iterator.hasNext()) {
                        String word = (String) iterator.next();
                        if (TextUtils.isEmpty(data) || word.toLowerCase().startsWith(data.toLowerCase())) {
                            activity.resultList.add(word);
                        }
                    }

                    activity.refreshResults();
                    break;
                case 1:
                    String[] strings = (String[]) msg.obj;
                    // The old suggestions are cleared even when msg.obj is null, leaving the list
                    // empty.
                    activity.suggestList.clear();
                    if (strings != null) {
                        String[] words = strings;
                        int count = strings.length;

                        for (int index = 0; index < count; ++index) {
                            String word = words[index];
                            activity.suggestList.add(word);
                        }
                    }

                    activity.refreshResults();
                    break;
                case 2:
                    String query = (String) msg.obj;
                    SimpleRequestStarter sug = new SimpleRequestStarter(BdFrameController.getSugUrl() + query, 241, activity);
                    sug.start();
            }
        }

    }
}
