/*
 * Counts entity and block-entity culls, chunk-compile deferrals and profile changes. Each counter
 * has its own increment and getter, and reset zeroes all four together.
 */
package com.alrera.client;

public final class PerformanceStats {
    private int entityCulls;
    private int blockEntityCulls;
    private int chunkCompileDeferrals;
    private int profileChanges;

    public void recordEntityCull() {
        // Each counter is a plain int, so without a reset it wraps to a negative value after
        // Integer.MAX_VALUE increments.
        entityCulls++;
    }

    public void recordBlockEntityCull() {
        blockEntityCulls++;
    }

    public int blockEntityCulls() {
        return blockEntityCulls;
    }

    public void recordChunkCompileDeferral() {
        chunkCompileDeferrals++;
    }

    public int chunkCompileDeferrals() {
        return chunkCompileDeferrals;
    }

    public void recordProfileChange() {
        profileChanges++;
    }

    public int entityCulls() {
        return entityCulls;
    }

    public int profileChanges() {
        return profileChanges;
    }

    public void reset() {
        entityCulls = 0;
        blockEntityCulls = 0;
        chunkCompileDeferrals = 0;
        profileChanges = 0;
    }
}
