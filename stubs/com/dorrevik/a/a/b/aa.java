package com.dorrevik.a.a.b;

import android.os.Looper;

/**
 * Stand-in for a class of the request library the app bundles under obfuscated names: a thin
 * adapter over the real Volley.
 * The thread check.
 */
public final class aa {
    /** Throws unless called on the main thread. */
    public static void a() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be invoked from the main thread.");
        }
    }
}
