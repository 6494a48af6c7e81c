/*
 * Static logging entry points taking a tag and message text; every method body here is empty, so
 * calls produce no output.
 */
package com.ralvizo.shared.helpers.logger_helper;

public class LoggerHelper {

    public static void logError(String tag, String content){
    }

    public static void logVerbose(String tag, String content){
    }

    public static void logInfo(String tag, String content){
    }

    public static void logDebug(String tag, String content){
    }

    public static void logWarning(String tag, String content){
    }
}
