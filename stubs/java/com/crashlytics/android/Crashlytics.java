// Stand-in for com.crashlytics.android.Crashlytics (crash reporter, not served by any registry
// here): a Fabric kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Has none of the static methods such as logException that Crashlytics offers.
 */
public class Crashlytics extends Kit {
}
