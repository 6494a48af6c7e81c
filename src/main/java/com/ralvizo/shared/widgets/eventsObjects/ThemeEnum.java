/*
 * Maps each theme to the int id it is stored under and back again, where the reverse lookup scans
 * values() in declaration order.
 */
package com.ralvizo.shared.widgets.eventsObjects;

/**
 * Stored theme ids. An unknown id gives DARK, the default.
 */
public enum ThemeEnum {

    DARK(1),
    LIGHT(2);

    private final int themeId;

    ThemeEnum(int themeId) {
        this.themeId = themeId;
    }

    public int getThemeId() {
        return themeId;
    }

    /**
     * This is a linear scan: for example, 2 gives LIGHT, while 0 or 3 match nothing and fall
     * through to DARK.
     */
    public static ThemeEnum getThemeEnumByThemeId(int themeId) {
        for (ThemeEnum themeEnum : ThemeEnum.values()) {
            if (themeEnum.getThemeId() == themeId) {
                return themeEnum;
            }
        }
        return DARK;
    }
}
