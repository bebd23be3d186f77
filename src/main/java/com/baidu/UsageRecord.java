package com.baidu;

/**
 * One history term and how often it was recorded since its last upload, as UsageStatsStore reads
 * it.
 */
public final class UsageRecord {
    private final String name;
    /**
     * This count runs since the last upload; it is not a lifetime total.
     */
    private final int count;

    public UsageRecord(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
