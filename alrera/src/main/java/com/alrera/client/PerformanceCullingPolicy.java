/*
 * Maps a performance tier and an aggressive flag to culling distances for entities and block
 * entities, with squared forms so callers can compare against dx² + dy² + dz² without a square
 * root. NORMAL gives infinity, which disables culling.
 */
package com.alrera.client;

public final class PerformanceCullingPolicy {
    private PerformanceCullingPolicy() {
    }

    /**
     * Aggressive mode shortens each finite radius by a quarter: 96 to 72 for BALANCED, 64 to 48
     * for PERFORMANCE.
     */
    public static double entityDistance(final PerformanceTier tier, final boolean aggressive) {
        return switch (tier) {
            case NORMAL -> Double.POSITIVE_INFINITY;
            case BALANCED -> aggressive ? 72.0D : 96.0D;
            case PERFORMANCE -> aggressive ? 48.0D : 64.0D;
        };
    }

    public static double blockEntityDistance(final PerformanceTier tier, final boolean aggressive) {
        return switch (tier) {
            case NORMAL -> Double.POSITIVE_INFINITY;
            case BALANCED -> aggressive ? 72.0D : 96.0D;
            case PERFORMANCE -> aggressive ? 48.0D : 64.0D;
        };
    }

    public static double entityDistanceSquared(final PerformanceTier tier, final boolean aggressive) {
        return square(entityDistance(tier, aggressive));
    }

    public static double blockEntityDistanceSquared(final PerformanceTier tier, final boolean aggressive) {
        return square(blockEntityDistance(tier, aggressive));
    }

    public static boolean beyondDistance(final double dx, final double dy, final double dz, final double maxDistance) {
        return beyondSquaredDistance(dx, dy, dz, square(maxDistance));
    }

    public static boolean beyondSquaredDistance(
            final double dx,
            final double dy,
            final double dz,
            final double maxDistanceSquared
    ) {
        // A non-positive limit means never cull; an infinite limit also returns false because no
        // finite sum exceeds it.
        if (maxDistanceSquared <= 0.0D) {
            return false;
        }
        // With 48² = 2304, an offset of (40, 0, 30) gives 2500, so it counts as beyond.
        return dx * dx + dy * dy + dz * dz > maxDistanceSquared;
    }

    private static double square(final double value) {
        // Infinity is returned directly as the squared limit.
        if (Double.isInfinite(value)) {
            return Double.POSITIVE_INFINITY;
        }
        return value * value;
    }
}
