/*
 * Lists upcoming rides, showing for each its trip label, start and drop addresses and a pickup
 * time derived from the stored time string. Tapping a ride offers to resume it. The constructor
 * copies the rides into the adapter's own list, onCreateViewHolder inflates rows through
 * createHolder, and onBindViewHolder fills them through bindHolder. Tapping a row whose ride has
 * an id opens showResumeDialog, and its RESUME button closes the dialog, shows a progress prompt
 * and calls onResumeRide on the listener from UpcomingRidesFragment. The resumeDialog field is the
 * state shared between showing the dialog and its button handlers.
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

public class UpcomingRidesAdapter extends RecyclerView.Adapter {

    /**
     * Takes a copy of the given rides, so the caller's list can change afterwards without
     * affecting the rows; a null list throws in addAll.
     */
    public UpcomingRidesAdapter(ArrayList<NearbyDriver> rides, Context context,UpcomingRidesFragment.UpcomingRidesListener listener){
        this.context=context;
        this.listener=listener;
        this.rides.addAll(rides);
    }

    UpcomingRidesFragment.UpcomingRidesListener listener;


    /**
     * Holds the open resume dialog from the end of showResumeDialog; the RESUME handler dismisses
     * and nulls it, while cancel only dismisses.
     */
    android.support.v7.app.AlertDialog resumeDialog;

    Context context;

    @Override
    public int getItemCount() {
        return rides.size();
    }

    /**
     * The sole data source for the rows, indexed directly by adapter position.
     */
    public final ArrayList<NearbyDriver> rides = new ArrayList<>();

    @Override
    public long getItemId(int position) {
        // The base implementation returns RecyclerView.NO_ID, so no stable ids are provided.
        return super.getItemId(position);
    }

    /**
     * Replaced on each createHolder call; it tracks the latest inflated row only.
     */
    public UpcomingRideViewHolder currentHolder;

    public  UpcomingRideViewHolder createHolder(ViewGroup viewGroup, int type){
        // Inflated without attaching, so the RecyclerView can add the row itself while the parent
        // still supplies layout params.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.upcoming_rides, viewGroup, false);
        currentHolder = new UpcomingRideViewHolder(view);
        return currentHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindHolder((UpcomingRideViewHolder)holder,pos);
    }

    /**
     * Shows a confirmation for resuming one ride, with its order id in the title and its pickup
     * time in the message.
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
            // Changes the T separator to a space and removes the Z so the yyyy-MM-dd HH:mm pattern
            // matches; parse stops after the minutes and ignores any seconds.
            time = time.replace("T", " ");
            time = time.replace("Z", "");
            // Both parse and format use the device's default zone, so their offsets cancel and
            // only the added 330 minutes remain; e.g. 22:45 is shown as 04:15 AM of the next day.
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
        // Shown explicitly so both buttons are available whatever the shared layout's default is.
        cancel.setVisibility(View.VISIBLE);
        ok.setText("RESUME");
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the dialog first means the progress prompt and the listener call happen
                // after it is gone.
                resumeDialog.dismiss();
                resumeDialog=null;
                PromptDialog promptDialog = new PromptDialog(context);
                promptDialog.show(context.getString(R.string.resuming_trip),false);
                // Uses the ride captured when the dialog was built; the listener is the one passed
                // to the constructor.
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
        // The field receives the dialog only after show returns, which is the object the handlers
        // dismiss when clicked.
        resumeDialog=builder.show();

    }

    /**
     * Fills one row with the ride at pos; any exception is printed and stops the bind, so a
     * recycled row can keep text from an earlier ride.
     */
    public void bindHolder(final UpcomingRideViewHolder holder, int pos){
        try {
            holder.itemView.setId(pos);
            // Avoids calling get on an empty list; pos itself is not range-checked here.
            if(rides.size()>0) {
                final NearbyDriver ride = rides.get(pos);
                // The click handler reads the ride from this tag, and a rebind of a recycled row
                // sets both tag and listener again.
                holder.itemView.setTag(ride);
                TextView rideTime=(TextView)holder.itemView.findViewById(R.id.rideTime);
                TextView rideId=(TextView)holder.itemView.findViewById(R.id.rideId);
                TextView resume = (TextView)holder.itemView.findViewById(R.id.resume);
                TextView pickup = (TextView)holder.itemView.findViewById(R.id.pickup);
                TextView drop = (TextView)holder.itemView.findViewById(R.id.drop);
                rideId.setTag(pos);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Rides without an id get a support message instead of the dialog.
                       if(ride.getId()!=null){
                           showResumeDialog((NearbyDriver)(v.getTag()));
                       }else{
                           Toast.makeText(context, "Please Contact Support", Toast.LENGTH_LONG).show();
                       }



                    }
                });
                // The label is set in code on every bind.
                resume.setText("RESUME");
                // Both addresses come from the ride's location; a null location throws here and
                // the outer catch ends the bind before the time and trip label are set.
                pickup.setText(ride.getLocation().getStartAddress());
                drop.setText(ride.getLocation().getDropAddress());
                try{
                    // A null trip time shows NA without trying to parse.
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
                            // E.g. a stored 10:00 is shown as 03:30 PM.
                            rideTime.setText(pickupTimeFormat.format(calendar.getTime()));
                        }catch (Exception e){
                            e.printStackTrace();
                            Log.e("Json Error"," "+e.getLocalizedMessage());
                            // A failed parse shows NA in the row, whereas the dialog shows the raw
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

                // With no order id the label is left empty.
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
     * Wraps only the row view; child views are looked up in bindHolder on each bind.
     */
    public class UpcomingRideViewHolder extends RecyclerView.ViewHolder {
        public UpcomingRideViewHolder(View itemView) {
            super(itemView);
        }
    }
}
