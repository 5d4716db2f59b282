package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash reporting service's starter, which is not available here. It starts
 * nothing; crashes go to the log as usual.
 */
public class Fabric {

    /**
     * Kits are ignored here; real Fabric starts them.
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
