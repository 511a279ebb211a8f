/*
 * Keeps a media playback notification in step with the playback manager from inside the
 * notification service. onCreate injects dependencies, builds five PendingIntents that send
 * playback actions back to this service, shows the notification in foreground mode if playback is
 * already running, and subscribes to playback session state changes on the main thread. onIntent
 * matches those actions and forwards them to the playback manager or opens the player. Every
 * refresh builds a new builder from the current playback state, so the buttons, title and ongoing
 * flag always reflect the state at the moment of the event. onDestroy disposes the subscription
 * before the base teardown.
 */
package com.telmezo.custom.system.modules;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.NotificationCompat;

import com.telmezo.custom.Application;
import com.telmezo.custom.common.NavigationHelper;
import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.models.UserApplication;
import com.telmezo.custom.playback.PlaybackMediaSessionManager;
import com.telmezo.custom.prod.app_c_47951.R;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.PlaybackSessionStateChangeEvent;
import com.telmezo.data.playback.PlaybackManager;
import com.telmezo.data.rx.DefaultConsumer;
import com.telmezo.data.rx.RxSchedulers;

import javax.inject.Inject;

import io.reactivex.disposables.Disposable;

public class PlaybackSystemNotificationModule extends BaseSystemNotificationModule {

    // --------------------------------------
    // INJECTIONS
    // --------------------------------------

    @Inject EventBus _bus;
    @Inject DataManager _dataManager;
    @Inject PlaybackManager _playbackManager;
    @Inject PlaybackMediaSessionManager _playbackMediaSessionManager;
    @Inject ImageLoader _imageLoader;

    // --------------------------------------
    // VARIABLES
    // --------------------------------------

    private Disposable _subscription;

    // Actions
    private PendingIntent _pauseIntent;
    private PendingIntent _playIntent;
    private PendingIntent _previousIntent;
    private PendingIntent _nextIntent;
    private PendingIntent _openIntent;

    // --------------------------------------
    // CONSTRUCTOR
    // --------------------------------------

    public PlaybackSystemNotificationModule(SystemNotificationsService service, int notificationId, ImageLoader imageLoader) {
        // The placeholder drawable goes to the base module along with the service, notification id
        // and image loader.
        super(service, notificationId, imageLoader, R.drawable.player_mini_placeholder_48dp);
    }

    // --------------------------------------
    // SERVICE COMPONENT IMPLEMENTATION
    // --------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();

        // Injection
        Application.injector().inject(this);

        // Actions
        _pauseIntent = PendingIntent.getService(getService(), 0, new Intent("com.telmezo.custom.prod.app_c_47951.PlaybackNotificationModule.PLAYBACK_ACTION_PAUSE", null, getService(), getServiceClass()),PendingIntent.FLAG_UPDATE_CURRENT);
        // All five intents share request code 0 and target the same service class. They stay
        // distinct PendingIntents only because their actions differ, since Intent equality
        // compares the action. FLAG_UPDATE_CURRENT reuses an existing match instead of creating a
        // second one.
        _playIntent = PendingIntent.getService(getService(), 0, new Intent("com.telmezo.custom.prod.app_c_47951.PlaybackNotificationModule.PLAYBACK_ACTION_PLAY", null, getService(), getServiceClass()), PendingIntent.FLAG_UPDATE_CURRENT);
        _previousIntent = PendingIntent.getService(getService(), 0, new Intent("com.telmezo.custom.prod.app_c_47951.PlaybackNotificationModule.PLAYBACK_ACTION_PREV", null, getService(), getServiceClass()), PendingIntent.FLAG_UPDATE_CURRENT);
        _nextIntent = PendingIntent.getService(getService(), 0, new Intent("com.telmezo.custom.prod.app_c_47951.PlaybackNotificationModule.PLAYBACK_ACTION_NEXT", null, getService(), getServiceClass()), PendingIntent.FLAG_UPDATE_CURRENT);
        _openIntent = PendingIntent.getService(getService(), 0, new Intent("com.telmezo.custom.prod.app_c_47951.PlaybackNotificationModule.PLAYBACK_ACTION_OPEN", null, getService(), getServiceClass()), PendingIntent.FLAG_UPDATE_CURRENT);

        // Check if we're currently playing an episode
        // Then, if the state is currently "playing", setup the playback notification
        if (_playbackManager.isPlaying()) {
            // The initial state is read synchronously because the event subscription below only
            // sees changes made after it starts. When not playing, this takes the same path as a
            // STOPPED event.
            enterForeground(_createNotificationBuilder(), _playbackManager.getCurrentContentImageUrl());
        } else {
            exitForeground(true);
        }

        // Event bus subscription
        _subscription = _bus.queue(EventQueues.PLAYBACK_SESSION_STATE_CHANGE)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new HandlePlaybackSessionChange());
    }

    @Override
    public void onIntent(Intent intent, int flags, int startId) {
        super.onIntent(intent, flags, startId);
        // A null intent gives a null action, which matches no branch. Unknown actions are ignored
        // too, but the base class still sees every intent first.
        String action = intent != null ? intent.getAction() : null;

        if ("com.telmezo.custom.prod.app_c_47951.PlaybackNotificationModule.PLAYBACK_ACTION_NEXT".equals(action)) {
            _playbackManager.moveNext();
        } else if ("com.telmezo.custom.prod.app_c_47951.PlaybackNotificationModule.PLAYBACK_ACTION_PREV".equals(action)) {
            _playbackManager.movePrev();
        } else if ("com.telmezo.custom.prod.app_c_47951.PlaybackNotificationModule.PLAYBACK_ACTION_PLAY".equals(action)) {
            _playbackManager.play();
        } else if ("com.telmezo.custom.prod.app_c_47951.PlaybackNotificationModule.PLAYBACK_ACTION_PAUSE".equals(action)) {
            _playbackManager.pause();
        } else if ("com.telmezo.custom.prod.app_c_47951.PlaybackNotificationModule.PLAYBACK_ACTION_OPEN".equals(action)) {
            NavigationHelper.openPlayer(getService());
        }
    }

    @Override
    public void onDestroy() {

        // Event bus unsubscribe
        if (_subscription != null) {
            // Disposing before the parent teardown stops the handler from calling enterForeground
            // or show on a module whose base state is already destroyed. Clearing the field keeps
            // a second onDestroy harmless.
            _subscription.dispose();
            _subscription = null;
        }

        // Parent destroy
        super.onDestroy();
    }

    // --------------------------------------
    // PLAYBACK NOTIFICATION
    // --------------------------------------

    /**
     * Build the notification.
     */
    private NotificationCompat.Builder _createNotificationBuilder() {
        // Notification builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getService());
        Resources res = getService().getResources();

        // Actions
        if (_playbackManager.canMovePrev()) {
            // Button order is fixed: previous (optional), then play or pause, then next
            // (optional). The MediaStyle compact index below depends on this. For example, with
            // canMovePrev true the actions are [prev, pause, next], so play/pause sits at index 1.
            // Without prev it sits at index 0.
            builder.addAction(R.drawable.ic_skip_previous_white_24dp, res.getString(R.string.action_playback_prev_episode), _previousIntent);
        }
        // Only one of pause or play is added, chosen from the state at build time. Because the
        // builder is rebuilt on each event, the button flips as playback toggles.
        if (_playbackManager.isPlaying()) {
            builder.addAction(R.drawable.ic_pause_white_24dp, res.getString(R.string.action_pause), _pauseIntent);
        } else {
            builder.addAction(R.drawable.ic_play_arrow_white_24dp, res.getString(R.string.action_play), _playIntent);
        }
        if (_playbackManager.canMoveNext()) {
            builder.addAction(R.drawable.ic_skip_next_white_24dp, res.getString(R.string.action_playback_next_episode), _nextIntent);
        }

        // Show current episode, if any
        String title = _playbackManager.getCurrentContentTitle();
        String subtitle = _playbackManager.getCurrentContentSubtitle();
        String loading = getResources().getString(R.string.common_loading);
        UserApplication application = _dataManager.getApplication();

        // A null title falls back to the loading string so the notification is never blank. The
        // tint uses the application's primary color when one is loaded, and the resource color
        // otherwise. setWhen(0) suppresses a changing timestamp. The notification is ongoing only
        // while playing, so a paused one can be swiped away.
        builder.setSmallIcon(R.drawable.ic_headset_white_24dp)
                .setColor(application != null ? application.getPrimaryColor() : ContextCompat.getColor(getService(), R.color.primary))
                .setContentIntent(_openIntent)
                .setContentTitle(title != null ? title : loading)
                .setContentText(subtitle)
                .setWhen(0)
                .setOngoing(_playbackManager.isPlaying());

        // Media style
        MediaSessionCompat.Token token = _playbackMediaSessionManager.getSessionToken();

        // MediaStyle and public lock-screen visibility are applied only when a media session token
        // exists. Otherwise the notification shows the same actions in the default style. The
        // compact view shows just the play/pause action, using the index rule above.
        if (token != null) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setStyle(
                            new NotificationCompat.MediaStyle()
                                    .setShowActionsInCompactView(_playbackManager.canMovePrev() ? 1 : 0)
                                    .setMediaSession(token)
                    );
        }

        return builder;
    }

    /**
     * Show the notification.
     */
    private void _showNotification() {
        NotificationCompat.Builder builder = _createNotificationBuilder();
        // The current content image url goes to the base show method together with the fresh
        // builder, so the large icon can follow the current item.
        show(builder, _playbackManager.getCurrentContentImageUrl());
    }

    /**
     * Update the notification if it's visible.
     */
    private void _updateNotification() {
        // Refreshes only a notification that is already visible and only once content has loaded.
        // This keeps PAUSED or UPDATED events from making a dismissed or stopped notification
        // reappear.
        if (isVisible() && _playbackManager.isLoaded()) {
            _showNotification();
        }
    }

    // --------------------------------------
    // HANDLERS
    // --------------------------------------

    /**
     * Handle the playback service session change.
     */
    private class HandlePlaybackSessionChange extends DefaultConsumer<PlaybackSessionStateChangeEvent> {
        @Override
        protected void _accept(PlaybackSessionStateChangeEvent event) {
            // Runs on the main thread because of observeOn in onCreate. PLAYING rebuilds the
            // notification and enters foreground. PAUSED leaves foreground with false and then
            // refreshes. STOPPED leaves foreground with true. UPDATED only refreshes. Any other
            // state is ignored.
            switch (event.getState()) {
                case PLAYING: {
                    enterForeground(_createNotificationBuilder(), _playbackManager.getCurrentContentImageUrl());
                    break;
                }
                case PAUSED: {
                    // Foreground mode is left before the refresh, so the updated notification, now
                    // no longer ongoing, is shown outside foreground mode.
                    exitForeground(false);
                    _updateNotification();
                    break;
                }
                case STOPPED: {
                    exitForeground(true);
                    break;
                }
                case UPDATED:
                    _updateNotification();
                    break;
                default:
                    break;
            }
        }
    }

}
