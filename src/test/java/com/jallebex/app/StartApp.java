package com.jallebex.app;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start example (README): launches MainActivity under Robolectric and plays the web page through
 * RecordingBridge, printing the notification, the page's events and the service after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        // Nothing is asserted; the printed lines are for a reader.
        AppHarness app = new AppHarness();
        System.out.println("launched: RecordingBridge is " + app.plugin().getClass().getSimpleName()
            + ", page listens to notificationAction");
        app.call("start");
        print(app, "page start");
        app.tap("Pausar");
        print(app, "tap Pausar");
        // After the tap the page must report the pause itself before the notification changes.
        app.call("notifyPaused");
        print(app, "page notifyPaused");
        app.call("notifyResumed");
        print(app, "page notifyResumed");
        app.tap("Detener");
        print(app, "tap Detener");
    }

    private static void print(AppHarness app, String step) {
        Notification n = app.notification();
        System.out.printf("%-19s title=\"%s\" chronometer=%s buttons=%s events=%s stopped=%s%n",
            step + ":", AppHarness.title(n), AppHarness.chronometer(n), AppHarness.buttons(n),
            app.events(), app.stopped());
    }
}
