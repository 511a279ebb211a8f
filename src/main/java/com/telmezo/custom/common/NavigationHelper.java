package com.telmezo.custom.common;

import android.content.Context;
import android.content.Intent;

import com.telmezo.custom.playback.PlayerActivity;

public final class NavigationHelper {

    /**
     * Open the player screen, from outside an activity too.
     */
    public static void openPlayer(Context context) {
        context.startActivity(new Intent(context, PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
