/*
 * Holds a text string that can be replaced, plus a trust flag fixed at construction; text sources
 * create these and return them to callers.
 */
package com.baidu;

public class TextItem {
    private String content;
    private boolean trusted;

    public TextItem(String content, boolean isTrust) {
        this.content = content;
        trusted = isTrust;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the trusted
     */
    public boolean isTrusted() {
        return trusted;
    }

}
