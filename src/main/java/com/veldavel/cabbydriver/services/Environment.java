package com.veldavel.cabbydriver.services;

/**
 * The build environments. On LIVE, LogEntry reports to FirebaseCrash; on the others it writes to
 * logcat.
 */
public enum Environment {
    DEV, LIVE;

    /**
     * The environment of this build.
     */
    public static Environment environment = DEV;
}
