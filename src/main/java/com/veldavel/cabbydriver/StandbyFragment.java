package com.veldavel.cabbydriver;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavel.cabbydriver.callback.NoticeCallback;
import com.veldavel.cabbydriver.common.LogEntry;
import com.veldavel.cabbydriver.model.NearbyDriver;
import com.veldavel.cabbydriver.model.NearbyDriversResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Home screen while the driver waits for requests: lists the driver's rides of today. RESUME on a
 * ride passes its id to the host, which must implement StandbyListener.
 */
public class StandbyFragment extends Fragment implements NoticeCallback {

    private TextView noRidesView;
    private RecyclerView ridesView;

    StandbyListener listener;

    public StandbyFragment() {
        // Required empty public constructor
    }

    /**
     * Asks for the rides of today, as yyyy-MM-dd in the device zone; the reply arrives through
     * onNotice.
     */
    private void loadTodaysRides() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        try {
            VeldavelApp.AppState.retrofitService.fetchUpcomingRides(this, today, today, VeldavelApp.AppState.loginResponse.getDriverId());
        } catch (Exception e) {
            LogEntry.logException(0, "trip_fetch", e);
        }
    }

    /**
     * Shows the rides that can still be resumed, with the same statuses as UpcomingRidesFragment.
     */
    @Override
    public void onNotice(NearbyDriversResponse response) {
        ArrayList<NearbyDriver> list = new ArrayList<>();
        if (response != null && response.getData() != null) {
            for (NearbyDriver ride : response.getData()) {
                String status = ride.getStatus();
                if ("ACCEPTED".equals(status) || "accepted".equals(status) || "scheduled".equals(status) || "arrived".equals(status)) {
                    list.add(ride);
                }
            }
        }
        noRidesView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        ridesView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        ridesView.setLayoutManager(new LinearLayoutManager(getContext()));
        ridesView.setAdapter(new HomeRidesAdapter(list, getContext(), listener));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StandbyListener) {
            listener = (StandbyListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_standby, container, false);
        noRidesView = (TextView) rootView.findViewById(R.id.noRidesToday);
        ridesView = (RecyclerView) rootView.findViewById(R.id.todaysRidesView);
        loadTodaysRides();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface StandbyListener {
        /**
         * Receives the id of the ride the driver chose to resume.
         */
        void onResumeRide(String rideId);
    }
}
