// Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK (not served by any registry here):
// keeps the kits it is given and starts nothing, so no crash is ever reported.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    /**
     * The context is ignored and never checked, while Fabric's builder rejects a null one.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
