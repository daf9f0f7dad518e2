package com.dorrevik.a.a;

import com.android.volley.VolleyError;

/**
 * Stand-in for a class of the request library the app bundles under obfuscated names: a thin
 * adapter over the real Volley.
 * The error of a failed request.
 */
public class w extends VolleyError {
    public w(VolleyError cause) {
        super(cause.networkResponse);
        initCause(cause);
    }
}
