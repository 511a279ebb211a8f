/*
 * Names the class keys that EventBus queues its events under.
 */
package com.telmezo.data.events;

public final class EventQueues {

    public static final Class<PlaybackSessionStateChangeEvent> PLAYBACK_SESSION_STATE_CHANGE = PlaybackSessionStateChangeEvent.class;

}
