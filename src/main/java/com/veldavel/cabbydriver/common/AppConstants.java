/*
 * Holds app-wide tuning numbers as public static fields that are not final, so any code can read
 * them and also change them while the app runs.
 */
package com.veldavel.cabbydriver.common;

public class AppConstants {

public static int MAX_RETRIES = 2;
    public static float DEFAULT_ZOOM = 20f;
    public static int MAX_SEARCH_RADIUS = 140;
    public static int MARKER_PADDING = 20;
    public static int MIN_BATCH_SIZE = 10;
    public static double HEARTBEAT_SECONDS = 60;
    public static double LOCATION_ACCURACY = 35;
    public static int UPDATE_INTERVAL_MS = 2000;
    public static int AppVersion = 1;


}
