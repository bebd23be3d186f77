/*
 * Reads a title and a content text from an Intent's string extras named "title" and "content".
 * Each TextItem is created on first request and reused after that.
 */
package com.baidu;

import android.content.Intent;

public class IntentTextSource implements TextSource {
    protected TextItem titleText;
    protected TextItem contentText;
    protected Intent intent;

    public IntentTextSource(Intent intent) {
        this.intent = intent;
    }

    @Override
    public TextItem getTitle() {
        if (titleText == null) {
            titleText = createText("title", false);
        }

        return titleText;
    }

    @Override
    public TextItem getContent() {
        if (contentText == null) {
            contentText = createText("content", true);
        }

        return contentText;
    }

    @Override
    public String getText() {
        // Gives "" only when getContent returns null; otherwise it gives the extra's value, which
        // is null when the extra is missing.
        return getContent() != null ? getContent().getContent() : "";
    }

    /**
     * With a null intent the content is ""; every item is created with the trust flag set.
     */
    protected TextItem createText(String key, boolean isScratch) {
        String content = "";
        if (intent != null) {
            content = intent.getStringExtra(key);
        }
        return new TextItem(content, true);
    }

}
