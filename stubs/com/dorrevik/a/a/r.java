package com.dorrevik.a.a;

/**
 * Stand-in for a class of the request library the app bundles under obfuscated names: a thin
 * adapter over the real Volley.
 * The reply's listeners.
 */
public class r {
    /** The error listener. */
    public interface a {
        void a(w error);
    }

    /** The reply listener. */
    public interface b<T> {
        void a(T response);
    }
}
