package com.valvidex.SmartBracelet.jiangneng;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored attributes (String, Boolean or Integer values), kept in SharedPreferences so
 * they survive a restart.
 */
public class Shared {
    private final SharedPreferences preferences;

    private Shared(Context context) {
        preferences = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
    }

    /**
     * Android keeps one SharedPreferences per name, so every instance sees the same values.
     */
    public static Shared getInstance(Context context) {
        return new Shared(context);
    }

    /**
     * The stored value with the type it was stored with, or null when absent.
     */
    public Object getAttribute(String key) {
        return preferences.getAll().get(key);
    }

    public void setAttribute(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }
}
