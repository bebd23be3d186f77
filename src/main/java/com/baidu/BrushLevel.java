/*
 * Five brush thickness levels plus a count sentinel; configure scales the stamp by the level's
 * ordinal.
 */
package com.baidu;

public enum BrushLevel {
    LEVEL1,LEVEL2,LEVEL3,LEVEL4,LEVEL5,LEVELCNT
}
