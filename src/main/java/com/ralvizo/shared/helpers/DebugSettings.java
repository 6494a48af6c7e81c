/*
 * Compile-time constant flags for development mode, crash reporting and saving to the SD card.
 */
package com.ralvizo.shared.helpers;

public class DebugSettings 
{
	public final static boolean IS_DEVELOPMENT_VERSION = false;
	public final static boolean IS_CRASHLYTICS_ENABLED = true;
	public final static boolean SAVE_TO_SD_CARD = false;
}
