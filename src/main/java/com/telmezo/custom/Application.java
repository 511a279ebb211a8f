package com.telmezo.custom;

import android.content.Intent;

import com.telmezo.custom.system.SystemNotificationsService;

/**
 * The app: builds the injector once and starts the system notifications.
 */
public class Application extends android.app.Application {

    private static Injector _injector;

    public static Injector injector() {
        return _injector;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        _injector = DaggerInjector.factory().create(this);
        startService(new Intent(this, SystemNotificationsService.class));
    }

}
