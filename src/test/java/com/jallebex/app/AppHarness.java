package com.jallebex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Launches MainActivity and plays the web page through the bridge, and Android's part: each
 * started service intent goes to RecordingService, and local broadcasts are let through.
 */
class AppHarness {

    final Application application = RuntimeEnvironment.getApplication();
    final ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    /**
     * One call stands for the page's listener; every notificationAction event is added to its
     * results.
     */
    final PluginCall notificationActions = new PluginCall(new JSObject().put("eventName", "notificationAction"));
    ServiceController<RecordingService> service;
    /**
     * Counts up from 1 with each delivered intent, as Android numbers start requests.
     */
    private int startId;

    AppHarness() {
        // Registered before any step, so the first tap's event is already caught.
        plugin().addListener(notificationActions);
    }

    Plugin plugin() {
        return activity.get().getBridge().getPlugin("RecordingBridge").getInstance();
    }

    /** The page calls a method that the plugin exposes to it. */
    PluginCall call(String method) throws Exception {
        Method exposed = plugin().getClass().getMethod(method, PluginCall.class);
        // getMethod finds any public method, so this check makes a public but unexposed method
        // fail the test.
        assertTrue(method + " is not exposed", exposed.isAnnotationPresent(PluginMethod.class));
        PluginCall call = new PluginCall(new JSObject());
        exposed.invoke(plugin(), call);
        // Started intents reach the service before the test looks at it.
        deliver();
        return call;
    }

    /** The user taps the notification's button with this label. */
    void tap(String label) throws Exception {
        for (Notification.Action action : notification().actions) {
            // The title is a CharSequence, hence contentEquals. A label with no button sends
            // nothing, and duplicate labels send every match.
            if (label.contentEquals(action.title)) action.actionIntent.send();
        }
        deliver();
    }

    /** Android hands each started intent to the running service, or to a new one once it stopped. */
    void deliver() {
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            // A service that stopped itself is replaced by a fresh one, as Android would create.
            if (service == null || stopped()) service = Robolectric.buildService(RecordingService.class).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Runs work posted to the main thread, such as local broadcasts to the plugin.
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean stopped() {
        // False while no service has been created.
        return service != null && shadowOf(service.get()).isStoppedBySelf();
    }

    Notification notification() {
        NotificationManager nm = application.getSystemService(NotificationManager.class);
        // Null when nothing is posted under that id.
        return shadowOf(nm).getNotification(RecordingService.NOTIFICATION_ID);
    }

    /** The types of the notificationAction events that the page received. */
    List<String> events() {
        return notificationActions.getResults().stream().map(e -> e.optString("type")).toList();
    }

    static String title(Notification n) {
        // A missing title gives the string "null".
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static boolean chronometer(Notification n) {
        return n.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER);
    }

    static List<String> buttons(Notification n) {
        return Arrays.stream(n.actions).map(a -> a.title.toString()).toList();
    }
}
