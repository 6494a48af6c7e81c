/*
 * Static wrapper around one Android SharedPreferences file. initialize opens the file and keeps it
 * in a static field, and every put and get method then goes through that single shared instance.
 * initialize must run first; until then sharedPref is null and each call throws a
 * NullPointerException. Each put opens its own editor and commits just one key, so writes are
 * synchronous and independent of each other.
 */
package com.ralvizo.shared.helpers.shared_preferencies;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPreferencies {
    private static final String SHARED_PREFERENCES_FILE_KEY = "com.ralvizo.enli.shared_preferences";

    /**
     * Set only by initialize. A second call replaces it, and every caller in the process sees the
     * same instance.
     */
    private static SharedPreferences sharedPref;

    /**
     * Call this method before using any public method (class static block initialization is probably more comfortable)
     * @param mode use one of pre-defined mode e.g. : {@link android.content.Context#MODE_PRIVATE}
     */
    public static void initialize(Context context, int mode){
        sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_FILE_KEY, mode);
    }

    /**
     * Boxed values are unboxed for the editor, so a null value throws a NullPointerException here
     * and in the other numeric and boolean puts. commit writes before returning and yields false
     * if the write failed.
     */
    public static boolean putInt(String key, Integer value){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        return editor.commit();
    }
    public static boolean putBoolean(String key, Boolean value){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }
    public static boolean putFloat(String key, Float value){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }
    public static boolean putLong(String key, Long value){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        return editor.commit();
    }
    public static boolean putString(String key, String value){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        return editor.commit();
    }
    public static boolean putStringSet(String key, Set<String> value){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet(key, value);
        return editor.commit();
    }


    /**
     * The default is unboxed before the lookup, so a null default throws for numeric and boolean
     * getters even when the key exists.
     */
    public static Integer getInt (String key, Integer defaultValue){
        return sharedPref.getInt(key, defaultValue);
    }
    public static Long getLong (String key, Long defaultValue){
        return sharedPref.getLong(key, defaultValue);
    }
    public static Float getFloat (String key, Float defaultValue){
        return sharedPref.getFloat(key, defaultValue);
    }
    public static Boolean getBoolean (String key, Boolean defaultValue){
        return sharedPref.getBoolean(key, defaultValue);
    }
    public static String getString (String key, String defaultValue){
        return sharedPref.getString(key, defaultValue);
    }
    public static Set<String> getStringSet (String key, Set<String> defaultValue){
        return sharedPref.getStringSet(key, defaultValue);
    }
}
