/*
 * Plays a looping alarm sound with a repeating vibration until stopped, and also a one-shot
 * notification sound with a short buzz. The single instance from getInstance holds the MediaPlayer
 * and Vibrator, so startAlert and stopAlert act on the same sound and vibration wherever they are
 * called. Failures are logged through LogEntry instead of thrown.
 */
package com.veldavel.cabbydriver.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.veldavel.cabbydriver.R;

public class AlertPlayer{
    private MediaPlayer player;
    private final Vibrator vibrator;
    private final Context context;
    /**
     * Created lazily under the class lock in getInstance, so the Context from the first call is
     * the one kept.
     */
    static volatile AlertPlayer instance;
    /**
     * Times in milliseconds that alternate wait and buzz, starting with a wait: 0 ms wait, 2000 ms
     * buzz, 200 ms pause, 100 ms buzz, and so on.
     */
    long[] pattern = {0, 2000, 200, 100, 3000, 200, 100, 4000, 100, 50};

    public synchronized static AlertPlayer getInstance(Context context) {
        if(instance == null)
            instance = new AlertPlayer(context);
        return instance;
    }

    public AlertPlayer(Context context) {
        player = MediaPlayer.create(context, R.raw.alert);
        player.setLooping(true); // Set looping
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.context = context;
    }

    public static void playNotification(Context context){
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            LogEntry.logException(2, "playNotif", e);
        }
        // A separate try block, so a ringtone failure still lets the vibration run.
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 1500 milliseconds
            v.vibrate(1500);
        } catch (Exception e) {
            LogEntry.logException(2, "playNotif", e);
        }
    }

    public void startAlert() {
        try {
            AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Raises the music stream to its maximum so the alarm can be heard.
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 100);
        } catch (Exception e) {
            LogEntry.logException(2, "ringtoneplayer", e);
        }

        try {
            // A stopped MediaPlayer cannot start again without being prepared, so each alert
            // releases the old player and creates a fresh one.
            if(player != null) {
                player.release();
                player = MediaPlayer.create(context, R.raw.alert);
            }
            player.setLooping(true);
            player.start();
            // Repeat index 0 replays the whole pattern until stopAlert cancels it.
            vibrator.vibrate(pattern ,0);
        } catch (Exception ex) {
            LogEntry.logException(0, "ringtone", ex);
        }

    }

    public void stopAlert() {
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
            }
        } catch (Exception ex) {
            LogEntry.logException(0, "ringtone", ex);
        }

        try {
            if (vibrator != null && vibrator.hasVibrator())
                vibrator.cancel();
        } catch (Exception ex) {
            LogEntry.logException(0, "ringtone", ex);
        }
    }


}
