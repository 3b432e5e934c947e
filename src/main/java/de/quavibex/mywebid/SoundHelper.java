/*
 * Plays the device's default notification, alarm or ringtone sound, keeping one Ringtone in static
 * fields so repeated calls reuse it and a new call restarts or replaces the previous sound.
 * playSound can schedule a stop after a set duration, and stopSound halts whatever ringtone is
 * cached.
 */
package de.quavibex.mywebid;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;

public class SoundHelper {

    private static Ringtone ringtone = null;
    private static Uri soundUri = null;

    public static void playSound(Context context, SoundType soundType, final int maxDuration) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(soundType.getSoundType());
            // Reloads only when nothing is cached or the requested type resolves to a different
            // default URI; a still-playing old ringtone is stopped first so the replaced one does
            // not keep playing.
            if (ringtone == null || soundUri == null || !soundUri.equals(notification)) {

                if (ringtone != null && ringtone.isPlaying()) {
                    ringtone.stop();
                }

                ringtone = RingtoneManager.getRingtone(context, notification);
                soundUri = notification;
            }

            // getRingtone may return null; then nothing plays and no stop is scheduled.
            if (ringtone == null)
                return;

            // Stopping first makes a repeated call restart the sound from the beginning.
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }

            ringtone.play();

            if (ringtone.isPlaying() && maxDuration > 0) {
                // stop the sound after maxDuration milliseconds
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the shared field when it fires, so it stops whatever ringtone is
                        // cached at that moment, which may come from a later call.
                        if (ringtone == null) return;
                        try {
                            if (ringtone.isPlaying()) {
                                ringtone.stop();
                            }
                        } catch (IllegalStateException ignored) {
                        }
                    }
                }, maxDuration);
            }
        } catch (IllegalStateException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopSound() {
        if (ringtone == null) return;

        try {
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
        } catch (IllegalStateException ignored) {
        }
    }

    public enum SoundType {
        NOTIFICATION(RingtoneManager.TYPE_NOTIFICATION),
        ALARM(RingtoneManager.TYPE_ALARM),
        RINGTONE(RingtoneManager.TYPE_RINGTONE);

        private int soundType;

        SoundType(int soundType) {
            this.soundType = soundType;
        }

        public int getSoundType() {
            return soundType;
        }
    }

}
