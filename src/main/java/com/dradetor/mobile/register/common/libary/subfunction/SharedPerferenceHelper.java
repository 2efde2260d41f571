package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the private preferences file named by fileName.
 */
public class SharedPerferenceHelper {
    private SharedPreferences sharedPreferences;

    public SharedPerferenceHelper(Context context, String fileName) {
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key has never been saved.
     */
    public String getData(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void saveItTo(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }
}
