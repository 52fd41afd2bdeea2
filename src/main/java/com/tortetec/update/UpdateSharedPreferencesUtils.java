/*
 * Process-wide wrapper around the private "update_data" preferences file, which holds the update
 * check results and the last prompted version. The file is opened once, from MyApp's context, on
 * the first getInstance call. Every write goes through one shared Editor and is committed at once.
 */
package com.tortetec.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortetec.LuckyCam.MyApp;

public class UpdateSharedPreferencesUtils {
    private String SHARED_NAME = "update_data";
    private SharedPreferences share;
    private SharedPreferences.Editor editor;
    private static UpdateSharedPreferencesUtils instance;

    private UpdateSharedPreferencesUtils() {
        // Depends on MyApp.getApp() returning a context at first use.
        Context context = MyApp.getApp();
        share = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        editor = share.edit();
    }

    public static UpdateSharedPreferencesUtils getInstance() {
        if (instance == null) {
            synchronized (UpdateSharedPreferencesUtils.class) {
                if (instance == null) {
                    instance = new UpdateSharedPreferencesUtils();
                }
            }
        }

        return instance;
    }

    public void putInt(String key, int values) {
        // commit writes synchronously and blocks the calling thread until the file is saved; every
        // put method here does the same.
        editor.putInt(key, values);
        editor.commit();
    }

    public int getInt(String key, int defValues) {
        return share.getInt(key, defValues);
    }

    public void putString(String key, String values) {
        editor.putString(key, values);
        editor.commit();
    }

    public String getString(String key, String defValues) {
        return share.getString(key, defValues);
    }

    /**
     * Returns "" for a missing key.
     */
    public String getString(String key) {
        return share.getString(key, "");
    }

    public void putBoolean(String key, boolean values) {
        editor.putBoolean(key, values);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defValues) {
        return share.getBoolean(key, defValues);
    }

    public void putFloat(String key, float values) {
        editor.putFloat(key, values);
        editor.commit();
    }

    public float getFloat(String key, float defValues) {
        return share.getFloat(key, defValues);
    }

    public void putLong(String key, long values) {
        editor.putLong(key, values);
        editor.commit();
    }

    public long getLong(String key, long defValues) {
        return share.getLong(key, defValues);
    }

    /**
     * Removes every stored update value, including the prompted version.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    public boolean contains(String key) {
        return share.contains(key);
    }
}
