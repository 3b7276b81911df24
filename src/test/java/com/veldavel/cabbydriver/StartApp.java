/*
 * Registers Host's services, launches the app from its launcher activity and prints the first
 * activity's class name and text. It asserts nothing, so it passes whatever screen shows.
 */
package com.veldavel.cabbydriver;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its launcher activity against the running server stand-in and prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.registerServices();
        Activity screen = Host.launch();
        System.out.println("Showing " + screen.getClass().getSimpleName() + ":\n" + Host.screenText(screen));
    }
}
