/*
 * Creates one MediaSessionCompat tagged "playback" when Dagger first builds this singleton from
 * the bound context, and exposes its token so a notification can point at that session.
 */
package com.telmezo.custom.playback;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Owns the app's media session.
 */
@Singleton
public class PlaybackMediaSessionManager {

    private final MediaSessionCompat _session;

    @Inject
    public PlaybackMediaSessionManager(Context context) {
        _session = new MediaSessionCompat(context, "playback");
    }

    public MediaSessionCompat.Token getSessionToken() {
        return _session.getSessionToken();
    }

}
