/*
 * Stand-in for Fresco's entry point (com.facebook.fresco). The served Fresco loads its image
 * pipeline through native libraries built for Android devices, which the host JVM cannot load;
 * this stand-in keeps the one call the app makes. Images are loaded by SimpleDraweeView itself.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean hasBeenInitialized() {
        return initialized;
    }
}
