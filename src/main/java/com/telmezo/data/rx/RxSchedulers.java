/*
 * Provides one RxJava scheduler that posts each task to a Handler on Android's main looper,
 * created once when the class loads.
 */
package com.telmezo.data.rx;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class RxSchedulers {

    private static final Scheduler MAIN_THREAD = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    /**
     * Scheduler that runs on Android's main looper.
     */
    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }

}
