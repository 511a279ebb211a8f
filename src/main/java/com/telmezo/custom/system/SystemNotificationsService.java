/*
 * Android service that owns one playback notification module under notification id 1. It creates
 * the module with the injector's image loader, passes every start intent to it, and tears it down
 * on destroy; onBind returns null, so it only runs as a started service.
 */
package com.telmezo.custom.system;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telmezo.custom.Application;
import com.telmezo.custom.system.modules.PlaybackSystemNotificationModule;

/**
 * Hosts the system notification modules and hands them the intents of their notifications.
 */
public class SystemNotificationsService extends Service {

    private static final int PLAYBACK_NOTIFICATION_ID = 1;

    private PlaybackSystemNotificationModule _playbackModule;

    @Override
    public void onCreate() {
        super.onCreate();

        _playbackModule = new PlaybackSystemNotificationModule(this, PLAYBACK_NOTIFICATION_ID, Application.injector().imageLoader());
        _playbackModule.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        _playbackModule.onIntent(intent, flags, startId);
        // START_STICKY asks Android to recreate the service after it is killed, and the intent
        // passed to the module may then be null.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        _playbackModule.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
