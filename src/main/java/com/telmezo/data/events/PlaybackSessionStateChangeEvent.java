/*
 * Immutable event carrying one playback state; PlaybackManager posts UPDATED on each opened
 * content, then PLAYING, PAUSED or STOPPED.
 */
package com.telmezo.data.events;

public class PlaybackSessionStateChangeEvent {

    public enum State { PLAYING, PAUSED, STOPPED, UPDATED }

    private final State _state;

    public PlaybackSessionStateChangeEvent(State state) {
        _state = state;
    }

    public State getState() {
        return _state;
    }

}
