/*
 * Checks Android runtime permissions and asks the user for any not yet granted. The answer arrives
 * later in the activity's permission callback, under the request code used here.
 */
package com.veldavel.cabbydriver.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static void requestLocationAndStoragePermissions(Activity activity) {
        String[] askList = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> needed = new ArrayList<>();
        for(String perm: askList){
            int granted = ActivityCompat.checkSelfPermission(activity, perm);
            if(granted != PackageManager.PERMISSION_GRANTED){
                needed.add(perm);
            }
        }
        // Nothing is shown when all four are granted; otherwise the request uses code 10.
        if(needed.isEmpty()) return;
        ActivityCompat.requestPermissions(activity, askList, 10);
    }


    /**
     * Requests the given permission (or both location permissions for request code 12)
     * if it is not granted yet.
     *
     * @return true if everything asked for is already granted
     */
    public static boolean ensurePermission(String permission, Activity activity, int requestCode) {
        List<String> missing = new ArrayList<>();
        String[] perm_list = new String[]{permission};
        // Code 12 ignores the permission argument and checks both location permissions instead.
        if (requestCode == 12) {
            perm_list = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        for (String perm : perm_list) {
            int granted = ActivityCompat.checkSelfPermission(activity, perm);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        // Only missing permissions are requested: with code 12, fine location granted and coarse
        // not, only coarse is asked for and false is returned.
        if (missing.size() > 0) {
            String[] missing_perms = new String[missing.size()];
            missing.toArray(missing_perms);

            ActivityCompat.requestPermissions(activity, missing_perms, requestCode);
            return false;
        } else {
            // True means the caller can go ahead now, with no callback to wait for.
            return true;
        }
    }
}
