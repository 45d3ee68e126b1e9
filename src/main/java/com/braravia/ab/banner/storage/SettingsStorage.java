/*
 * A static holder for one SettingsStorageData, mirrored to a private SharedPreferences file.
 * initPref(App) must be called first, as App.onCreate does, to keep the context and create the
 * data object. saveSettings and loadSettings each reopen the preferences, then write or read all
 * four fields. getSettings returns the single shared mutable object, which is null before
 * initPref(App).
 */
package com.braravia.ab.banner.storage;

import android.content.Context;
import android.content.SharedPreferences;

import static com.braravia.ab.banner.Constants.KEY_COUNTRY;
import static com.braravia.ab.banner.Constants.KEY_RATE_DISABLE;
import static com.braravia.ab.banner.Constants.KEY_RATE_LAST_PROMPT;
import static com.braravia.ab.banner.Constants.KEY_RATE_LAUNCHES;
import static com.braravia.ab.banner.Constants.KEY_STORAGE_NAME;

public class SettingsStorage {

    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;
    private static App context;
    private static SettingsStorageData settings;

    /**
     * context is null until initPref(App) runs, so saving or loading earlier fails.
     */
    private static void initPref() {
        pref = context.getApplicationContext().getSharedPreferences(KEY_STORAGE_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    static void initPref(App ctx) {
        context = ctx;
        // An existing object is reused, so references already taken from getSettings stay current
        // after a reload.
        if (settings == null) {
            settings = new SettingsStorageData();
        }
    }

    public static void saveSettings() {
        initPref();
        editor.putLong(KEY_RATE_LAST_PROMPT, settings.getRateLastPrompt());

        editor.putInt(KEY_RATE_LAUNCHES, settings.getRateLaunch());

        editor.putBoolean(KEY_RATE_DISABLE, settings.getRateDisable());

        editor.putString(KEY_COUNTRY, settings.getCountryCode());

        // apply writes to disk asynchronously. The in-memory settings are already the source of
        // truth.
        editor.apply();
    }

    public static void loadSettings() {
        initPref();
        settings.clean();
        settings.setRateLastPrompt(pref.getLong(KEY_RATE_LAST_PROMPT, 0));

        settings.setRateLaunch(pref.getInt(KEY_RATE_LAUNCHES, 0));

        settings.setRateDisable(pref.getBoolean(KEY_RATE_DISABLE, false));

        // A missing country gives "" rather than null, so BannerView's equals check just hides the
        // banner.
        settings.setCountryCode(pref.getString(KEY_COUNTRY, ""));
    }

    public static SettingsStorageData getSettings() {
        return settings;
    }
}
