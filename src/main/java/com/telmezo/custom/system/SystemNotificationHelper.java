package com.telmezo.custom.system;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Shared helpers that tie a service pending intent to one notification id through the
 * "notification_id" extra.
 */
public abstract class SystemNotificationHelper {

    // --------------------------------------
    // HELPER
    // --------------------------------------

    /**
     * Create a pending intent to dismiss the notification.
     */
    public static PendingIntent createDismissIntent(Context context, int notificationId) {
        Intent dismissIntent = new Intent("com.telmezo.custom.prod.app_c_47951.SystemNotificationsService.ACTION_DISMISS", null, context, SystemNotificationsService.class);

        return createPendingIntent(context, notificationId, dismissIntent);
    }

    /**
     * Create an intent and add the system notification extra data to it.
     */
    public static PendingIntent createPendingIntent(Context context, int notificationId, Intent intent) {
        intent.putExtra("notification_id", notificationId);

        // The notification id doubles as the request code, so each notification gets its own
        // pending intent, and FLAG_UPDATE_CURRENT replaces the extras of an existing matching one.
        return PendingIntent.getService(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Get the system notification ID from the intent.
     */
    public static int getSystemNotificationId(Intent intent) {
        // Returns 0 for a null intent or for one without the extra.
        return intent != null ? intent.getIntExtra("notification_id", 0) : 0;
    }

    /**
     * Check if the intent has requested removal of the notification.
     */
    public static boolean hasBeenDismissed(Intent intent) {
        String action = intent != null ? intent.getAction() : null;

        return "com.telmezo.custom.prod.app_c_47951.SystemNotificationsService.ACTION_DISMISS".equals(action);
    }

    /**
     * Check if the intent has requested removal of the specified notification.
     */
    public static boolean hasBeenDismissed(Intent intent, int notificationId) {
        // True only when both the dismiss action and the id match.
        return hasBeenDismissed(intent) && notificationId == getSystemNotificationId(intent);
    }

}
