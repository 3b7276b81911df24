/*
 * Fetches the driver's rides for a ten-day window when its view is created, and lists those whose
 * status is accepted, scheduled or arrived. loadUpcomingRides passes this fragment as the callback
 * for the fetch. onNotice receives the response, calls PromptDialog.dismissActive, and switches
 * between the empty-state text and the list. When the host activity implements
 * UpcomingRidesListener, it is held from onAttach to onDetach and handed to each new
 * UpcomingRidesAdapter, which calls onResumeRide when a resume is confirmed.
 */
package com.veldavel.cabbydriver;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavel.cabbydriver.common.AlertHelper;
import com.veldavel.cabbydriver.common.LogEntry;
import com.veldavel.cabbydriver.common.PromptDialog;
import com.veldavel.cabbydriver.callback.NoticeCallback;
import com.veldavel.cabbydriver.model.NearbyDriver;
import com.veldavel.cabbydriver.model.NearbyDriversResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UpcomingRidesFragment extends Fragment implements NoticeCallback {

     private RelativeLayout rootView;

     public TextView noRidesView;
     public RecyclerView ridesView;

     UpcomingRidesListener listener;


    public UpcomingRidesFragment() {
        // Required empty public constructor
    }
    /**
     * The window runs from today to ten days ahead, both as yyyy-MM-dd in the device's zone; e.g.
     * today the 25th of a 30-day month gives an end on the 5th of the next month.
     */
    private void loadUpcomingRides(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date=new Date();
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, 10);
        String start=formatter.format(date);
        String end=formatter.format(cal.getTime());
        try {
            // The fetch is issued before the prompt is shown; if it throws, for example because no
            // login response is held, no prompt appears and a toast is shown instead.
            VeldavelApp.appState.retrofitService.fetchUpcomingRides(UpcomingRidesFragment.this,start,end, VeldavelApp.appState.loginResponse.getDriverId());
            PromptDialog promptDialog = new PromptDialog(getContext());
            promptDialog.show("Getting Upcoming Rides" , false);
        }catch (Exception e){
            Toast.makeText(getContext(),"Failed to get Upcoming rides" , Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onNotice(NearbyDriversResponse response) {
        // Called before any branch, so it runs for every response, null included.
        PromptDialog.dismissActive();
        // A null response is treated as a failed fetch: the empty state is shown along with an
        // alert.
        if(response==null){
            noRidesView.setVisibility(View.VISIBLE);
            ridesView.setVisibility(View.GONE);
            // The alert needs a host; with none the driver has left this screen.
            if (getContext() == null) {
                return;
            }
            final AlertHelper alert=new AlertHelper(getContext());
            alert.setContent(getString(R.string.upcoming_rides), "Failed to get Upcoming Rides",true);
            // The handler only closes the alert; it does not retry the fetch.
            alert.showWithButtons(getString(R.string.ok),null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();


                }
            },null);

        }else if(response!=null &&response.getData().size()>0){
            noRidesView.setVisibility(View.GONE);
            ridesView.setVisibility(View.VISIBLE);
            try {
                ArrayList<NearbyDriver> list=new ArrayList<>();
                for(int i=0;i<response.getData().size();i++){
                    // Statuses must equal one of these four strings exactly; e.g. ACCEPTED and
                    // accepted pass, Scheduled does not. A null status throws and is caught below.
                    if(response.getData().get(i).getStatus().equals("ACCEPTED")||
                            response.getData().get(i).getStatus().equals("accepted")||
                            response.getData().get(i).getStatus().equals("scheduled")||
                            response.getData().get(i).getStatus().equals("arrived")){
                        list.add(response.getData().get(i));
                    }
                }
                // If the filter drops every ride, the empty state returns even though the response
                // carried data.
                if(list.size()>0){
                    // Each notice installs a new adapter and layout manager, replacing any earlier
                    // list; the adapter keeps the listener held at this moment.
                    UpcomingRidesAdapter upcomingRidesAdapter=new UpcomingRidesAdapter(list,getContext(),listener);
                    ridesView.setLayoutManager(new LinearLayoutManager(getContext()));
                    ridesView.setAdapter(upcomingRidesAdapter);
                }else {
                    noRidesView.setVisibility(View.VISIBLE);
                    ridesView.setVisibility(View.GONE);
                }

            }catch (Exception e){
                e.printStackTrace();
                // Logged and swallowed; the views keep the visibility set just above.
                LogEntry.logException(0,"trip_fetch",e);
            }

        }else{
            // Reached when the response has an empty data list.
            noRidesView.setVisibility(View.VISIBLE);
            ridesView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and that null is what
        // new adapters receive.
        if(context instanceof UpcomingRidesListener){
            listener=(UpcomingRidesListener)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (RelativeLayout)inflater.inflate(R.layout.fragment_upcoming_rides, container, false);
        noRidesView=(TextView)rootView.findViewById(R.id.noRides);
        ridesView=(RecyclerView)rootView.findViewById(R.id.upcomingRidesView);
        // The views are looked up first because onNotice writes to them; since loading starts
        // here, every recreation of the view fetches again.
        loadUpcomingRides();
        return  rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field only affects adapters created later; an adapter already built keeps
        // the reference it was given.
        listener=null;
    }

    public interface UpcomingRidesListener{
      /**
       * Receives the id of the ride the driver chose to resume.
       */
      public void onResumeRide(String rideId);
    }
}
