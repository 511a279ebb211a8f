/*
 * Checks PlaybackManager against Robolectric's MediaPlayer: each source the player is given is
 * recorded, and each state posted on the bus is collected by a TestObserver subscribed before the
 * first load.
 */
package com.telmezo.data.playback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telmezo.custom.Application;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.PlaybackSessionStateChangeEvent;
import com.telmezo.data.events.PlaybackSessionStateChangeEvent.State;
import com.telmezo.data.playback.PlaybackManager.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsTheQueueAndPostsEachChange() {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 10);
        });
        PlaybackManager playback = Application.injector().playbackManager();
        TestObserver<State> states = Application.injector().bus().queue(EventQueues.PLAYBACK_SESSION_STATE_CHANGE)
                .map(PlaybackSessionStateChangeEvent::getState).test();

        playback.load(Arrays.asList(new Content("One", "First", "i1", "a1"), new Content("Two", "Second", "i2", "a2")), 0);
        idle(20);
        playback.pause();
        assertFalse(playback.isPlaying());
        // play here posts PLAYING; moveNext then posts UPDATED, and the second content starts
        // after its 10 ms preparation.
        playback.play();
        playback.moveNext();
        idle(20);
        assertEquals("i2", playback.getCurrentContentImageUrl());
        // Back to the first content; idle(1100) lets it prepare, play its 1000 ms and complete, so
        // completion opens the second again.
        playback.movePrev();
        idle(1100);
        assertEquals("Two", playback.getCurrentContentTitle());
        // The second content then ends with no next one, posting STOPPED.
        idle(1100);

        // Trace: load, play, pause, play, next, prepared, prev, prepared, completion opens next,
        // prepared, end.
        states.assertValues(State.UPDATED, State.PLAYING, State.PAUSED, State.PLAYING, State.UPDATED, State.PLAYING,
                State.UPDATED, State.PLAYING, State.UPDATED, State.PLAYING, State.STOPPED);
        // One source per open, including the one opened by completion: a1, a2, a1, a2.
        assertEquals(Arrays.asList("a1", "a2", "a1", "a2").stream().map(DataSource::toDataSource).toList(), played);
    }

}
