package com.nornevo.vle.data;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored values: the signed-in contact, credentials and cached server answers. */
public class LMSPreferenceData {
    private static final String PREFS = "LMSPreferenceData";
    private final SharedPreferences preferences;

    public LMSPreferenceData(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void storeIt(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void storeIt(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** The stored text, or "" for a key never stored. */
    public String getStoredValue(String key) {
        return preferences.getString(key, "");
    }

    public boolean getStoredBooleanValue(String key) {
        return preferences.getBoolean(key, false);
    }
}
