package com.baidu.browser.explorer.net;

/**
 * Plain holder of strings. Every field starts as "", so getters never return null unless a setter
 * was given null.
 */
public class ExplorerConfig {
    private String query = "";
    private String title = "";
    private String searchUrl = "";
    private String keyword = "";
    private String sessionId = "";
    private String sourceName = "";
    private String region = "";
    private String category = "";

    private String tag = "";

    public ExplorerConfig() {
    }

    public String getKeyword() {
        return this.keyword;
    }

    public String getRegion() {
        return this.region;
    }

    public void setQuery(final String query) {
        this.query = query;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setKeyword(final String keyword) {
        this.keyword = keyword;
    }

    public void setSourceName(final String sourceName) {
        this.sourceName = sourceName;
    }

    public void setRegion(final String region) {
        this.region = region;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public void setTag(final String tag) {
        this.tag = tag;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getQuery() {
        return this.query;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    /**
     * Set only through setSearchUrl, and "" until then.
     */
    public String getSearchUrl() {
        return this.searchUrl;
    }

    public String getCategory() {
        return this.category;
    }

    public String getTag() {
        return this.tag;
    }

    public void setSearchUrl(final String searchUrl) {
        this.searchUrl = searchUrl;
    }
}
