/*
 * Shows one card per child contact on a trip, with name, phone, address and status. While a
 * contact's status is "na", the card shows buttons that report the child as absent, not picked or
 * dropped, or picked or dropped. A tap sends that button's label to updateChildStatus with the
 * trip's order id. On success it dismisses the dialog held in TripStartedFragment's static field;
 * otherwise it shows a generic toast. The phone icon opens the dialer with the contact's number.
 */
package com.veldavel.cabbydriver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavel.cabbydriver.model.ContactInfo;
import com.veldavel.cabbydriver.model.OrderInfo;

import java.util.ArrayList;

class StatusAdapter extends RecyclerView.Adapter {
    public ArrayList<ContactInfo> items = new ArrayList<ContactInfo>();
    /**
     * Supplies the order id sent with each update and the trip type that chooses the button
     * labels.
     */
    public OrderInfo trip;
    Context context;
    public StatusAdapter(Context context,ArrayList<ContactInfo> contacts,OrderInfo trip){
        // The caller's list object itself is kept, so changes the caller makes to it appear after
        // a notify call.
        this.items = contacts;
        this.trip = trip;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public StatusViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.content_status, viewGroup, false);
        return new StatusViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, final int position) {
        // The cast holds because onCreateViewHolder returns only StatusViewHolder instances.
        bindStatusView((StatusViewHolder)v,position);
    }

    /**
     * Fills one card and sets all four click listeners again on every bind, so a recycled holder
     * does not keep listeners for an earlier contact. An exception anywhere in binding is caught
     * and printed, which can leave a card partly filled.
     */
    public void bindStatusView(final StatusViewHolder holder, int position) {
        try {
        holder.itemView.setId(position);
        if(items.size() > 0){
            final ContactInfo contact = items.get(position);
            CardView cardView = (CardView)holder.itemView.findViewById(R.id.card_view);

            final TextView childName = (TextView)holder.itemView.findViewById(R.id.childName);
            final TextView phone = (TextView)holder.itemView.findViewById(R.id.phone);
            TextView address = (TextView)holder.itemView.findViewById(R.id.address);
            final TextView status = (TextView)holder.itemView.findViewById(R.id.status);
            LinearLayout statusContainer = (LinearLayout)holder.itemView.findViewById(R.id.statusContainer);
            ImageView call = (ImageView)holder.itemView.findViewById(R.id.call);
            final Button absent = (Button)holder.itemView.findViewById(R.id.absent);
            final Button notPickedDropped = (Button)holder.itemView.findViewById(R.id.notButton);
            final Button pickedDropped = (Button)holder.itemView.findViewById(R.id.yesButton);

            childName.setText(contact.getChildName());
            phone.setText(contact.getPhone());
            address.setText(contact.getAddress());
            status.setText(contact.getStatus());

            // The labels double as the status values sent to the server. A pickup trip records
            // "Picked" or "Not Picked". Any other trip type, including null, records "Dropped" or
            // "Not Dropped".
            if("pickup".equalsIgnoreCase(trip.getTripType())){
                notPickedDropped.setText("Not Picked");
                pickedDropped.setText("Picked");
            }else{
                notPickedDropped.setText("Not Dropped");
                pickedDropped.setText("Dropped");
            }
            absent.setText("Absent");

            // "na" matches in any case; a null status counts as one already set.
            if("na".equalsIgnoreCase(contact.getStatus())){
                // The buttons show only for "na", so a child whose status is already set cannot be
                // marked again from this card.
                status.setVisibility(View.GONE);
                statusContainer.setVisibility(View.VISIBLE);

            }else{
                status.setVisibility(View.VISIBLE);
                statusContainer.setVisibility(View.GONE);
            }

            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ACTION_DIAL only fills the dialer with the number, and the user still
                        // places the call. Errors such as no dialer app are ignored.
                        String uri = "tel:" + contact.getPhone();
                        Intent dialIntent = new Intent(android.content.Intent.ACTION_DIAL);
                        dialIntent.setData(Uri.parse(uri));
                        context.startActivity(dialIntent);
                    }catch(Exception e){

                    }
                }
            });

            absent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The three status listeners differ only in which button's label they send.
                    retrofit2.Call<OrderInfo> call = VeldavelApp.AppState.retrofitService.api.updateChildStatus(trip.getOrderId(),contact.getPhone(),contact.getChildName(),absent.getText().toString());
                    call.enqueue(new retrofit2.Callback<OrderInfo>() {
                        @Override
                        public void onResponse(retrofit2.Call<OrderInfo> call, retrofit2.Response<OrderInfo> response) {
                            if(response.isSuccessful()) {
                                // Retrofit delivers these callbacks on Android's main thread, so
                                // dismissing the dialog and showing a toast here is allowed. A
                                // non-2xx response and a network failure both show the same toast.
                                TripStartedFragment.alertDialog.dismiss();
                            }else{
                                Toast.makeText(context, "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<OrderInfo> call, Throwable t) {
                            Toast.makeText(context, "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            notPickedDropped.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same request as the Absent button, with the not picked or not dropped label.
                    retrofit2.Call<OrderInfo> call = VeldavelApp.AppState.retrofitService.api.updateChildStatus(trip.getOrderId(),contact.getPhone(),contact.getChildName(),notPickedDropped.getText().toString());
                    call.enqueue(new retrofit2.Callback<OrderInfo>() {
                        @Override
                        public void onResponse(retrofit2.Call<OrderInfo> call, retrofit2.Response<OrderInfo> response) {
                            if(response.isSuccessful()) {
                                TripStartedFragment.alertDialog.dismiss();
                            }else{
                                Toast.makeText(context, "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<OrderInfo> call, Throwable t) {
                            Toast.makeText(context, "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            pickedDropped.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same request again, with the picked or dropped label.
                    retrofit2.Call<OrderInfo> call = VeldavelApp.AppState.retrofitService.api.updateChildStatus(trip.getOrderId(),contact.getPhone(),contact.getChildName(),pickedDropped.getText().toString());
                    call.enqueue(new retrofit2.Callback<OrderInfo>() {
                        @Override
                        public void onResponse(retrofit2.Call<OrderInfo> call, retrofit2.Response<OrderInfo> response) {
                            if(response.isSuccessful()) {
                                TripStartedFragment.alertDialog.dismiss();
                            }else{
                                Toast.makeText(context, "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<OrderInfo> call, Throwable t) {
                            Toast.makeText(context, "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    /**
     * Holds only the item view; bindStatusView looks up every child view by id on each bind.
     */
    public class StatusViewHolder extends RecyclerView.ViewHolder {
        public StatusViewHolder(View itemView) {
            super(itemView);
        }
    }
}
