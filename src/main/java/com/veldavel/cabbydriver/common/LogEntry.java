/*
 * Keeps log lines as database rows through DBFlow and forwards them by level. log and logException
 * build an entry stamped with the current time, and report saves it and then, depending on the
 * environment, echoes it to Firebase Crash logcat or Android Log. uploadLogs later reads every
 * saved row, serializes a slice with Gson into a JSON object under "log" with the given key, posts
 * it through the app's Retrofit api and answers a BooleanCallback. Upload failures are passed back
 * through log, so they add rows to the same table.
 */
package com.veldavel.cabbydriver.common;

import static com.veldavel.cabbydriver.services.Environment.environment;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.veldavel.cabbydriver.VeldavelApp;
import com.veldavel.cabbydriver.callback.BooleanCallback;
import com.veldavel.cabbydriver.services.Environment;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.Date;
import java.util.List;

public class LogEntry extends com.raizlabs.android.dbflow.structure.BaseModel {
    static FirebaseAnalytics analytics;
    /**
     * transient, so Gson leaves it out of the uploaded JSON. The static fields below are skipped
     * by Gson as well.
     */
    transient
    int retryCount = 3;
    @Expose
    @SerializedName("time")
    String time;
    @Expose
    @SerializedName("tag")
    String tag;
    /**
     * report reads this code: 0, 1 and 2 select error, debug and warning output. It is uploaded
     * under the JSON key "l".
     */
    @Expose
    @SerializedName("l")
    int level;
    @Expose
    @SerializedName("msg")
    String message;
    @Expose
    @SerializedName("class")
    String className;
    static LogEntry instance;
    static String instanceTag;
    /**
     * Static and shared by every call of uploadLogs; each branch sets it to true before it queues
     * its final request.
     */
    static boolean lastBatchPending;

    /**
     * The first call builds an instance whose constructor writes tag and analytics into the static
     * fields. Later calls return that same object and set instanceTag only if it is still null, so
     * a later tag never replaces an earlier one.
     */
    public static LogEntry getInstance(String tag, FirebaseAnalytics analytics) {
        if (instance == null)
            instance = new LogEntry(tag, analytics);
        else if (instanceTag == null)
            instanceTag = tag;
        return instance;
    }

    public LogEntry() {
    }

    /**
     * Writes only the shared static analytics and instanceTag; this object's own row fields stay
     * null.
     */
    public LogEntry(String tag, FirebaseAnalytics analytics) {
        instance.analytics = analytics;
        instance.instanceTag = tag;
    }

    /**
     * Reads all saved rows on every call and does not delete any of them. A batchSize from 1 to 99
     * sends one slice; with 25 rows, batchSize 10 and batchNumber 2, that is subList(20, 25), five
     * entries. Any other batchSize, including 0 or a negative one, switches to 100-entry batches.
     * If batchNumber*batchSize is past the row count, subList throws IndexOutOfBoundsException out
     * of this method.
     */
    public static void uploadLogs(int batchNumber, int batchSize, String ph, BooleanCallback callback) throws Exception {

        List<LogEntry> logsArrayList = SQLite.select().from(LogEntry.class).queryList();
        int logRecSize = logsArrayList.size();

            if (batchSize > 0 && batchSize < 100) {

            List<LogEntry> subList = logsArrayList.subList(batchNumber * batchSize, Math.min(batchNumber * batchSize + batchSize, logRecSize));

            com.google.gson.JsonArray jsonArray = (com.google.gson.JsonArray) new com.google.gson.Gson().toJsonTree(subList,
                    new com.google.gson.reflect.TypeToken<List<LogEntry>>() {
                    }.getType());

            com.google.gson.JsonObject messageJ = new com.google.gson.JsonObject();
            messageJ.add("log", jsonArray);
            messageJ.addProperty("key", ph);
            // Set before enqueue because onResponse answers the callback only when this flag is
            // true.
            lastBatchPending = true;

            VeldavelApp.AppState.retrofitService.api.postErrorLog(messageJ).enqueue(new retrofit2.Callback<Object>() {
                @Override
                public void onResponse(retrofit2.Call<Object> call, retrofit2.Response<Object> response) {
                    if (response.isSuccessful()){
                         // the callback is only told once the last batch has been queued
                         if (lastBatchPending) {
                             callback.onChanged(true);
                        }
                    } else {
                        log(2, "failed to send logs", " " + response.errorBody().toString());
                        if (lastBatchPending) {
                            callback.onChanged(false);
                        }
                    }
                    }

                @Override
                public void onFailure(retrofit2.Call<Object> call, Throwable t) {
                    log(2, "failed to send logs", " " + new Exception(t));
                    // Unlike onResponse, this answers false without checking lastBatchPending.
                    callback.onChanged(false);
                }
            });
            } else {

                // Example with 250 entries and batchNumber 0: i=0 sends 0–100, i=100 sends
                // 100–200, and i=200 sends 200–250 as the last batch. If the start is at or past
                // the entry count, nothing is sent and callback is never called.
                // The callback is told once, when all batches are answered: true only if every one was taken.
                final int[] unanswered = {(logRecSize - batchNumber * 100 + 99) / 100};
                final boolean[] allSent = {true};
                for (int i = batchNumber * 100; i < logRecSize; i+=100) {
                  List<LogEntry> subList;
                  // Using >= makes an exact multiple end here: with 200 rows and i = 100, 100 +
                  // 100 >= 200 takes subList(100, 200), and no empty batch follows.
                  if (i + 100 >= logRecSize){
                      lastBatchPending = true;
                      subList = logsArrayList.subList(i, logRecSize);
                      } else
                      subList = logsArrayList.subList(i, (i) + 100);

                    com.google.gson.JsonArray jsonArray = (com.google.gson.JsonArray) new com.google.gson.Gson().toJsonTree(subList,
                            new com.google.gson.reflect.TypeToken<List<LogEntry>>() {
                            }.getType());

                    com.google.gson.JsonObject messageJ = new com.google.gson.JsonObject();
                    messageJ.add("log", jsonArray);
                    messageJ.addProperty("key", ph);
                    //send
                    VeldavelApp.AppState.retrofitService.api.postErrorLog(messageJ).enqueue(new retrofit2.Callback<Object>() {
                        @Override
                        public void onResponse(retrofit2.Call<Object> call, retrofit2.Response<Object> response) {
                            if (response.isSuccessful()) {
                                // Whichever answer brings the count to zero reports allSent, which
                                // is already false if any earlier batch failed.
                                if (--unanswered[0] == 0) {
                                    callback.onChanged(allSent[0]);
                                }
                            } else {
                                log(2, "failed to send logs", " " + response.errorBody().toString());
                                allSent[0] = false;
                                if (--unanswered[0] == 0) callback.onChanged(false);
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<Object> call, Throwable t) {
                            log(2, "failed to send logs", " " + new Exception(t));
                            allSent[0] = false;
                            if (--unanswered[0] == 0) callback.onChanged(false);
                        }
                    });

                }
            }
    }


    public static void logException(int level, String tag, Exception e) {
        LogEntry entry = new LogEntry();
        entry.time = new Date().toString();
        entry.tag = tag;
        entry.level = level;
        // getMessage may be null; report then prints it as " null".
        entry.message = e.getMessage();
        reportException(entry, e);

    }

    /**
     * Any exception from report, such as a failed save, is printed here and not rethrown to the
     * caller.
     */
    public static void log(int level, String tag, String s) {
        LogEntry entry = new LogEntry();
        entry.time = new Date().toString();
        entry.tag = tag;
        entry.level = level;
        entry.message = s;
        try {
            report(entry);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The row is saved first, whatever the environment or level. In LIVE, levels 0, 1 and 2 go to
     * FirebaseCrash.logcat as ERROR, DEBUG and WARN, and any other level is only stored. Outside
     * LIVE, only level 1 is echoed with Log.d.
     */
    public static void report(LogEntry ex) {
        ex.save();

        switch (environment) {
            case LIVE:
                switch (ex.level) {
                    case 0:
                        FirebaseCrash.logcat(Log.ERROR, ex.tag, " " + ex.message);
                        //report to FB
                        break;
                    case 1:
                        FirebaseCrash.logcat(Log.DEBUG, ex.tag, " " + ex.message);
                        break;
                    case 2:
                        FirebaseCrash.logcat(Log.WARN, ex.tag, " " + ex.message);
                        //report to FB as warning
                        break;
                }
                break;
            default:
                switch (ex.level) {
                    case 1:
                        Log.d(ex.tag, " " + ex.message);
                        break;
                }
        }

    }


    static void reportException(LogEntry entry, Exception e) {

        // The stack trace is printed only outside LIVE; the saved row keeps just the exception
        // message.
        if (!environment.equals(Environment.LIVE)) {
            e.printStackTrace();
        }
        report(entry);
    }


}
