/*
 * Checks each recording job end to end: a fresh AppHarness launches MainActivity, the test calls
 * the plugin as the page would, and then reads the posted notification, the notificationAction
 * events the page received, and whether the service stopped itself. Every call and tap goes
 * through AppHarness, which hands started intents to the service and idles the main looper, so the
 * state is settled before each assertion. The timing tests read System.currentTimeMillis before
 * and after the calls to bound the chronometer base.
 */
package com.jallebex.app;

import static com.jallebex.app.AppHarness.buttons;
import static com.jallebex.app.AppHarness.chronometer;
import static com.jallebex.app.AppHarness.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The jobs of shared/JOBS.md, each through MainActivity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobsTest {

    private AppHarness app;

    @Before
    public void launch() throws Exception {
        app = new AppHarness();
    }

    @Test
    public void launchLoadsRecordingBridgeUntilTheActivityIsDestroyed() throws Exception {
        assertTrue(app.plugin() instanceof RecordingBridge);
        app.call("start");
        app.tap("Pausar");
        assertEquals(List.of("pause"), app.events());

        // Destroying the activity unregisters the bridge's receiver, so this second Pausar tap
        // still reaches the service but the event list stays ["pause"].
        app.activity.destroy();
        app.tap("Pausar");
        assertEquals(List.of("pause"), app.events());
    }

    @Test
    public void startPostsTheRecordingNotificationInTheForeground() throws Exception {
        long before = System.currentTimeMillis();
        // start resolves exactly once, with an empty result.
        assertEquals(1, app.call("start").getResults().size());
        long after = System.currentTimeMillis();

        RecordingService service = app.service.get();
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, service.getForegroundServiceType());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(NotificationManager.IMPORTANCE_LOW, service.getSystemService(NotificationManager.class)
            .getNotificationChannel(n.getChannelId()).getImportance());
        assertEquals("Grabando reunión", title(n));
        assertTrue(chronometer(n));
        // The chronometer base is the moment start ran, so it has to lie between the two clock
        // readings.
        assertTrue(n.when >= before && n.when <= after);
        assertEquals(List.of("Pausar", "Detener"), buttons(n));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void pauseHidesTheChronometerAndResumeCountsRecordedTimeOnly() throws Exception {
        long startedBefore = System.currentTimeMillis();
        app.call("start");
        // Real sleeps are used because the base is worked out from the wall clock.
        Thread.sleep(200);
        app.call("notifyPaused");

        Notification paused = app.notification();
        assertEquals("Grabación pausada", title(paused));
        assertFalse(chronometer(paused));
        assertEquals(List.of("Reanudar", "Detener"), buttons(paused));

        Thread.sleep(200);
        app.call("notifyResumed");
        // Read after notifyResumed so that the upper bound includes the time the resume call
        // itself took.
        long resumedAfter = System.currentTimeMillis();

        Notification resumed = app.notification();
        assertEquals("Grabando reunión", title(resumed));
        assertTrue(chronometer(resumed));
        // 200 ms were recorded before the pause, and the 200 ms paused do not count
        assertTrue(resumed.when >= startedBefore + 200 && resumed.when <= resumedAfter - 200);
    }

    @Test
    public void stopEndsTheService() throws Exception {
        app.call("start");
        // stopped() reads whether the service called stopSelf, which it has not done while it is
        // recording.
        assertFalse(app.stopped());
        app.call("stop");
        assertTrue(app.stopped());
    }

    @Test
    public void notificationButtonsReachThePageAndDetenerStopsTheService() throws Exception {
        app.call("start");
        // Pausar only reports "pause"; the button stays Pausar until the page calls notifyPaused.
        // Tapping a label that is not shown sends nothing, so notifyPaused must come before
        // tapping Reanudar.
        app.tap("Pausar");
        assertEquals(List.of("pause"), app.events());
        app.call("notifyPaused");
        app.tap("Reanudar");
        assertEquals(List.of("pause", "resume"), app.events());
        assertFalse(app.stopped());
        app.tap("Detener");
        assertEquals(List.of("pause", "resume", "stop"), app.events());
        // Detener both reports "stop" to the page and stops the service itself.
        assertTrue(app.stopped());
    }

    @Test
    public void dismissedNotificationIsPostedAgain() throws Exception {
        app.call("start");
        Notification n = app.notification();
        // cancelAll stands in for the user dismissing the notification; sending its deleteIntent
        // then does what Android does on dismissal.
        app.application.getSystemService(NotificationManager.class).cancelAll();
        assertNull(app.notification());

        n.deleteIntent.send();
        // deliver passes on whatever that intent started and idles the looper before the
        // notification is read again.
        app.deliver();
        assertEquals("Grabando reunión", title(app.notification()));
    }

    @Test
    public void stickyRestartWithNullIntentPostsNothing() {
        // The service is built directly, not through the harness, and given the null intent of a
        // sticky restart; it returns START_STICKY and posts no notification.
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertNull(app.notification());
    }
}
