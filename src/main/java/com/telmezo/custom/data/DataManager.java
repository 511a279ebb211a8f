/*
 * Singleton holder for one UserApplication, read and written through plain accessors with no
 * synchronization; getApplication returns null until the first setApplication call.
 */
package com.telmezo.custom.data;

import com.telmezo.custom.models.UserApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user's data, null until the app has it.
 */
@Singleton
public class DataManager {

    private UserApplication _application;

    @Inject
    public DataManager() {
    }

    public UserApplication getApplication() {
        return _application;
    }

    public void setApplication(UserApplication application) {
        _application = application;
    }

}
