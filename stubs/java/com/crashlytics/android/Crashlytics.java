// Stand-in for Crashlytics (a cloud crash-report service, not served here): the kit handed to Fabric.with.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here; the real Crashlytics also carries static methods for logging and crash reports.
 */
public class Crashlytics extends Kit {
}
