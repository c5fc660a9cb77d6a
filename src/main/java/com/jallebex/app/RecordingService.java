/*
 * Runs a foreground service that keeps an ongoing notification, with a chronometer and pause,
 * resume and stop buttons, up while a meeting records. All control arrives as intents to
 * onStartCommand: START, STOP and the NOTIFY actions update the timing fields and repost the
 * notification, while button actions become local broadcasts of EVENT_FROM_NOTIFICATION with a
 * type extra. The buttons and the delete intent are PendingIntents aimed at this same service, so
 * taps and swipes come back through onStartCommand. START must come first, since it sets the start
 * time and calls startForeground.
 */
package com.jallebex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RecordingService extends Service {

    public static final String CHANNEL_ID = "jallebex_recording";
    /**
     * startForeground and every repost share this id, so a refresh replaces the foreground
     * notification instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 1001;

    // Acciones de control de la grabación
    public static final String ACTION_START = "com.jallebex.app.START_RECORDING";
    public static final String ACTION_STOP  = "com.jallebex.app.STOP_RECORDING";
    public static final String ACTION_NOTIFY_PAUSED  = "com.jallebex.app.NOTIFY_PAUSED";
    public static final String ACTION_NOTIFY_RESUMED = "com.jallebex.app.NOTIFY_RESUMED";

    // Action disparadas por botones de la notif (el service las reenvía vía broadcast local)
    public static final String ACTION_BUTTON_PAUSE  = "com.jallebex.app.BTN_PAUSE";
    public static final String ACTION_BUTTON_RESUME = "com.jallebex.app.BTN_RESUME";
    public static final String ACTION_BUTTON_STOP   = "com.jallebex.app.BTN_STOP";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.jallebex.app.NOTIF_DISMISSED";

    /**
     * Sent by emitAction; the EXTRA_TYPE value is pause, resume or stop.
     */
    public static final String EVENT_FROM_NOTIFICATION = "com.jallebex.app.NOTIFICATION_ACTION";
    public static final String EXTRA_TYPE = "type";

    private long recordingStartedAt = 0L; // epoch ms cuando arrancó
    private long pausedAtTotalMs = 0L;     // tiempo total dedicado al grabado antes de pausar
    /**
     * Chooses the title, whether the chronometer runs, and whether Pausar or Reanudar is offered.
     */
    private boolean paused = false;

    @Override
    public void onCreate() {
        super.onCreate();
        ensureChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process is killed can deliver a null intent; it is ignored
        // and the service stays sticky.
        if (intent == null) return START_STICKY;
        String action = intent.getAction();

        if (ACTION_START.equals(action)) {
            // Timing restarts from zero on every START, even if a recording was already running.
            recordingStartedAt = System.currentTimeMillis();
            paused = false;
            pausedAtTotalMs = 0;
            startForegroundRecording();
        } else if (ACTION_STOP.equals(action)) {
            stopSelf();
        } else if (ACTION_NOTIFY_PAUSED.equals(action)) {
            // Elapsed time at the pause: started at 1000 and paused at 11000 gives 10000 ms;
            // resuming at 30000 then sets the start to 20000, so the chronometer shows 10 s.
            pausedAtTotalMs = System.currentTimeMillis() - recordingStartedAt;
            paused = true;
            refreshNotification();
        } else if (ACTION_NOTIFY_RESUMED.equals(action)) {
            // Reset started timestamp para que el chronometer muestre tiempo efectivo
            recordingStartedAt = System.currentTimeMillis() - pausedAtTotalMs;
            paused = false;
            refreshNotification();
        } else if (ACTION_BUTTON_PAUSE.equals(action)) {
            // Button taps leave paused unchanged; the notification only switches state when a
            // NOTIFY_PAUSED or NOTIFY_RESUMED intent arrives.
            emitAction("pause");
        } else if (ACTION_BUTTON_RESUME.equals(action)) {
            emitAction("resume");
        } else if (ACTION_BUTTON_STOP.equals(action)) {
            emitAction("stop");
        } else if (ACTION_NOTIFICATION_DISMISSED.equals(action)) {
            // Re-postear para mantener la fg service de notif
            refreshNotification();
        }
        return START_STICKY;
    }

    private void startForegroundRecording() {
        Notification notif = buildNotification();
        // Android 14 and later need the service type passed to startForeground, here microphone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(NOTIFICATION_ID, notif);
        }
    }

    private void refreshNotification() {
        NotificationManager nm = getSystemService(NotificationManager.class);
        // Posting under the same id updates the existing notification in place.
        if (nm != null) nm.notify(NOTIFICATION_ID, buildNotification());
    }

    private Notification buildNotification() {
        // Tap en la notif → abre la app
        Intent openAppIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent openAppPi = PendingIntent.getActivity(
            this, 0, openAppIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Deletion (swipe-to-dismiss) → service que la re-postea
        Intent dismissedIntent = new Intent(this, RecordingService.class).setAction(ACTION_NOTIFICATION_DISMISSED);
        // Each PendingIntent targets this service with its own action and request code (99 here, 1
        // to 3 for buttons); FLAG_IMMUTABLE is required when targeting Android 12 or later.
        PendingIntent dismissedPi = PendingIntent.getService(
            this, 99, dismissedIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder b = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(paused ? "Grabación pausada" : "Grabando reunión")
            .setContentText("Toca para volver a Jallebex")
            .setSmallIcon(android.R.drawable.ic_btn_speak_now)
            .setContentIntent(openAppPi)
            .setDeleteIntent(dismissedPi)
            .setOngoing(true)
            .setShowWhen(true)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);

        // Chronometer automático Android-side.
        // When = timestamp inicial desde el cual cuenta.
        if (!paused) {
            // With a chronometer, when is the base the timer counts up from, so a backdated start
            // shows only effective recording time.
            b.setWhen(recordingStartedAt);
            b.setUsesChronometer(true);
        } else {
            // Sin chronometer mientras está pausada
            b.setUsesChronometer(false);
            // While paused the timestamp is just the time of the repost.
            b.setWhen(System.currentTimeMillis());
        }

        // Botones según estado
        if (paused) {
            b.addAction(buildAction("Reanudar", ACTION_BUTTON_RESUME, 1));
        } else {
            b.addAction(buildAction("Pausar", ACTION_BUTTON_PAUSE, 2));
        }
        b.addAction(buildAction("Detener", ACTION_BUTTON_STOP, 3));

        return b.build();
    }

    private NotificationCompat.Action buildAction(String label, String action, int requestCode) {
        Intent intent = new Intent(this, RecordingService.class).setAction(action);
        PendingIntent pi = PendingIntent.getService(
            this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        return new NotificationCompat.Action.Builder(0, label, pi).build();
    }

    private void emitAction(String type) {
        Intent broadcast = new Intent(EVENT_FROM_NOTIFICATION);
        broadcast.putExtra(EXTRA_TYPE, type);
        // LocalBroadcastManager delivers only to receivers registered within this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        // The stop broadcast is queued before stopSelf ends the service and removes its foreground
        // notification.
        if ("stop".equals(type)) {
            stopSelf();
        }
    }

    private void ensureChannel() {
        // Notification channels exist only from Android 8.0, so earlier versions skip this setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            // Created once; an existing channel, including any user changes to it, is left as is.
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel ch = new NotificationChannel(
                    CHANNEL_ID, "Grabaciones", NotificationManager.IMPORTANCE_LOW
                );
                ch.setDescription("Notificación persistente mientras grabás una reunión");
                nm.createNotificationChannel(ch);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers talk to the service only through intents.
        return null;
    }
}
