/*
 * Shows one pre-booked trip offer to the driver, lets them accept or reject it within a two-minute
 * countdown, and reports the result. setPayload must run before the view is created, because
 * onCreateView reads the static trip that it fills in. The view then fills its fields, starts two
 * reverse-geocode lookups, and starts the countdown with an alert sound. A button press or the end
 * of the timer goes through sendResponse to the session manager, and its answer comes back to the
 * static instance through the DataCallback onUpdate methods. Those methods show a dialog, set the
 * driver's availability through the host's PrebookListener, and choose the next screen.
 */
package com.veldavel.cabbydriver;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.veldavel.cabbydriver.callback.DataCallback;
import com.veldavel.cabbydriver.common.AlertHelper;
import com.veldavel.cabbydriver.common.AlertPlayer;
import com.veldavel.cabbydriver.common.EventType;
import com.veldavel.cabbydriver.common.GeocodeTask;
import com.veldavel.cabbydriver.common.LogEntry;
import com.veldavel.cabbydriver.common.PromptDialog;
import com.veldavel.cabbydriver.model.NameHolder;
import com.veldavel.cabbydriver.model.Placeholder;
import com.veldavel.cabbydriver.model.Trip;
import com.veldavel.cabbydriver.model.TripDetails;
import com.veldavel.cabbydriver.model.TripResponse;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PrebookFragment extends android.support.v4.app.Fragment implements DataCallback {

    private PrebookListener listener;
    private boolean fromNotification;

    public PrebookFragment() {
        // Required empty public constructor
    }

    /**
     * Static so that sendResponse and the timer can reach the newest fragment and a context. Each
     * newInstance call replaces instance, so session replies go to the latest fragment.
     */
    static PrebookFragment instance;
    static Context appContext;

    public static PrebookFragment newInstance(boolean fromNotification) {
        PrebookFragment fragment = new PrebookFragment();
        fragment.fromNotification = fromNotification;
        // The fragment is not attached yet, so getContext() returns null here; onResume stores the
        // real context before a response can be sent.
        appContext = fragment.getContext();
        instance = fragment;
        return fragment;
    }

    TripResponse payload;

    /**
     * Filled by setPayload and shared by every instance; onCreateView and sendResponse read it
     * without a null check.
     */
    private static TripDetails trip;

    private static LinearLayout rootLayout;

    private static final int TWO_MINUTES = 120;
    /**
     * Set from the trip's timer in onCreateView and reset to 120 in startCountDown when it is
     * zero; the timer length itself comes from TWO_MINUTES.
     */
    private int countDownSeconds = TWO_MINUTES;

    /**
     * Disables the screen and stops the countdown and alert before sending, so the timer cannot
     * fire another time_out while the reply is pending. The reply arrives in one of the onUpdate
     * methods of instance.
     */
    private void sendResponse(EventType type) {
        new PromptDialog(appContext).show(appContext.getString(R.string.sending_response), false);
        rootLayout.setEnabled(false);
        stopCountDown();
        VeldavelApp.appState.sessionManager.sendResponse(type, trip.getRequestId(), instance);
    }


    private ProgressBar countDownBar;

    private Button countDownButton;


    @Override
    public void onUpdate(EventType event, Object data) {
        if (getActivity() != null) {
            // Closes the dialog only if it still shows the sending text, so an unrelated dialog is
            // left open.
            PromptDialog.dismissIfMessageMatches(getString(R.string.sending_response));
        } else {
            // With no host there is no screen to show the outcome on.
            listener.setAvailable(!fromNotification);
            return;
        }
        // Events other than these three show no dialog but still update availability below.
        switch (event) {
            case accepted:
                //accepted
                showMessage(getString(R.string.prebook_accepted), true);
                break;
            case rejected:
                //rejected
                showMessage(getString(R.string.prebook_rejected), false);
                break;
            case time_out:
                //timed out
                showMessage(getString(R.string.time_out), false);
                break;
        }
        // An offer that came from a notification leaves the driver unavailable; any other offer
        // makes them available again.
        listener.setAvailable(!fromNotification);


    }

    @Override
    public void onUpdate(EventType event, Placeholder placeholder) {

    }

    @Override
    public void onUpdate(EventType event, String message) {
        // A string result is shown as a failure and leaves the driver unavailable. The
        // notification path clears the intent and session instead of going home.
        // With no host there is no screen to show it on or to leave.
        if (getActivity() == null) {
            listener.setAvailable(false);
            return;
        }
        PromptDialog.dismissIfMessageMatches(getString(R.string.sending_response));
        showMessage(message, false);
        listener.setAvailable(false);
        if (!fromNotification) {
            listener.openHomeScreen();
        } else {
            MainActivity.instance.setIntent(null);
            VeldavelApp.appState.sessionManager.clearSession();
        }
    }

    /**
     * The OK button decides where to go next. An accepted offer opens the trip screen unless it
     * came from a notification. Any other result returns home when it did not come from a
     * notification and no RequestFragment is active. Every remaining case, including an accepted
     * notification offer, clears the activity intent and the session. onDetach is then called
     * directly to stop the countdown and alert.
     */
    void showMessage(String comment, final boolean accepted) {
        final AlertHelper alertHelper = new AlertHelper(getContext());
        alertHelper.setContent(getString(R.string.prebook_title), comment, false);
        alertHelper.showWithButtons(getString(R.string.ok), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertHelper.dismiss();
                if (accepted && !fromNotification) {
                    Trip t = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(payload.getData()), Trip.class);
                    listener.openTripScreen();
                } else if (!fromNotification && !RequestFragment.isActive) {
                    listener.openHomeScreen();
                } else {
                    MainActivity.instance.setIntent(null);
                    VeldavelApp.appState.sessionManager.clearSession();
                }
                onDetach();
            }
        }, null);

    }


    /**
     * Runs 120 000 ms at 100 ms ticks. Each tick writes the whole seconds left to the button and
     * the remaining tick count to the bar; for example, 45 300 ms left shows 45 and progress 453.
     */
    public class PrebookCountDownTimer extends CountDownTimer {
        private final long tickMillis = 100;
        private final Button button;
        boolean active = true;

        public PrebookCountDownTimer(Button button, boolean active) {
            super(TWO_MINUTES * 1000, 100);
            this.button = button;
            this.active = active;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                button.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                PrebookFragment.this.countDownBar.setProgress((int) (millisUntilFinished / tickMillis));
                // The time_out is sent here once fewer than 200 ms (two ticks) remain, or by
                // onFinish when no tick came that late. sendResponse cancels the timer, so it
                // fires only once.
                if (millisUntilFinished < tickMillis * 2) {
                    PrebookFragment.this.sendResponse(EventType.time_out);
                    PrebookFragment.this.stopCountDown();
                }
            } catch (Exception ex) {
                LogEntry.logException(0, "custom_timer", ex);
            }
        }

        @Override
        public void onFinish() {
            PrebookFragment.this.sendResponse(EventType.time_out);
        }
    }

    /**
     * Holds at most one running countdown; startCountDown replaces it and stopCountDown clears it.
     */
    PrebookCountDownTimer timer = null;

    /**
     * Cancels any previous timer before starting a new one, so a second view creation restarts
     * from two minutes instead of running two timers.
     */
    private synchronized void startCountDown() {

        if (countDownSeconds == 0)
            countDownSeconds = TWO_MINUTES;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new PrebookCountDownTimer(countDownButton, true);
        timer.start();
        try {
            AlertPlayer.getInstance(getContext()).startAlert();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no timer is held, so the alert is stopped only once, even though
     * sendResponse, the tick handler and onDetach may all call this. Errors while cancelling or
     * stopping the sound are logged, and the timer reference is cleared anyway.
     */
    public void stopCountDown() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception ex) {
                Log.e("Prebook_Animation", " " + ex.getLocalizedMessage());
            } finally {
                timer = null;
            }

            try {
                AlertPlayer.getInstance(appContext).stopAlert();
            } catch (Exception ex) {
                Log.e("prebook_mp", " " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Must be implemented by the host activity; onAttach enforces this.
     */
    public interface PrebookListener {
        void openTripScreen();

        void openHomeScreen();

        void setAvailable(boolean available);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept in a static field so sendResponse can disable it; each new view replaces it.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_prebook_request, container, false);

        Button acceptButton = (Button) rootLayout.findViewById(R.id.accept);
        Button declineButton = (Button) rootLayout.findViewById(R.id.reject);


        TextView pickupDistance = (TextView) rootLayout.findViewById(R.id.pickupDistance);
        TextView pickupDate = (TextView) rootLayout.findViewById(R.id.pickupDate);
        TextView pickupTime = (TextView) rootLayout.findViewById(R.id.pickupTime);
        TextView tripDistance = (TextView) rootLayout.findViewById(R.id.tripDistance);
        TextView pickupLocationText = (TextView) rootLayout.findViewById(R.id.pickupLocationText);
        TextView dropLocationText = (TextView) rootLayout.findViewById(R.id.dropLocationText);
        TextView orderId = (TextView) rootLayout.findViewById(R.id.orderId);
        TextView paymentMode = (TextView) rootLayout.findViewById(R.id.pay_mode);
        TextView specialAssistanceText = (TextView) rootLayout.findViewById(R.id.specialAssistance);
        TextView flightNo = (TextView) rootLayout.findViewById(R.id.flightno);
        // When the extra info or flight number is missing, only the label is shown.
        specialAssistanceText.setText(trip.getAdditionalInfo() != null ? getString(R.string.special_assistance) + " " + trip.getAdditionalInfo() : getString(R.string.special_assistance));
        flightNo.setText(trip.getFlightNumber() != null ? getString(R.string.flight_no) + " " + trip.getFlightNumber() : getString(R.string.flight_no));
        orderId.setText(getString(R.string.label_trip_id) + trip.getOrderId());
        paymentMode.setText("Bill: " + trip.getPaymentMode());

        pickupLocationText.setText(getString(R.string.getting_address));
        dropLocationText.setText(getString(R.string.getting_address));

        // Divides the trip distance by 1000 and then multiplies by 0.62. For 5000 this gives 3.1,
        // and the pattern keeps at most two decimals and drops trailing zeros, so the text is 3.1
        // Miles.
        String distance = new DecimalFormat("####.##").format(trip.getDistance() / 1000 * 0.62) + " " + "Miles";
        pickupDistance.setText(distance);
        SimpleDateFormat dateSdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        SimpleDateFormat timeSdf = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd");
        countDownBar = (ProgressBar) rootLayout.findViewById(R.id.countDown);
        countDownButton = (Button) rootLayout.findViewById(R.id.countDownButton);


        LinearLayout outstationContainer = (LinearLayout) rootLayout.findViewById(R.id.outstationContainer);
        // Only trips with an outstation value show this block. A value equal to the oneway string
        // gets the one-way label in red; any other value gets the round-trip label in black.
        if (trip.getOutstation() != null) {
            TextView outstationType = (TextView) outstationContainer.findViewById(R.id.outstationType);
            if (trip.getOutstation().equals(getString(R.string.oneway))) {
                outstationType.setText("Outstation One Way Trip");
                outstationType.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.lightred2));

            } else {
                outstationType.setText("Outstation Round Trip");
                outstationType.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), android.R.color.black));
            }
            outstationContainer.setVisibility(View.VISIBLE);
        }


        try {
            // The trip time must match dd-MM-yyyy HH:mm. A time of 14:30 shows as 02:30 PM, and
            // the date shows as a month abbreviation and day. A parse failure is logged and leaves
            // both fields as laid out.
            Date d = dateSdf.parse(trip.getTripTime());
            pickupTime.setText(timeSdf.format(d));
            pickupDate.setText(outputFormat.format(d));
        } catch (Exception ex) {
            LogEntry.logException(2, "trip_time", ex);
        }
        try {
            countDownSeconds = trip.getTimer();
        } catch (Exception ex) {
            LogEntry.logException(2, "trip_time", ex);
        }

        // The tag carries the event's value so both buttons can share one handler shape.
        // EventType.valueOf turns the tag back into the constant, so the value must equal the
        // constant's name; otherwise the exception is logged and nothing is sent.
        acceptButton.setTag(EventType.accepted.getValue());
        declineButton.setTag(EventType.rejected.getValue());

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    EventType eventType = EventType.valueOf((String) view.getTag());

                    sendResponse(eventType);
                } catch (Exception ex) {
                    LogEntry.logException(0, "prebook_response", ex);
                }
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    EventType eventType = EventType.valueOf((String) view.getTag());

                    sendResponse(eventType);
                } catch (Exception ex) {
                    LogEntry.logException(0, "prebook_response", ex);
                }
            }
        });
        // Each lookup sets its label to the first resolved address. An empty or missing result is
        // logged, and the label keeps the getting-address text.
        try {
            new GeocodeTask(getContext()) {
                @Override
                public void onAddressResolved(NameHolder result) {
                    try {
                        pickupLocationText.setText(result.getList().get(0));
                    } catch (Exception ex) {
                        LogEntry.logException(0, "reverse_geo", ex);
                    }
                }
            }.execute(new LatLng(trip.getPickupLocation().getLatitude(), trip.getPickupLocation().getLongitude()), getContext());
        } catch (Exception ex) {
            LogEntry.logException(0, "reverse_geo", ex);
        }

        try {
            new GeocodeTask(getContext()) {
                @Override
                public void onAddressResolved(NameHolder result) {
                    try {
                        dropLocationText.setText(result.getList().get(0));
                    } catch (Exception ex) {
                        LogEntry.logException(0, "reverse_geo", ex);
                    }
                }
            }.execute(new LatLng(trip.getDropLocation().getLatitude(), trip.getDropLocation().getLongitude()), getContext());
        } catch (Exception ex) {
            LogEntry.logException(0, "reverse_geo", ex);
        }

        // Started last, after every field is set, and restarted on each view creation.
        startCountDown();
        return rootLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws unless the host implements PrebookListener, because every outcome path calls it.
        if (context instanceof PrebookListener) {
            listener = (PrebookListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Converts the payload data into TripDetails by serialising it to JSON and parsing it back. On
     * failure the error is logged and trip keeps whatever it held before.
     */
    public void setPayload(TripResponse payload) {
        try {
            this.payload = payload;
            String data = new com.google.gson.Gson().toJson(payload.getData());
            trip = new com.google.gson.Gson().fromJson(data, TripDetails.class);
        } catch (Exception ex) {
            LogEntry.logException(0, "request_data", ex);
        }
    }

    @Override
    public void onDetach() {
        // Stops the countdown and alert so they do not outlive the fragment.
        super.onDetach();
        stopCountDown();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Refreshes the static context that sendResponse and stopCountDown use.
        appContext = getContext();
    }
}
