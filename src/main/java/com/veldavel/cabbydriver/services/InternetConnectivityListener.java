/*
 * Receives broadcasts and, only while a user is logged in, checks network availability. If the
 * network is down, it waits 10 seconds and checks again; if it is still down, HomeScreen opens
 * with the NO_INTERNET action. When either check finds the network available,
 * HomeScreen.showInternetRestored is called instead. Each broadcast schedules its own checks, so
 * several quick broadcasts can lead to several delayed checks.
 */
package com.veldavel.cabbydriver.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.veldavel.cabbydriver.HomeScreen;
import com.veldavel.cabbydriver.VeldavelApp;
import com.veldavel.cabbydriver.common.EventType;

public class InternetConnectivityListener extends BroadcastReceiver {

    /**
     * new Handler() binds to the calling thread's looper; onReceive runs on the main thread, so
     * both runnables run there too.
     */
    private void checkInternet(final Context context) {
        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                if (!HomeScreen.isNetworkAvailable(context)) {

                    // post delay to wait for internet to be restored
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!HomeScreen.isNetworkAvailable(context))
                            {
                                //No internet
                                // open HomeScreen to show disconnected
                                Intent intent = new Intent(context, HomeScreen.class);
                                intent.setAction(EventType.NO_INTERNET.getValue());
                                // The context here is not an activity, so NEW_TASK is needed to
                                // start HomeScreen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                context.startActivity(intent);
                            } else{
                                HomeScreen.showInternetRestored(context);
                            }
                        }
                    }, 10000);
                } else {
                    // Internet restored
                    HomeScreen.showInternetRestored(context);
                }
            }
        });
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        // With no logged-in user, connectivity changes are ignored.
        if (VeldavelApp.AppState.loginResponse == null ){  return; }

        checkInternet(context);
     }
}
