/*
 * Supplies text from the word history: the title is the first item of the recent-history list, and
 * the content is an empty item.
 */
package com.baidu;

import java.util.List;

import com.baidu.input.pub.AppState;

public class HistoryTextSource implements TextSource {

    TextItem blankText;
    TextItem historyText;

    @Override
    public TextItem getTitle() {
        // Built lazily; when the history is null or empty the title stays null, and the lookup
        // runs again on the next call.
        if(historyText == null){
            List recents = AppState.wordHistory.recents.getItems();
            String titleString = null;
            if(recents != null && recents.size() > 0){
                titleString = (String) recents.get(0);
                historyText = new TextItem(titleString,false);
            }
        }
        return historyText;
    }

    @Override
    public TextItem getContent() {
        if(blankText == null){
            blankText = new TextItem("",false);
        }
        return blankText;
    }

    @Override
    public String getText() {
        // Returns null until getContent has created the blank item, and its empty content after
        // that.
        return blankText!= null?blankText.getContent():null;
    }

}
