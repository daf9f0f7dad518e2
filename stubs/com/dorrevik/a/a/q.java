package com.dorrevik.a.a;

import com.android.volley.RequestQueue;

/**
 * Stand-in for a class of the request library the app bundles under obfuscated names: a thin
 * adapter over the real Volley.
 * The request queue.
 */
public class q {
    private final RequestQueue queue;

    public q(RequestQueue queue) {
        this.queue = queue;
    }

    /** Adds the request to the queue. */
    public void a(p<?> request) {
        queue.add(request.request);
    }
}
