/*
 * Builds a bare TextView screen from the playback manager's current content, showing the title (or
 * a loading string while the title is null) and the subtitle on a second line.
 */
package com.telmezo.custom.playback;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telmezo.custom.Application;
import com.telmezo.custom.prod.app_c_47951.R;
import com.telmezo.data.playback.PlaybackManager;

/**
 * The player screen: shows the current content.
 */
public class PlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here; nothing subscribes to playback changes, so the text stays as it was at
        // creation.
        PlaybackManager playbackManager = Application.injector().playbackManager();
        String title = playbackManager.getCurrentContentTitle();
        TextView view = new TextView(this);
        view.setText((title != null ? title : getString(R.string.common_loading)) + "\n" + playbackManager.getCurrentContentSubtitle());
        setContentView(view);
    }

}
