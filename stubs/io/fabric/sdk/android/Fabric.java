// A plain stand-in for Fabric, in stubs/, not the real one: it starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    /** Does nothing with the kits. */
    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
