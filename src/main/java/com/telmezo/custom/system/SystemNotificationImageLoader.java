package com.telmezo.custom.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.prod.app_c_47951.R;
import com.telmezo.data.util.ObjectUtil;

/**
 * Loads one cover at a time into the notification's large icon, and keeps the last result so
 * rebuilt notifications can reuse it.
 */
public class SystemNotificationImageLoader extends SimpleTarget<Bitmap> {

    // --------------------------------------
    // VARIABLES
    // --------------------------------------

    private final Context _context;
    private final ImageLoader _imageLoader;
    private final NotificationManagerCompat _manager;
    private final int _notificationId;

    // Last loaded cover image and its url, initially set to the default image.
    private final Bitmap _defaultImage;
    private Bitmap _lastImage;
    private String _lastImageUrl;

    private NotificationCompat.Builder _builder;
    private boolean _loading;

    // --------------------------------------
    // CONSTRUCTOR
    // --------------------------------------

    public SystemNotificationImageLoader(Context context, ImageLoader imageLoader, NotificationManagerCompat manager, int notificationId, Bitmap defaultImage) {
        // Requests a square bitmap sized to the notification image dimension.
        super(context.getResources().getDimensionPixelSize(R.dimen.notification_image_size),
                context.getResources().getDimensionPixelSize(R.dimen.notification_image_size));

        _context = context;
        _imageLoader = imageLoader;
        _manager = manager;
        _notificationId = notificationId;

        _defaultImage = defaultImage;
        _lastImage = defaultImage;
        // Starts as null, so a first load() with a null url requests nothing and the default image
        // stays.
        _lastImageUrl = null;

        _loading = false;
    }

    // --------------------------------------
    // LOAD
    // --------------------------------------

    public void load(String imageUrl, NotificationCompat.Builder builder) {
        // With the same url and no load in progress, nothing is requested and the builder is not
        // stored.
        if (ObjectUtil.safeEquals(_lastImageUrl, imageUrl)) {

            // If we're already loading the same image, just store the new builder, so
            // we won't trigger the load for the same image multiple times.
            if (_loading) {
                _builder = builder;
            }

        } else {
            // Cancel the old load request before order a new one
            _imageLoader.clear(this);

            // _builder is non-null whenever _loading is true, and the callbacks rely on this.
            _loading = true;
            _lastImageUrl = imageUrl;
            _builder = builder;
            _imageLoader.loadThumbnailBitmap(_context, _lastImageUrl, this);
        }
    }

    /**
     * With _loading cleared, a callback that still arrives only updates _lastImage and never posts
     * the notification.
     */
    public void cancel() {
        _builder = null;
        _loading = false;

        _imageLoader.clear(this);
    }

    // --------------------------------------
    // GET
    // --------------------------------------

    /**
     * Get the last loaded image, or the default image if no image has loaded yet.
     */
    public Bitmap getLastImage() {
        // If the last image has been recycled, reset it to default and forget its url,
        // so that the next load request for it will load it again.
        if (_lastImage != null && _lastImage.isRecycled()) {
            _lastImage = _defaultImage;
            _lastImageUrl = null;
        }

        return _lastImage;
    }

    // --------------------------------------
    // IMAGE LOAD CALLBACK
    // --------------------------------------

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // Load failed: use the default image as last image
        _lastImage = _defaultImage;

        // Post only for an active load; after cancel() the builder is null.
        if (_loading) {
            _loading = false;

            _builder.setLargeIcon(_lastImage);
            _manager.notify(_notificationId, _builder.build());
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        _lastImage = resource;

        if (_loading) {
           _loading = false;

            _builder.setLargeIcon(_lastImage);
            _manager.notify(_notificationId, _builder.build());
        }
    }

}
