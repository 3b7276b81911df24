/*
 * Receives Firebase data messages and routes each one by its "action" field, which is parsed into
 * EventType. Trip actions are wrapped in a TripResponse and handed to MainActivity or the
 * registered intent callback. SYNC uploads logs when the phone number matches, UPDATE_CONFIG saves
 * new timing values, and force_logout ends the session when the token matches. Only MSG and
 * force_logout go on to post a notification built from the "title" and "msg" fields. Any
 * exception, including an unknown action name, is logged and the message is dropped.
 */
package com.veldavel.cabbydriver.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.veldavel.cabbydriver.LoginActivity;
import com.veldavel.cabbydriver.MainActivity;
import com.veldavel.cabbydriver.VeldavelApp;
import com.veldavel.cabbydriver.R;
import com.veldavel.cabbydriver.common.EventType;
import com.veldavel.cabbydriver.common.LogEntry;
import com.veldavel.cabbydriver.callback.BooleanCallback;
import com.veldavel.cabbydriver.model.Config;
import com.veldavel.cabbydriver.model.Driver;
import com.veldavel.cabbydriver.model.Trip;
import com.veldavel.cabbydriver.model.TripResponse;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {

	/**
	 * Dropped after logging unless a Driver row exists and isAppInForeground returns true. If
	 * intentCallback is set, it gets the intent instead of an activity start.
	 */
	private void dispatchToActivity(TripResponse tripResponse){

		// The log comes before the Driver check, so messages that are dropped still leave a trace.
		LogEntry.log(1,getString(R.string.log_got_data),tripResponse.getAction());

		try {
			Driver d = SQLite.select().from(Driver.class).querySingle();
			if(d!=null) {

				// NEW_TASK is needed to start an activity from a service context; the other flags
				// bring an existing MainActivity forward instead of stacking a new one.
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setAction(tripResponse.getAction());
				// The whole TripResponse travels as Gson JSON under the socket_data key, so the
				// receiver has to parse it back.
				intent.putExtra(getString(R.string.socket_data), new Gson().toJson(tripResponse));

				if(isAppInForeground(getApplicationContext())) {
                    // A registered intentCallback takes priority over starting the activity.
                    if (VeldavelApp.AppState.intentCallback == null) {
                        getApplicationContext().startActivity(intent);
                    } else {
                        VeldavelApp.AppState.intentCallback.onIntent(intent);
                    }
                }

			}
		}catch (Exception e){
			LogEntry.logException(0,getString(R.string.err_broadcast),e);
		}
	}

    @Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		try {
			// valueOf throws for an unknown or missing action; the outer catch logs it and neither
			// dispatch nor notification happens.
			String actionName = remoteMessage.getData().get("action");
			String data = null;
			TripResponse socketData = null;

			EventType action = EventType.valueOf(actionName);

			if (remoteMessage.getData() != null) {
				data = remoteMessage.getData().get("data");
				// socketData is built for every action but is used only by the TRIP_UPDATE and
				// booking cases.
				socketData = new TripResponse(remoteMessage.getData().get("action"));
			}

			switch (action) {
				case rider_canceled:
					Map<String, String> responseData = remoteMessage.getData();
					// rider_canceled builds its own response and keeps "data" as the raw JSON
					// string.
					TripResponse riderResponse = new TripResponse(responseData.get("action"));
					riderResponse.setData(responseData.get("data"));

					dispatchToActivity(riderResponse);
					return;
				case TRIP_UPDATE:
					socketData.setData(data);
					dispatchToActivity(socketData);
					return;
				case prebook_request:
				case booking_request:
				case prebook_cancel:
					// The booking and prebook cases parse "data" into a Trip object first;
					// malformed JSON throws and is logged by the outer catch.
					Trip trip = new Gson().fromJson(data, Trip.class);

					socketData.setData(trip);
					dispatchToActivity(socketData);
					return;
				case MSG:
					break;
				case SYNC:

					// "page" and "size" must be numeric, otherwise NumberFormatException aborts
					// the sync; a missing key or phone becomes the text "null" through
					// String.valueOf.
					int page = Integer.valueOf(remoteMessage.getData().get("page"));
					int size = Integer.valueOf(remoteMessage.getData().get("size"));
					final String key = String.valueOf(remoteMessage.getData().get("key"));
					String phone = String.valueOf(remoteMessage.getData().get("phone"));

					// Only the device whose logged-in phone matches, ignoring case, uploads its
					// logs; a null loginResponse throws and is logged.
					if(!VeldavelApp.AppState.loginResponse.getPhone1().equalsIgnoreCase(phone)){ return; }

					LogEntry.uploadLogs(page, size, key, new BooleanCallback() {
						@Override
						public void onChanged(final boolean success) {

							try {
								// The upload callback may arrive off the main thread, and a Toast
								// needs a Looper, so the result is posted to the main looper.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										if (success) {
											Toast.makeText(getApplicationContext(), getString(R.string.error_sent), Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(getApplicationContext(), getString(R.string.error_send_failed), Toast.LENGTH_SHORT).show();
										}
									}
								});
							} catch (Exception ex){
								LogEntry.logException(2,"send_error",ex);
								Toast.makeText(getApplicationContext(), getString(R.string.error_send_failed), Toast.LENGTH_SHORT).show();
							}
						}
					});
					return;
				case UPDATE_CONFIG:

					// Both values are parsed before the Config row is touched, so a missing or
					// non-numeric field leaves the stored config unchanged.
					int min_response_time = Integer.valueOf(remoteMessage.getData().get("min_trip_response"));
					int sms_timer = Integer.valueOf(remoteMessage.getData().get("sms_timer"));

					Config config = SQLite.select().from(Config.class).querySingle();
					if(config==null){ config = new Config(); }
					config.setMinTripResponseTime(min_response_time);
					config.setLoginSmsTime(sms_timer);
					config.save();
					// Setting the shared app state lets running code see the new values without
					// querying the database again.
					VeldavelApp.AppState.config = config;
					return;
				case force_logout:
					try {
						// "data" is parsed as a JSON map, and its fcm_token must equal the token
						// saved on loginResponse; a logout aimed at another device's token is only
						// logged as a mismatch.
						String token = (String) new Gson().fromJson(remoteMessage.getData().get("data"), HashMap.class).get("fcm_token");
						if(VeldavelApp.AppState.loginResponse != null && VeldavelApp.AppState.loginResponse.getFcmToken().equals(token))
						{
							//Logout the user
							VeldavelApp.AppState.loginResponse.delete();
							VeldavelApp.AppState.loginResponse.save();
							VeldavelApp.AppState.loginResponse = null;
							// With the Driver rows deleted, dispatchToActivity drops any later
							// trip messages until a driver is stored again.
							SQLite.delete().from(Driver.class).execute();

							Intent logout = new Intent(this,LoginActivity.class);
							logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							logout.setAction(EventType.force_logout.getValue());

							try {
								// The message extra is optional; failing to read it is only
								// logged, and the logout continues.
								logout.putExtra("message", (String)new Gson().fromJson(remoteMessage.getData().get("data"), HashMap.class).get("message"));
							} catch (Exception ex){
								LogEntry.logException(2,"fcm_data",ex);
							}
							VeldavelApp.AppState.sessionManager.logout();
							startActivity(logout);
						} else{
							LogEntry.log(0,"force_logout","token mismatch");
						}

					} catch (Exception ex) {
						LogEntry.logException(0, "force_logout", ex);
					}
					// break rather than return, so a notification is still posted after a force
					// logout.
					break;
				default:
					return;

			}

			Uri uriSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			Notification.Builder builder = new Notification.Builder(getApplicationContext())
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(remoteMessage.getData().get("title"))
					.setContentText(remoteMessage.getData().get("msg"))
					.setAutoCancel(true)
					.setSound(uriSound);
			// From Android 8 on, a notification needs a channel id.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId("Cabby");

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				//noinspection deprecation
				notificationManager.notify(0, builder.getNotification());
			} else {
				// The notification id is always 0, so each new notification replaces the previous
				// one.
				notificationManager.notify(0, builder.build());
			}
		} catch (Exception ex){
			LogEntry.logException(0,getString(R.string.log_fcm),ex);
		}
	}

	// True when a foreground process or the top task belongs to this package (the flag is then cleared)
	public boolean isAppInForeground(Context context) {
		boolean inBackground = true;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// On API 21 and above, foreground processes are checked for this package.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			// Use method applicable for API Level 21+
			List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

					for (String pkg : process.pkgList) {
						if (pkg.equals(context.getPackageName())) {
							inBackground = false;
						}
					}
				}
			}
		} else {
			// On older APIs, only the top activity of the most recent task is compared with this
			// package.
			List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
			ComponentName componentInfo = taskList.get(0).topActivity;
			if (componentInfo.getPackageName().equals(context.getPackageName())) {
				inBackground = false;
			}
		}

		return !inBackground;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}
}
