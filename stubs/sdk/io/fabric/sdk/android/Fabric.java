// Stand-in for Fabric: remembers the kits it was started with, no network.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        instance = new Fabric(kits == null ? new Object[0] : kits.clone());
        return instance;
    }
}
