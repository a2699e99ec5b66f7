/*
 * Holds one static logger; the server guard reports an unreadable settings file through it.
 */
package com.alrera;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's shared logger.
 */
public final class AlreRa {
    public static final Logger LOGGER = LoggerFactory.getLogger("AlreRa");

    private AlreRa() {
    }
}
