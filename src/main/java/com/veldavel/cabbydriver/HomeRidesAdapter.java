/*
 * Shows a list of rides where each row gives a trip label and a pickup time derived from the
 * ride's stored time string, and lets the driver resume a ride. The constructor copies the rides
 * into the adapter's own list, which getItemCount and bindHolder read. onCreateViewHolder inflates
 * a row through createHolder, and onBindViewHolder fills it through bindHolder. Tapping a row
 * whose ride has an id opens showResumeDialog. That dialog's RESUME button closes it, shows a
 * progress prompt and passes the ride id to the listener given at construction.
 */
package com.veldavel.cabbydriver;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavel.cabbydriver.common.PromptDialog;
import com.veldavel.cabbydriver.model.NearbyDriver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HomeRidesAdapter extends RecyclerView.Adapter {

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not reach the rows; a null list makes addAll throw here.
     */
    public HomeRidesAdapter(ArrayList<NearbyDriver> rides, Context context, StandbyFragment.StandbyListener listener){
        this.context=context;
        this.listener=listener;
        this.rides.addAll(rides);
    }

    StandbyFragment.StandbyListener listener;


    /**
     * Assigned by showResumeDialog once builder.show() returns and read by the two button handlers
     * at click time; the RESUME handler also clears it, the cancel handler does not.
     */
    android.support.v7.app.AlertDialog resumeDialog;

    Context context;

    @Override
    public int getItemCount() {
        return rides.size();
    }

    /**
     * Filled only in the constructor; row positions index straight into it, so its order is the
     * order the rows appear in.
     */
    public final ArrayList<NearbyDriver> rides = new ArrayList<>();

    /**
     * Defers to the base class, which returns RecyclerView.NO_ID, so rows have no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Overwritten by every createHolder call, so it refers to the most recently inflated row, not
     * to any particular ride.
     */
    public HomeRideViewHolder currentHolder;

    public HomeRideViewHolder createHolder(ViewGroup viewGroup, int type){
        // attachToRoot is false because the RecyclerView adds the row itself, while the parent
        // still supplies the layout params.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.upcoming_rides_home, viewGroup, false);
        currentHolder = new HomeRideViewHolder(view);
        return currentHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindHolder((HomeRideViewHolder)holder,pos);
    }

    /**
     * Builds and shows the resume prompt for one ride; the pickup line falls back to the raw trip
     * time string whenever the conversion below fails.
     */
    public void showResumeDialog(NearbyDriver ride){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setCancelable(true);

        LinearLayout infoLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_alert, null);
        ImageView alertIcon = (ImageView) infoLayout.findViewById(R.id.alert_icon);
        Drawable warning = ContextCompat.getDrawable(context, R.drawable.warning);
        alertIcon.setImageDrawable(warning);
        TextView title = (TextView) infoLayout.findViewById(R.id.title);
        title.setText("Advance Booking Trip#" + ride.getOrderId());
        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat pickupTimeFormat = new SimpleDateFormat("MMM dd, hh:mm a");
            String time = ride.getTripTime();
            // Turns a value with a T between date and time and a trailing Z into the
            // space-separated form the pattern expects; parse ignores anything after the minutes,
            // such as seconds.
            time = time.replace("T", " ");
            time = time.replace("Z", "");
            // Parsing and formatting both use the device's default time zone, so the shown
            // wall-clock time is the stored one plus 330 minutes in any zone; e.g. 10:00 shows as
            // 03:30 PM, and 20:00 as 01:30 AM of the next day.
            Date date = utcFormat.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // shift the UTC time by +5:30
            calendar.add(Calendar.MINUTE, 330);
            TextView tx = (TextView) infoLayout.findViewById(R.id.msg);
            tx.setText("Pickup Time : " + pickupTimeFormat.format(calendar.getTime()));
        }catch (Exception e){
            e.printStackTrace();
            Log.e("Json Error"," "+e.getLocalizedMessage());
            TextView tx = (TextView) infoLayout.findViewById(R.id.msg);
            tx.setText("Pickup Time : " + ride.getTripTime());
        }

        Button ok=(Button)infoLayout.findViewById(R.id.okButton);
        Button cancel=(Button)infoLayout.findViewById(R.id.cancel);
        // Made visible explicitly so the dialog offers both choices whatever the shared layout's
        // default is.
        cancel.setVisibility(View.VISIBLE);
        ok.setText("RESUME");
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed and cleared before the progress prompt opens and the
                // listener is called.
                resumeDialog.dismiss();
                resumeDialog=null;
                PromptDialog promptDialog = new PromptDialog(context);
                promptDialog.show(context.getString(R.string.resuming_trip),false);
                // The id comes from the ride this dialog was built for, not from whatever the row
                // shows by the time of the click.
                listener.onResumeRide(ride.getId());

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resumeDialog.dismiss();

            }
        });
        builder.setView(infoLayout);
        // show() creates and displays the dialog in one step; the button handlers call dismiss on
        // this field, which holds the dialog only from here on.
        resumeDialog=builder.show();

    }

    /**
     * Fills one row: stores the ride as the row's tag, sets the click handler, the pickup time and
     * the trip label. An exception anywhere is caught and printed, leaving the row partly filled.
     */
    public void bindHolder(final HomeRideViewHolder holder, int pos){
        try {
            holder.itemView.setId(pos);
            // Guards the get below against an empty list; an out-of-range pos is not checked and
            // would end in the outer catch.
            if(rides.size()>0) {
                final NearbyDriver ride = rides.get(pos);
                // The click handler reads the ride back from this tag, so the tag must be set
                // before any tap; rebinding a recycled row replaces both the tag and the listener.
                holder.itemView.setTag(ride);
                TextView rideTime=(TextView)holder.itemView.findViewById(R.id.rideTime);
                TextView rideId=(TextView)holder.itemView.findViewById(R.id.rideId);
                TextView resume = (TextView)holder.itemView.findViewById(R.id.resume);
                rideId.setTag(pos);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A ride without an id cannot be passed to the listener, so the driver is
                        // told to contact support instead.
                        if(ride.getId()!=null){
                            showResumeDialog((NearbyDriver)(v.getTag()));
                        }else{
                            Toast.makeText(context, "Please Contact Support", Toast.LENGTH_LONG).show();
                        }



                    }
                });
                try{
                    // A null trip time skips parsing and shows NA directly.
                    if(ride.getTripTime()!=null){

                        try {
                            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            SimpleDateFormat pickupTimeFormat = new SimpleDateFormat("MMM dd, hh:mm a");
                            String time =ride.getTripTime();
                            time=time.replace("T", " ");
                            time=time.replace("Z", "");
                            Date date  = utcFormat.parse(time);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            calendar.add(Calendar.MINUTE, 330);
                            // Same conversion as in the dialog: e.g. a stored 04:15 is shown as
                            // 09:45 AM.
                            rideTime.setText(pickupTimeFormat.format(calendar.getTime()));
                        }catch (Exception e){
                            e.printStackTrace();
                            Log.e("Json Error"," "+e.getLocalizedMessage());
                            // Unlike the dialog, a failed parse shows NA here rather than the raw
                            // string.
                            rideTime.setText("NA");
                        }
                    }else{
                        rideTime.setText("NA");
                    }

                }catch (Exception e){
                    Log.e("Time error",e.getLocalizedMessage());
                    rideTime.setText("NA");
                }

                // A null order id leaves the label blank rather than printing the word null.
                rideId.setText(ride.getOrderId()!=null?("Trip ID: "+ride.getOrderId()):"");

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Holds only the row view; bindHolder looks up the child views again on every bind.
     */
    public class HomeRideViewHolder extends RecyclerView.ViewHolder {
        public HomeRideViewHolder(View itemView) {
            super(itemView);
        }
    }
}
