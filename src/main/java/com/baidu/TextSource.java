/*
 * Declares how a text provider exposes a title item, a content item and plain text.
 */
package com.baidu;

public interface TextSource {
    public TextItem getTitle();
    public TextItem getContent();
    public String getText();
}
