package com.dorrevik.a.a;

import com.android.volley.Request;

/**
 * Stand-in for a class of the request library the app bundles under obfuscated names: a thin
 * adapter over the real Volley.
 * A request.
 */
public class p<T> {
    final Request<T> request;

    protected p(Request<T> request) {
        this.request = request;
    }

    /** Cancels the request: no listener of it is called afterwards. */
    public void h() {
        request.cancel();
    }
}
