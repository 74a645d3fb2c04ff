/*
 * Gives static access to the main activity's private SharedPreferences. The constructor stores
 * them in a static field that every method uses, so an instance must be created before any call.
 */
package com.eltato.ghostDetectorCommunicator.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

public class PrefsWrapper {

    private static SharedPreferences sp;

    public PrefsWrapper() {
        // Creating another instance replaces the shared reference, so later calls use the activity
        // current at that time.
        sp = MainActivity.i.getPreferences(Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the new value.
        editor.apply();
    }

    public static String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public static void putFloat(String key, float value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static float getFloat(String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public static boolean contains(String key) {
        return sp.contains(key);
    }
}
