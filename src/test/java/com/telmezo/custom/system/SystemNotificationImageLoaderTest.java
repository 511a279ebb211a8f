/*
 * Tests SystemNotificationImageLoader with a stub ImageLoader that only records requested URLs, so
 * each test calls onResourceReady and onLoadFailed itself. The loader posts under id 7, with a
 * 1-pixel placeholder and a 2-pixel cover, so assertSame tells which image it holds.
 */
package com.telmezo.custom.system;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.bumptech.glide.request.target.Target;
import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.prod.app_c_47951.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The image loader's rules, with the test answering its loads.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemNotificationImageLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> requested = new ArrayList<>();
    private final Bitmap placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    private final Bitmap cover = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    /**
     * Overriding loadThumbnailBitmap keeps Glide out; the list shows each load that was actually
     * started.
     */
    private final SystemNotificationImageLoader loader = new SystemNotificationImageLoader(context, new ImageLoader() {
        @Override
        public void loadThumbnailBitmap(Context context, String url, Target<Bitmap> target) {
            requested.add(url);
        }
    }, NotificationManagerCompat.from(context), 7, placeholder);

    private NotificationCompat.Builder builder(String title) {
        return (NotificationCompat.Builder) new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_headset_white_24dp).setContentTitle(title);
    }

    private String postedTitle() {
        // Null while the loader has posted nothing under id 7.
        Notification posted = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(7);
        return posted == null ? null : posted.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void sameUrlIsLoadedOnceAndTheLatestBuilderIsPosted() {
        loader.load("a", builder("first"));
        // A second load of the pending URL starts no request but replaces the builder, so the
        // ready image posts with the latest title.
        loader.load("a", builder("second"));
        loader.onResourceReady(cover, null);
        assertEquals("second", postedTitle());
        assertSame(cover, loader.getLastImage());

        // Loading a URL that is already loaded neither requests it nor posts again.
        loader.load("a", builder("third"));
        assertEquals(Arrays.asList("a"), requested);
        assertEquals("second", postedTitle());
    }

    @Test
    public void newerLoadReplacesOlderAndCancelStopsPosting() {
        loader.load("a", builder("a"));
        // The newer URL replaces the older one; after cancel, a late result posts nothing.
        loader.load("b", builder("b"));
        loader.cancel();
        loader.onResourceReady(cover, null);
        assertNull(postedTitle());
        assertEquals(Arrays.asList("a", "b"), requested);
    }

    @Test
    public void failureShowsThePlaceholderAndARecycledImageIsLoadedAgain() {
        // A null URL starts no request.
        loader.load(null, builder("none"));
        assertTrue(requested.isEmpty());
        loader.load("a", builder("a"));
        loader.onResourceReady(cover, null);
        // A recycled cover no longer counts, so getLastImage falls back to the placeholder and the
        // same URL is requested again.
        cover.recycle();
        assertSame(placeholder, loader.getLastImage());

        loader.load("a", builder("again"));
        // A failure still posts the latest builder, with the placeholder as its image.
        loader.onLoadFailed(null, null);
        assertEquals("again", postedTitle());
        assertSame(placeholder, loader.getLastImage());
        assertEquals(Arrays.asList("a", "a"), requested);
    }

}
