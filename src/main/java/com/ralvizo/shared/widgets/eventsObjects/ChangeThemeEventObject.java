package com.ralvizo.shared.widgets.eventsObjects;

/**
 * Posted when the theme setting is written. It carries nothing: subscribers read the theme again.
 */
public class ChangeThemeEventObject {
}
