/*
 * The application class: it prepares SettingsStorage before any screen runs and reloads stored
 * settings on start and on each configuration change.
 */
package com.braravia.ab.banner.storage;

import android.app.Application;
import android.content.res.Configuration;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before loadSettings, which needs the context stored here.
        SettingsStorage.initPref(this);
        SettingsStorage.loadSettings();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SettingsStorage.loadSettings();
    }
}
