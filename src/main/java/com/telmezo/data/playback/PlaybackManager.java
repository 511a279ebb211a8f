/*
 * Drives one MediaPlayer through a list of contents. Loading or moving opens an index by resetting
 * the player and preparing its audio URL asynchronously, and the prepared callback starts playback
 * by itself. Each step posts a state event on the bus: UPDATED on open, PLAYING, PAUSED, and
 * STOPPED after the last content ends. Completion opens the next content, and a source that cannot
 * be set is handled the same way. State lives in plain fields with no synchronization.
 */
package com.telmezo.data.playback;

import android.media.MediaPlayer;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.PlaybackSessionStateChangeEvent;
import com.telmezo.data.events.PlaybackSessionStateChangeEvent.State;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Plays a queue of contents and posts each change of its state on the playback session queue.
 */
@Singleton
public class PlaybackManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    public static class Content {
        final String title;
        final String subtitle;
        final String imageUrl;
        final String audioUrl;

        public Content(String title, String subtitle, String imageUrl, String audioUrl) {
            this.title = title;
            this.subtitle = subtitle;
            this.imageUrl = imageUrl;
            this.audioUrl = audioUrl;
        }
    }

    // --------------------------------------
    // VARIABLES
    // --------------------------------------

    private final EventBus _bus;
    /**
     * One player for the manager's whole life; _open reuses it through reset.
     */
    private final MediaPlayer _player = new MediaPlayer();

    /**
     * Empty before the first load, so isLoaded and canMoveNext are false and the content getters
     * return null.
     */
    private List<Content> _queue = Collections.emptyList();
    private int _index;
    /**
     * Guards play, since start is only valid on a prepared source; _open clears it on every
     * switch.
     */
    private boolean _prepared;

    // --------------------------------------
    // CONSTRUCTOR
    // --------------------------------------

    @Inject
    public PlaybackManager(EventBus bus) {
        _bus = bus;
        _player.setOnPreparedListener(this);
        _player.setOnCompletionListener(this);
    }

    // --------------------------------------
    // PLAYBACK
    // --------------------------------------

    /**
     * Load a queue and play it from the given index.
     */
    public void load(List<Content> queue, int index) {
        // The list reference is kept as given; an index outside it makes the get in _open throw.
        _queue = queue;
        _open(index);
    }

    public void play() {
        // Does nothing before preparation or while already playing, so repeated calls post PLAYING
        // only once.
        if (_prepared && !_player.isPlaying()) {
            _player.start();
            _post(State.PLAYING);
        }
    }

    public void pause() {
        // Posts PAUSED only when something was actually playing; during preparation or after the
        // end it does nothing.
        if (_player.isPlaying()) {
            _player.pause();
            _post(State.PAUSED);
        }
    }

    public void movePrev() {
        // Moves past either end are ignored and post nothing.
        if (canMovePrev()) {
            _open(_index - 1);
        }
    }

    public void moveNext() {
        if (canMoveNext()) {
            _open(_index + 1);
        }
    }

    private void _open(int index) {
        // Order matters: _prepared is cleared before reset so a play call during preparation is
        // ignored, and UPDATED goes out before preparation so listeners can show the new content
        // while its audio loads.
        _index = index;
        _prepared = false;
        _player.reset();
        _post(State.UPDATED);

        // An IOException goes to onCompletion, which opens the next content, or posts STOPPED when
        // this is the last one.
        try {
            _player.setDataSource(_queue.get(index).audioUrl);
            // Finishes later through onPrepared, which calls play, so every opened content starts
            // on its own.
            _player.prepareAsync();
        } catch (IOException e) {
            // Unplayable: skip it, as the player does with a content that fails while playing
            onCompletion(_player);
        }
    }

    private void _post(State state) {
        _bus.post(EventQueues.PLAYBACK_SESSION_STATE_CHANGE, new PlaybackSessionStateChangeEvent(state));
    }

    // --------------------------------------
    // STATE
    // --------------------------------------

    public boolean isLoaded() {
        return _index < _queue.size();
    }

    public boolean isPlaying() {
        return _player.isPlaying();
    }

    public boolean canMovePrev() {
        return _index > 0;
    }

    public boolean canMoveNext() {
        // Example: with two contents, index 0 gives 1 < 2, so a next exists; index 1 gives 2 < 2,
        // false.
        return _index + 1 < _queue.size();
    }

    public String getCurrentContentTitle() {
        return isLoaded() ? _queue.get(_index).title : null;
    }

    public String getCurrentContentSubtitle() {
        return isLoaded() ? _queue.get(_index).subtitle : null;
    }

    public String getCurrentContentImageUrl() {
        return isLoaded() ? _queue.get(_index).imageUrl : null;
    }

    // --------------------------------------
    // PLAYER CALLBACKS
    // --------------------------------------

    @Override
    public void onPrepared(MediaPlayer player) {
        // Set before play because play checks it; this callback is the only place that marks a
        // source ready.
        _prepared = true;
        play();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // At the last index it posts STOPPED and leaves the index unchanged, so the last content
        // stays current.
        if (canMoveNext()) {
            moveNext();
        } else {
            _post(State.STOPPED);
        }
    }

}
