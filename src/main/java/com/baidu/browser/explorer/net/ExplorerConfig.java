package com.baidu.browser.explorer.net;

import android.net.Uri;
import android.text.TextUtils;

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

    private String fingerprint = "";
    private String suggestUrl = "";
    private String statUrl = "";
    private String noPattern = "";
    private String findVideoJs = "";
    private String clickVideoJs = "";
    private String searchPattern = "";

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

    public String getFingerprint() {
        return this.fingerprint;
    }

    public void setFingerprint(final String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getSuggestUrl() {
        return this.suggestUrl;
    }

    public void setSuggestUrl(final String suggestUrl) {
        this.suggestUrl = suggestUrl;
    }

    public String getStatUrl() {
        return this.statUrl;
    }

    public void setStatUrl(final String statUrl) {
        this.statUrl = statUrl;
    }

    /**
     * Matches the novel pages whose links offer the browser download.
     */
    public String getNoPattern() {
        return this.noPattern;
    }

    public void setNoPattern(final String noPattern) {
        this.noPattern = noPattern;
    }

    /**
     * Run on pages that do not match the search pattern.
     */
    public String getFindVideoJs() {
        return this.findVideoJs;
    }

    public void setFindVideoJs(final String findVideoJs) {
        this.findVideoJs = findVideoJs;
    }

    /**
     * Run on pages that match the search pattern.
     */
    public String getClickVideoJs() {
        return this.clickVideoJs;
    }

    public void setClickVideoJs(final String clickVideoJs) {
        this.clickVideoJs = clickVideoJs;
    }

    public String getSearchPattern() {
        return this.searchPattern;
    }

    public void setSearchPattern(final String searchPattern) {
        this.searchPattern = searchPattern;
    }

    /**
     * The key under which the host app may keep its own search url (see DataStore).
     */
    public String getSearchUrlKey() {
        return "sea_u";
    }

    /**
     * The search url as a page url that ends with "word=", ready for the keyword. The search url
     * is kept as parts joined by "|||": the address, then query parameters ("tn=bmbadr") and
     * "pu" entries ("sz@1320_480"), which go into one encoded pu parameter. For example
     * "http://host/s|||tn=a|||sz@1" gives "http://host/s?tn=a&pu=%2Csz%401&word=". "" while no
     * search url is set.
     */
    public String getHomeUrl() {
        if (TextUtils.isEmpty(this.searchUrl)) {
            return "";
        }
        final String[] parts = this.searchUrl.split("\\|\\|\\|");
        final StringBuilder url = new StringBuilder(parts[0]).append('?');
        final StringBuilder pu = new StringBuilder();
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].indexOf('@') >= 0) {
                pu.append(',').append(parts[i]);
            } else if (parts[i].length() > 0) {
                url.append(parts[i]).append('&');
            }
        }
        if (pu.length() > 0) {
            url.append("pu=").append(Uri.encode(pu.toString())).append('&');
        }
        return url.append("word=").toString();
    }
}
