/*
 * Three client performance levels, from full settings (NORMAL) to the lightest (PERFORMANCE).
 */
package com.alrera.client;

public enum PerformanceTier {
    NORMAL,
    BALANCED,
    PERFORMANCE
}
