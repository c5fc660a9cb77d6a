/*
 * Exposes a RecordingService remote control to the page as plugin methods, and sends notification
 * taps back as events. On load it registers a local-broadcast receiver that turns each
 * EVENT_FROM_NOTIFICATION broadcast into a notificationAction event; handleOnDestroy removes that
 * receiver again. Each plugin method builds an explicit intent for the service with one action and
 * resolves the call as soon as the intent is handed to Android, so the page learns nothing of
 * whether the service acted on it.
 */
package com.jallebex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * The web app's way to RecordingService: it starts and stops the service, reports pause and
 * resume to it, and passes the notification buttons back to the page as "notificationAction".
 */
@CapacitorPlugin(name = "RecordingBridge")
public class RecordingBridge extends Plugin {

    /**
     * Only the EXTRA_TYPE extra is passed on, so the page sees a payload with a single "type"
     * field and any other extras are dropped.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSObject data = new JSObject();
            data.put("type", intent.getStringExtra(RecordingService.EXTRA_TYPE));
            notifyListeners("notificationAction", data);
        }
    };

    @Override
    public void load() {
        // Through LocalBroadcastManager, only broadcasts sent inside this process with this exact
        // action reach the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
            notificationReceiver, new IntentFilter(RecordingService.EVENT_FROM_NOTIFICATION)
        );
    }

    @Override
    protected void handleOnDestroy() {
        // Once this runs, notification taps no longer reach the page; the activity-destroy test
        // checks that a later Pausar tap adds no event.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(notificationReceiver);
    }

    @PluginMethod
    public void start(PluginCall call) {
        // On Android 8 and above ContextCompat uses startForegroundService, and the service must
        // then call startForeground soon; the start action posts the foreground notification that
        // the tests check.
        ContextCompat.startForegroundService(getContext(), serviceIntent(RecordingService.ACTION_START));
        call.resolve();
    }

    @PluginMethod
    public void stop(PluginCall call) {
        send(call, RecordingService.ACTION_STOP);
    }

    @PluginMethod
    public void notifyPaused(PluginCall call) {
        send(call, RecordingService.ACTION_NOTIFY_PAUSED);
    }

    @PluginMethod
    public void notifyResumed(PluginCall call) {
        send(call, RecordingService.ACTION_NOTIFY_RESUMED);
    }

    /**
     * Stop, pause and resume use a plain startService and depend on the service's handling of the
     * action.
     */
    private void send(PluginCall call, String action) {
        getContext().startService(serviceIntent(action));
        call.resolve();
    }

    private Intent serviceIntent(String action) {
        return new Intent(getContext(), RecordingService.class).setAction(action);
    }
}
