/*
 * Robolectric tests of LogEntry. Rows saved to the local database are uploaded to the test server
 * when a SYNC push names the logged-in phone, a page of a given size at a time. Single entries go
 * to logcat at a priority chosen by their level and the environment. received and entries read
 * back what the server stored under a key, and sync sends the push through Host. Each upload test
 * clears the LogEntry table before saving its own rows, so that page offsets fall on known
 * entries.
 */
package com.veldavel.cabbydriver.common;


import android.content.Intent;

import com.google.gson.JsonElement;
import com.veldavel.cabbydriver.Host;
import com.veldavel.cabbydriver.R;
import com.veldavel.cabbydriver.VeldavelApp;
import com.veldavel.cabbydriver.services.RetrofitService;
import com.veldavel.cabbydriver.services.Environment;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Error log entries reported by level, and the stored error log uploaded in batches by SYNC. */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** The messages of the entries the server received under this key, in order. */
    static List<String> received(String key) {
        List<String> messages = new ArrayList<>();
        // Read under the server's lock, the lock its shared data is kept under.
        synchronized (Host.server) {
            for (JsonElement e : Host.server.data().getAsJsonArray("error_logs"))
                if (key.equals(e.getAsJsonObject().get("key").getAsString())) messages.add(e.getAsJsonObject().get("msg").getAsString());
        }
        return messages;
    }

    /**
     * Only the test's own rows, whose messages begin with "entry "; lines the app logs meanwhile
     * are dropped.
     */
    static List<String> entries(String key) {
        List<String> entries = new ArrayList<>();
        for (String m : received(key)) if (m.startsWith("entry ")) entries.add(m);
        return entries;
    }

    static void sync(String page, String size, String key, String phone) {
        Host.push("action", "SYNC", "page", page, "size", size, "key", key, "phone", phone);
    }

    /** SYNC for the logged-in phone sends page*size.. of the stored log, size entries (else 100) per request. */
    @Test
    public void syncUploadsTheStoredLogInBatches() throws Exception {
        Host.logIn();
        Host.settle();
        // Emptied so that offsets count only the rows saved below.
        SQLite.delete().from(LogEntry.class).execute();
        for (int i = 0; i < 105; i++) {
            LogEntry entry = new LogEntry();
            entry.time = "t5-" + i;
            entry.tag = "t5";
            entry.level = 0;
            entry.message = "entry " + i;
            entry.save();
        }
        LogEntry.lastBatchPending = false;      // as in a freshly started app

        // A SYNC for another phone must upload nothing; it goes first so that the check at the end
        // covers it.
        sync("1", "2", "t5-other-phone", "9000000000");
        sync("1", "2", "t5-small", Host.PHONE);
        assertTrue(Host.waitFor(() -> received("t5-small").size() == 2));
        // Page 1 of size 2 starts at 1*2 = 2, so entries 2 and 3 are sent, in stored order.
        assertEquals("[entry 2, entry 3]", received("t5-small").toString());
        assertTrue(Host.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.error_sent).equals(ShadowToast.getTextOfLatestToast())));

        // Page 0 of size 100 over 105 rows needs two requests, 100 and then the rest.
        sync("0", "100", "t5-large", Host.PHONE);
        // the app's own log entries of the meantime go along with the test's
        assertTrue(Host.waitFor(() -> entries("t5-large").size() == 105));
        assertEquals("entry 104", entries("t5-large").get(104));
        assertEquals(0, received("t5-other-phone").size());
    }

    /** The SYNC caller is told once, when all batches are answered, and told when the server is out of reach. */
    @Test
    public void uploadTellsTheCallerOnce() throws Exception {
        Host.logIn();
        Host.settle();
        SQLite.delete().from(LogEntry.class).execute();
        // With size 100, these 150 rows make two batches, 100 and then 50, plus any rows the app
        // logs meanwhile.
        for (int i = 0; i < 150; i++) {
            LogEntry entry = new LogEntry();
            entry.time = "t23-" + i;
            entry.message = "entry " + i;
            entry.save();
        }
        List<Boolean> told = new ArrayList<>();
        LogEntry.uploadLogs(0, 100, "t23-large", told::add);
        assertTrue(Host.waitFor(() -> entries("t23-large").size() == 150));
        // Settled again so that a late second answer to the caller would show up in told.
        Host.settle();
        assertEquals("[true]", told.toString());

        told.clear();
        int closedPort;
        // Port 0 gets a free port from the system; the socket closes at the end of the block, so
        // afterwards nothing listens there and connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The base URL is changed only while the new service is created and bound, then put back.
        String baseUrl = RetrofitService.baseUrl;
        RetrofitService.baseUrl = "http://localhost:" + closedPort + "/";
        RetrofitService unreachable = Robolectric.buildService(RetrofitService.class).create().get();
        unreachable.onBind(new Intent());
        RetrofitService.baseUrl = baseUrl;
        VeldavelApp.AppState.retrofitService = unreachable;
        // With the server out of reach, each call must answer false exactly once, whether its
        // batch size is small or large.
        LogEntry.uploadLogs(0, 5, "t23-lost", told::add);
        assertTrue(Host.waitFor(() -> told.size() == 1));
        LogEntry.uploadLogs(0, 100, "t23-lost", told::add);
        assertTrue(Host.waitFor(() -> told.size() == 2));
        Host.settle();
        assertEquals("[false, false]", told.toString());
    }

    /** On LIVE, levels 0, 1 and 2 are reported as error, debug and warning; elsewhere only level 1, to logcat. */
    @Test
    public void entriesAreReportedByLevel() {
        Environment.environment = Environment.LIVE;
        // The finally puts DEV back even if a log call throws, so other tests still run on DEV.
        try {
            LogEntry.log(0, "t5-live", "failed");
            LogEntry.log(1, "t5-live", "noted");
            LogEntry.logException(2, "t5-live", new Exception("odd"));
        } finally {
            Environment.environment = Environment.DEV;
        }
        LogEntry.log(0, "t5-dev", "failed");
        LogEntry.log(1, "t5-dev", "noted");
        // The numbers are android.util.Log priorities: 6 is ERROR, 3 DEBUG and 5 WARN.
        assertEquals("[6  failed, 3  noted, 5  odd]", levels("t5-live"));
        // Off LIVE, level 0 writes nothing and level 1 goes to logcat at DEBUG.
        assertEquals("[3  noted]", levels("t5-dev"));
    }

    static String levels(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.type + " " + item.msg);
        return out.toString();
    }
}
