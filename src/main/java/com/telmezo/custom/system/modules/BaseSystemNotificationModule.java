/*
 * Base for one notification of the service. Subclasses hand a NotificationCompat builder to show
 * or enterForeground; this class posts it under a fixed id, then lets a
 * SystemNotificationImageLoader post it again once the cover arrives. Each build sets the large
 * icon to the loader's last image and attaches a delete intent, so a user swipe comes back through
 * the service as a start intent that onIntent recognises. The _visible flag is set on every build
 * and cleared on dismissal or removal.
 */
package com.telmezo.custom.system.modules;

import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.system.SystemNotificationHelper;
import com.telmezo.custom.system.SystemNotificationImageLoader;
import com.telmezo.custom.system.SystemNotificationsService;

/**
 * One notification of the service: posts it with its cover image, in or out of the foreground,
 * and forgets it when the user dismisses it.
 */
public abstract class BaseSystemNotificationModule {

    // --------------------------------------
    // VARIABLES
    // --------------------------------------

    private final SystemNotificationsService _service;
    /**
     * The same id is used by notify, startForeground and cancel, so the foreground notification
     * and the ordinary one replace each other.
     */
    private final int _notificationId;
    private final NotificationManagerCompat _manager;
    /**
     * Gets the id and manager too, so it can post the notification itself when a cover finishes
     * loading.
     */
    private final SystemNotificationImageLoader _imageLoader;

    /**
     * Stays true when leaving the foreground without removal; only a dismissal or
     * exitForeground(true) clears it.
     */
    private boolean _visible;

    // --------------------------------------
    // CONSTRUCTOR
    // --------------------------------------

    public BaseSystemNotificationModule(SystemNotificationsService service, int notificationId, ImageLoader imageLoader, int defaultImageRes) {
        _service = service;
        _notificationId = notificationId;
        _manager = NotificationManagerCompat.from(service);
        // The default image is decoded once here and is what the loader falls back to when it has
        // no usable cover.
        _imageLoader = new SystemNotificationImageLoader(service, imageLoader, _manager, notificationId,
                BitmapFactory.decodeResource(service.getResources(), defaultImageRes));
    }

    // --------------------------------------
    // SERVICE COMPONENT
    // --------------------------------------

    public void onCreate() {
    }

    public void onIntent(Intent intent, int flags, int startId) {
        // Swiped away by the user
        if (SystemNotificationHelper.hasBeenDismissed(intent, _notificationId)) {
            _visible = false;
            _imageLoader.cancel();
        }
    }

    public void onDestroy() {
        // Removes both the foreground state and the notification, so nothing stays posted after
        // the service is gone.
        exitForeground(true);
    }

    // --------------------------------------
    // GET
    // --------------------------------------

    public SystemNotificationsService getService() {
        return _service;
    }

    public Class<? extends SystemNotificationsService> getServiceClass() {
        return _service.getClass();
    }

    public Resources getResources() {
        return _service.getResources();
    }

    public boolean isVisible() {
        return _visible;
    }

    // --------------------------------------
    // NOTIFICATION
    // --------------------------------------

    /**
     * Post the notification, then load its image, which posts it again once loaded.
     */
    protected void show(NotificationCompat.Builder builder, String imageUrl) {
        _manager.notify(_notificationId, _build(builder));
        _imageLoader.load(imageUrl, builder);
    }

    protected void enterForeground(NotificationCompat.Builder builder, String imageUrl) {
        // Posts through startForeground instead of notify, which makes the service a foreground
        // one and keeps the notification ongoing until exitForeground.
        _service.startForeground(_notificationId, _build(builder));
        _imageLoader.load(imageUrl, builder);
    }

    protected void exitForeground(boolean removeNotification) {
        // With false the notification stays posted and can now be swiped away; only with true are
        // the notification, its pending image and the visible flag all cleared.
        _service.stopForeground(removeNotification);

        if (removeNotification) {
            _manager.cancel(_notificationId);
            _imageLoader.cancel();
            _visible = false;
        }
    }

    private Notification _build(NotificationCompat.Builder builder) {
        // Set during building, before the notification is handed to notify or startForeground.
        _visible = true;

        // The large icon is whatever image the loader holds at build time; the loader's later post
        // of the same builder brings the loaded cover.
        return builder.setLargeIcon(_imageLoader.getLastImage())
                .setDeleteIntent(SystemNotificationHelper.createDismissIntent(_service, _notificationId))
                .build();
    }

}
