/*
 * Turns a LatLng into a street address off the main thread and hands it to the subclass.
 * doInBackground runs geocode on a worker thread, then onPostExecute passes the result, or null on
 * failure, to onAddressResolved on the main thread.
 */
package com.veldavel.cabbydriver.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.veldavel.cabbydriver.R;
import com.veldavel.cabbydriver.model.NameHolder;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class GeocodeTask extends AsyncTask{

    private final Context context;

    public abstract void onAddressResolved(NameHolder location);

    public GeocodeTask(Context c){
        this.context = c;
    }

    //will be called after finished doing background work
    protected void deliverResult(NameHolder result){
        onAddressResolved(result);
    }

    //will do slow work in this and then post result
    protected NameHolder geocode(Object... params){
        // The first parameter must be a LatLng; any other type throws here, outside the try block.
        LatLng param = (LatLng) params[0];
        NameHolder result = null;
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(
                    param.latitude, param.longitude, 1);
            // An empty result list throws here, and the catch turns that into a null result.
            Address add = addresses.get(0);
            String name = add.getAddressLine(0);
            result = new NameHolder();
            result.setName(name);
            // The list holds just the one address line.
            result.setList(Arrays.asList(new String[]{name}));
        } catch (Exception ex) {
            LogEntry.logException(2, context.getString(R.string.goecode_failed), ex);
        }
        return result;
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return geocode(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((NameHolder)result);
    }

}
