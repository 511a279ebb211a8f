/*
 * Robolectric tests that drive the injector's real PlaybackManager and check what the started
 * SystemNotificationsService posts under id 1. The service is built from the start intent that
 * Application recorded, so it is created and started as on a device, and the main looper only runs
 * when idle advances it. ShadowMediaPlayer gives each source a 1000 ms duration and a 10 ms
 * preparation, so idle(20) lets a content prepare and start, and idle(1100) lets it play to the
 * end.
 */
package com.telmezo.custom.system;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.telmezo.custom.Application;
import com.telmezo.custom.models.UserApplication;
import com.telmezo.custom.playback.PlayerActivity;
import com.telmezo.custom.prod.app_c_47951.R;
import com.telmezo.data.playback.PlaybackManager;
import com.telmezo.data.playback.PlaybackManager.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The playback notification, with the app started as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackNotificationTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * The second content has no title, to reach the loading string; both image URLs are null, so
     * no cover is fetched.
     */
    private final List<Content> queue = Arrays.asList(new Content("One", "First", null, "a1"), new Content(null, "Second", null, "a2"));
    private PlaybackManager playback;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        // The same singleton the app's own code gets from the injector.
        playback = Application.injector().playbackManager();
    }

    /** The service that the Application started, created and started as Android does. */
    private ServiceController<SystemNotificationsService> startService() {
        // Application.onCreate already asked for the service; taking that intent checks the
        // request and avoids building one by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SystemNotificationsService.class.getName(), started.getComponent().getClassName());
        // Start id 1 delivers the original intent right after create, as Android does.
        return Robolectric.buildService(SystemNotificationsService.class, started).create().startCommand(0, 1);
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Notification notification() {
        // Null when nothing is posted; notifications posted through startForeground show up here
        // too.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private String actions() {
        String titles = "";
        for (Notification.Action action : notification().actions) {
            titles += action.title + " ";
        }
        return titles.trim();
    }

    private void tap(ServiceController<SystemNotificationsService> service, PendingIntent intent) {
        // A tap's saved intent reaches the service as a new start command; the 20 ms idle then
        // lets any newly opened content prepare and start.
        service.withIntent(shadowOf(intent).getSavedIntent()).startCommand(0, 2);
        idle(20);
    }

    @Test
    public void notificationFollowsPlaybackState() {
        ServiceController<SystemNotificationsService> service = startService();
        assertNull(notification());
        playback.load(queue, 0);
        idle(0);
        // idle(0) runs queued work but not the 10 ms preparation; opening a content alone posts
        // nothing.
        assertNull(notification());

        // Once prepared the content plays, and the notification is the foreground one, with
        // ongoing flag, app color, media session and one compact action.
        idle(20);
        Notification playing = notification();
        assertSame(playing, shadowOf(service.get()).getLastForegroundNotification());
        assertEquals("One", playing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("First", playing.extras.getString(Notification.EXTRA_TEXT));
        // First content: there is no previous one, so the actions are Pause and Next, and compact
        // index 0 is Pause.
        assertEquals("Pause Next", actions());
        assertNotEquals(0, playing.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(R.drawable.ic_headset_white_24dp, playing.getSmallIcon().getResId());
        assertEquals(ContextCompat.getColor(app, R.color.primary), playing.color);
        assertNotNull(playing.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertArrayEquals(new int[] {0}, playing.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

        playback.moveNext();
        idle(0);
        // While the second content prepares, its null title shows as the loading string.
        assertEquals(app.getString(R.string.common_loading), notification().extras.getString(Notification.EXTRA_TITLE));
        idle(20);
        // Last content: Previous and Pause, with Pause now at compact index 1.
        assertEquals("Previous Pause", actions());
        assertArrayEquals(new int[] {1}, notification().extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

        // Set before pausing, so the notification posted on pause must pick up the new color.
        Application.injector().dataManager().setApplication(new UserApplication(Color.RED));
        playback.pause();
        idle(0);
        // Pausing leaves the foreground but keeps the notification, no longer ongoing, with Play
        // in place of Pause.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals("Previous Play", actions());
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(Color.RED, notification().color);

        playback.play();
        // 1100 ms lets the 1000 ms last content finish; STOPPED then removes the notification.
        idle(1100);
        assertNull(notification());
    }

    @Test
    public void startsInTheForegroundWhenAlreadyPlaying() {
        playback.load(queue, 0);
        idle(20);
        // Playback started before the service existed, so creating it must enter the foreground at
        // once.
        assertNotNull(shadowOf(startService().get()).getLastForegroundNotification());
    }

    @Test
    public void buttonsControlPlayback() {
        ServiceController<SystemNotificationsService> service = startService();
        playback.load(queue, 0);
        idle(20);

        // Trace: Next (index 1 of Pause, Next) opens the second; index 0 of Previous, Pause goes
        // back; then index 0 is Pause, then Play.
        tap(service, notification().actions[1].actionIntent);
        assertEquals("Second", playback.getCurrentContentSubtitle());
        tap(service, notification().actions[0].actionIntent);
        assertEquals("First", playback.getCurrentContentSubtitle());
        tap(service, notification().actions[0].actionIntent);
        assertFalse(playback.isPlaying());
        tap(service, notification().actions[0].actionIntent);
        assertTrue(playback.isPlaying());

        // The content intent also goes through the service, which opens PlayerActivity with a new
        // task because it starts outside an activity.
        tap(service, notification().contentIntent);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        assertNotEquals(0, open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void coverImageBecomesTheLargeIcon() throws Exception {
        // A solid green 100-pixel PNG on disk, so Glide loads a real file URI.
        File file = File.createTempFile("cover", ".png");
        Bitmap cover = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        startService();
        playback.load(Arrays.asList(new Content("One", "First", Uri.fromFile(file).toString(), "a1")), 0);
        idle(20);
        // The first post already carries a 48-pixel-wide large icon, not the 100-pixel cover.
        assertEquals(48, largeIcon().getWidth());

        // Glide decodes on its own threads, so this polls up to 200 times 10 ms, idling the looper
        // each time so the second post can run.
        for (int i = 0; i < 200 && largeIcon().getPixel(0, 0) != Color.GREEN; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(Color.GREEN, largeIcon().getPixel(0, 0));
    }

    private Bitmap largeIcon() {
        return ((BitmapDrawable) notification().getLargeIcon().loadDrawable(app)).getBitmap();
    }

    @Test
    public void dismissedNotificationStaysGone() {
        ServiceController<SystemNotificationsService> service = startService();
        playback.load(queue, 0);
        idle(20);
        playback.pause();
        idle(0);

        // The delete intent that _build attached must not match another id such as 2.
        Intent dismiss = shadowOf(notification().deleteIntent).getSavedIntent();
        assertFalse(SystemNotificationHelper.hasBeenDismissed(dismiss, 2));
        // Removes the notification as a swipe would, then sends its delete intent to the service.
        app.getSystemService(NotificationManager.class).cancel(1);
        service.withIntent(dismiss).startCommand(0, 2);

        // After a dismissal, a content change must not bring the notification back.
        playback.moveNext();
        idle(0);
        assertNull(notification());
    }

}
