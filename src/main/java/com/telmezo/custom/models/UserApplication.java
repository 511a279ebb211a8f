package com.telmezo.custom.models;

/**
 * The settings of the user's app.
 */
public class UserApplication {

    private final int _primaryColor;

    public UserApplication(int primaryColor) {
        _primaryColor = primaryColor;
    }

    public int getPrimaryColor() {
        return _primaryColor;
    }

}
