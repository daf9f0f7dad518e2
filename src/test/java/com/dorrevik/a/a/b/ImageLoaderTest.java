/*
 * Drives ImageLoader against a local HTTP server through a real Volley queue under Robolectric.
 * The server records each requested path and serves a PNG for /a.png and a 404 for any other path;
 * a request-finished listener counts completed network requests. Tests request images, then call
 * awaitReplies, which lets background network replies land on the main looper without moving its
 * clock, and then passBatchDelay, which advances the clock so the loader's held-back deliveries
 * fire. That split lets a test check state both before and after batching.
 */
package com.dorrevik.a.a.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.gallano.comsdk.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** One request per cache key, batched delivery, cancel and errors. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    /**
     * Filled from the server's handler threads, hence the synchronized block around each add.
     */
    private final List<String> requests = new ArrayList<String>();
    /**
     * Bumped by the queue once per finished request; awaitReplies polls it.
     */
    private final AtomicInteger finished = new AtomicInteger();
    private HttpServer server;
    private RequestQueue queue;
    private ImageLoader loader;

    /** Records what one caller is told. */
    private static class Caller implements ImageLoader.ImageListener {
        /**
         * Immediate replies are stored as immediate:<bitmap>, later ones as the bitmap itself and
         * errors as the VolleyError, all in arrival order.
         */
        final List<Object> replies = new ArrayList<Object>();

        @Override
        public void onErrorResponse(VolleyError error) {
            replies.add(error);
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            replies.add(isImmediate ? "immediate:" + container.getBitmap() : container.getBitmap());
        }
    }

    @Before
    public void setUp() throws Exception {
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/splashwelcom.png"));
        server = TestSupport.server(exchange -> {
            synchronized (requests) {
                requests.add(exchange.getRequestURI().getPath());
            }
            boolean found = exchange.getRequestURI().getPath().equals("/a.png");
            TestSupport.reply(exchange, found ? 200 : 404, found ? png : new byte[0]);
        });
        // NoCache keeps Volley's disk cache out of the path, so requests counts real fetches from
        // the server.
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.addRequestFinishedListener(request -> finished.incrementAndGet());
        queue.start();
        // The two-argument constructor is not public, so the test opens it by reflection.
        Constructor<ImageLoader> constructor = ImageLoader.class.getDeclaredConstructor(RequestQueue.class, ImageLoader.ImageCache.class);
        constructor.setAccessible(true);
        loader = constructor.newInstance(queue, new ImageLoader.ImageCache() {
            @Override
            public void clear() {
            }

            @Override
            public Bitmap getBitmap() {
                // Reporting a miss here sends each get down the network path.
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        // Both are stopped after each test, so queue threads and the server port do not carry over
        // into the next test.
        queue.stop();
        server.stop(0);
    }

    private ImageLoader.ImageContainer get(String path, Caller caller, int size) {
        return loader.get(TestSupport.url(server, path), caller, size, size, ImageView.ScaleType.CENTER_INSIDE);
    }

    /** Runs the main looper until Volley has handed count replies to the loader; the clock stays. */
    private void awaitReplies(int count) throws InterruptedException {
        // Ten seconds of real time, because the network work runs on Volley's threads outside the
        // paused looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (finished.get() < count) {
            assertTrue("replies missing", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            // idle runs only tasks that are already due, so the loader's delayed batch stays
            // queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void passBatchDelay() {
        // The tests treat 100 ms of looper time as enough to pass the loader's batch delay and
        // release held responses to their listeners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void callersOfOneKeyShareOneRequestAndOneDeliveryPass() throws Exception {
        Caller first = new Caller();
        Caller second = new Caller();
        Caller small = new Caller();
        get("/a.png", first, 0);
        get("/a.png", second, 0);
        get("/a.png", small, 8);
        // Each get answers at once with a null bitmap because the cache missed.
        assertEquals("[immediate:null]", first.replies.toString());
        assertEquals("[immediate:null]", second.replies.toString());

        awaitReplies(2);
        // Sizes 0 and 8 give two cache keys, so three callers cause two requests: the two size-0
        // callers share one.
        assertEquals(2, requests.size());
        // Three means only the three immediate replies have arrived; the network results wait for
        // the batch.
        assertEquals("nothing before the batch delay", 3, first.replies.size() + second.replies.size() + small.replies.size());
        passBatchDelay();
        assertTrue(first.replies.get(1) instanceof Bitmap);
        assertTrue(second.replies.get(1) instanceof Bitmap);
        assertTrue(small.replies.get(1) instanceof Bitmap);
    }

    @Test
    public void cancelledCallerIsNotToldButTheOtherIs() throws Exception {
        Caller kept = new Caller();
        Caller cancelled = new Caller();
        get("/a.png", kept, 0);
        get("/a.png", cancelled, 0).cancelRequest();
        awaitReplies(1);
        passBatchDelay();
        // kept has its immediate reply plus the bitmap, while cancelled has only its immediate
        // reply.
        assertEquals(2, kept.replies.size());
        assertEquals(1, cancelled.replies.size());
    }

    @Test
    public void missingImageReachesErrorCallbackAndOtherThreadsAreRefused() throws Exception {
        Caller caller = new Caller();
        get("/missing.png", caller, 0);
        awaitReplies(1);
        passBatchDelay();
        // The 404 reaches the caller as a VolleyError, after the immediate reply.
        assertTrue(caller.replies.get(1) instanceof VolleyError);

        final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
        // The exception is raised off the test thread, so it is caught there and handed back
        // through thrown for the assertion.
        Thread other = new Thread(() -> {
            try {
                get("/a.png", new Caller(), 0);
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        other.start();
        other.join();
        // get is allowed only on the main thread; a call from any other thread gets an
        // IllegalStateException.
        assertTrue(thrown.get() instanceof IllegalStateException);
    }
}
