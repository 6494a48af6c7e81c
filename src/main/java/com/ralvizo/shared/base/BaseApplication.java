/*
 * Static state shared by all screens: one RingingService, a visibility flag set on resume and
 * pause, a started-from-background flag, and a count of started screens. Screens must call
 * activityStarted and activityStopped in matching pairs, so that the count returns to zero only
 * when all are stopped.
 */
package com.ralvizo.shared.base;

import android.content.Context;

import com.ralvizo.shared.helpers.RingingService;

/**
 * Process-wide state of the shared module: the one ringing service, whether a screen is visible,
 * and whether the app was opened from the background to ring. Not an Application; the app's own
 * application class calls initiateRingingService at start.
 */
public final class BaseApplication {

    private static RingingService ringingService;
    // Written on the main thread, read from the socket thread.
    private static volatile boolean activityVisible;
    private static volatile boolean startedFromBackground;
    // Screens between onStart and onStop, and whether the last stop left none of them started.
    private static int startedActivities;
    private static boolean inBackground;

    private BaseApplication() {
    }

    public static void initiateRingingService(Context context) {
        // Using the application context keeps the service from holding on to one screen.
        ringingService = new RingingService(context.getApplicationContext());
    }

    public static RingingService getRingingService() {
        return ringingService;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Counts a started screen; true when it is the first one after every screen had stopped, that
     * is, when the application comes back from the background.
     */
    public static boolean activityStarted() {
        // Example: with a count of 0 and inBackground true, the first start returns true and the
        // count becomes 1; a second start returns false. A stop for a configuration change leaves
        // inBackground false, so the next start also returns false.
        boolean maximized = startedActivities++ == 0 && inBackground;
        inBackground = false;
        return maximized;
    }

    /**
     * Counts a stopped screen; true when none is started any more, unless it only stops to be
     * recreated for a configuration change or because it is finishing.
     */
    public static boolean activityStopped(boolean changingConfigurationsOrFinishing) {
        inBackground = --startedActivities == 0 && !changingConfigurationsOrFinishing;
        return inBackground;
    }

    public static boolean isStartedFromBackground() {
        return startedFromBackground;
    }

    public static void setStartedFromBackground(boolean value) {
        startedFromBackground = value;
    }
}
