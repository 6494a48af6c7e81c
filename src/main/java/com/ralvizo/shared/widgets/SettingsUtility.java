/*
 * Reads and writes the text-size factor and the theme id in the app's default shared preferences,
 * under keys from string resources, and announces each change on the default EventBus. setTextSize
 * reads the previous size before writing, so the posted event carries both the old and the new
 * value, which views use to rescale relative to their current size.
 */
package com.ralvizo.shared.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvizo.shared.R;
import com.ralvizo.shared.widgets.eventsObjects.ChangeSizeEventObject;
import com.ralvizo.shared.widgets.eventsObjects.ChangeThemeEventObject;
import com.ralvizo.shared.widgets.eventsObjects.ThemeEnum;

import de.greenrobot.event.EventBus;

public class SettingsUtility {

    public static void setTextSize(Context context, PSTextView.TextSizeEnum newTextSizeEnum){
        // This read must come before the write; reading afterwards would return the new size and
        // make the event's ratio 1.
        PSTextView.TextSizeEnum fromTextSizeEnum = getTextSize(context);

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor preferenceEditor = defaultSharedPreferences.edit();

        preferenceEditor.putFloat(context.getString(R.string.prefs_textSize_key), newTextSizeEnum.getTextSize());
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getTextSize call right after sees the new size.
        preferenceEditor.apply();

        ChangeSizeEventObject changeSizeEventObject = new ChangeSizeEventObject(fromTextSizeEnum, newTextSizeEnum);
        EventBus.getDefault().post(changeSizeEventObject);
    }

    public static PSTextView.TextSizeEnum getTextSize(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // With no stored value the factor is SMALL's, 1.
        float defaultTextSize = PSTextView.TextSizeEnum.SMALL.getTextSize();
        float textSize = defaultSharedPreferences.getFloat(context.getString(R.string.prefs_textSize_key), defaultTextSize);
        return PSTextView.TextSizeEnum.getTextSizeEnumByTextSize(textSize);
    }

    public static void setTheme(Context context, ThemeEnum theme){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor preferenceEditor = defaultSharedPreferences.edit();

        preferenceEditor.putInt(context.getString(R.string.prefs_theme_key), theme.getThemeId()).apply();

        ChangeThemeEventObject changeThemeEventObject = new ChangeThemeEventObject();
        // The theme event carries no data, so receivers must call getTheme to learn the new theme.
        EventBus.getDefault().post(changeThemeEventObject);
    }

    public static ThemeEnum getTheme(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Without a stored theme, DARK's id is used.
        int defaultTheme = ThemeEnum.DARK.getThemeId();
        int themeInt = defaultSharedPreferences.getInt(context.getString(R.string.prefs_theme_key), defaultTheme);

        return ThemeEnum.getThemeEnumByThemeId(themeInt);
    }
}
