/*
 * Recommendation kinds whose ordinals PluginSyncQueue stores as plugin sort indices.
 */
package com.baidu;

public enum RecommendType {

    RECOMMEND_DEFAULT,
    RECOMMEND_GRAFFITI,
    RECOMMEND_WRITE,
    RECOMMEND_VOICE,
    RECOMMEND_EMOJIDIY;

}
