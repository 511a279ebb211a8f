/*
 * Declares the Dagger component behind the app's singletons. Its factory takes the Android context
 * as a bound instance, the getters hand out the bus, data manager, playback manager and image
 * loader, and inject fills the fields of a playback notification module.
 */
package com.telmezo.custom;

import android.content.Context;

import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.system.modules.PlaybackSystemNotificationModule;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.playback.PlaybackManager;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;

/**
 * The app's single instances.
 */
@Singleton
@Component
public interface Injector {

    void inject(PlaybackSystemNotificationModule module);

    EventBus bus();

    DataManager dataManager();

    PlaybackManager playbackManager();

    ImageLoader imageLoader();

    @Component.Factory
    interface Factory {
        Injector create(@BindsInstance Context context);
    }

}
