/*
 * Loads bitmaps over a Volley RequestQueue and passes them to ImageListener callbacks, merging
 * concurrent requests that share a cache key. get builds the key from URL, size and scale type and
 * asks the ImageCache for a bitmap. Failing that, it attaches a new ImageContainer either to an
 * existing BatchedImageRequest or to a newly queued ImageRequest. Volley's response or error
 * callback moves the batch from mInFlightRequests to mBatchedResponses, and a delayed main-looper
 * Runnable delivers every parked batch in one pass. Both maps are plain HashMaps used on the main
 * thread, which get, isCached and cancelRequest enforce.
 */
package com.dorrevik.a.a.b;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ImageLoader {

    private final RequestQueue mRequestQueue;
    /**
     * Wait in milliseconds between the first finished response and delivery; responses finishing
     * within this window, such as two arriving 30 ms apart under the default 100, reach their
     * listeners in the same pass.
     */
    private int mBatchResponseDelayMs = 100;
    private final ImageCache mImageCache;
    /**
     * Requests still waiting on the network, keyed by cache key; a key leaves this map as soon as
     * its response or error arrives, or when its last container is cancelled.
     */
    private final HashMap<String, BatchedImageRequest> mInFlightRequests = new HashMap<String, BatchedImageRequest>();
    /**
     * Finished requests awaiting delivery by mRunnable; get still attaches new containers here, so
     * late callers receive the same result in the coming pass.
     */
    private final HashMap<String, BatchedImageRequest> mBatchedResponses = new HashMap<String, BatchedImageRequest>();
    /**
     * Bound to the main looper so the delivery Runnable runs on the same thread as get and
     * cancelRequest.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a delivery pass is scheduled; batchResponse checks it so that at most
     * one pass is pending at a time.
     */
    private Runnable mRunnable;

    public interface ImageListener extends Response.ErrorListener {

        /**
         * isImmediate is true for the synchronous call made inside get and false when called from
         * the batched delivery pass.
         */
        void onResponse(ImageContainer imageContainer, boolean isImmediate);
    }

    public interface ImageCache {
        void clear();

        Bitmap getBitmap();
    }

    /**
     * Handle returned by get; containers created on the network path carry the cache key and
     * listener, while cache-hit containers carry neither.
     */
    public final class ImageContainer {

        private Bitmap mBitmap;
        private final String mCacheKey;
        private final ImageListener mListener;
        private final String mRequestUrl;

        public ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey, ImageListener imageListener) {
            mBitmap = bitmap;
            mRequestUrl = requestUrl;
            mCacheKey = cacheKey;
            mListener = imageListener;
        }

        /**
         * Detaches this container from its batch; a container without a listener (a cache hit) has
         * nothing to detach. If it was the last container of an in-flight request, removeContainer
         * cancels the Volley request and the key is dropped so a later get starts afresh. A batch
         * already parked for delivery is dropped once empty, so the pass skips it.
         */
        public final void cancelRequest() {
            throwIfNotOnMainThread();
            if (mListener == null) {
                return;
            }
            BatchedImageRequest batchedImageRequest = mInFlightRequests.get(mCacheKey);
            if (batchedImageRequest != null) {
                if (batchedImageRequest.removeContainer(this)) {
                    mInFlightRequests.remove(mCacheKey);
                }
                return;
            }
            BatchedImageRequest batchedResponse = mBatchedResponses.get(mCacheKey);
            if (batchedResponse != null) {
                batchedResponse.removeContainer(this);
                if (batchedResponse.mContainers.size() == 0) {
                    mBatchedResponses.remove(mCacheKey);
                }
            }
        }

        public final Bitmap getBitmap() {
            return mBitmap;
        }

        public final String getRequestUrl() {
            return mRequestUrl;
        }
    }

    /**
     * Shared state for one cache key: the single Volley request, every container waiting on it,
     * and the bitmap or error once it arrives.
     */
    private static final class BatchedImageRequest {
        private final List<ImageContainer> mContainers = new ArrayList<ImageContainer>();
        private VolleyError mError;
        private final Request<?> mRequest;
        private Bitmap mResponseBitmap;

        public BatchedImageRequest(Request<?> request, ImageContainer imageContainer) {
            mRequest = request;
            mContainers.add(imageContainer);
        }

        public final void setError(VolleyError error) {
            mError = error;
        }

        public final VolleyError getError() {
            return mError;
        }

        public final void addContainer(ImageContainer imageContainer) {
            mContainers.add(imageContainer);
        }

        /**
         * Returns true, after cancelling the underlying request, only when the removed container
         * was the last one; callers use that to drop the map entry.
         */
        public final boolean removeContainer(ImageContainer imageContainer) {
            mContainers.remove(imageContainer);
            if (mContainers.size() == 0) {
                mRequest.cancel();
                return true;
            }
            return false;
        }
    }

    private ImageLoader(RequestQueue requestQueue, ImageCache imageCache) {
        mRequestQueue = requestQueue;
        mImageCache = imageCache;
    }

    /**
     * Shows the bitmap when present, otherwise the default resource; a resource id of 0 leaves the
     * view unchanged, both for the default and for the error image.
     */
    private static ImageListener createImageListener(final ImageView imageView,
            final int defaultImageResId,
            final int errorImageResId) {
        return new ImageListener() {

            @Override
            public final void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    imageView.setImageResource(errorImageResId);
                }
            }

            @Override
            public final void onResponse(ImageContainer imageContainer, boolean isImmediate) {
                if (imageContainer.getBitmap() != null) {
                    imageView.setImageBitmap(imageContainer.getBitmap());
                } else if (defaultImageResId != 0) {
                    imageView.setImageResource(defaultImageResId);
                }
            }
        };
    }

    private boolean isCached(String requestUrl, int width, int height) {
        return isCached(requestUrl, width, height, ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Must be called on the main thread; returns true when mImageCache.getBitmap yields a bitmap.
     */
    private boolean isCached(String requestUrl, int width, int height, ImageView.ScaleType scaleType) {
        throwIfNotOnMainThread();
        getCacheKey(requestUrl, width, height, scaleType);
        return mImageCache.getBitmap() != null;
    }

    /**
     * Width and height of 0 mean Volley's ImageRequest applies no limit to the decoded size.
     */
    private ImageContainer get(String requestUrl, ImageListener imageListener) {
        return get(requestUrl, imageListener, 0, 0, ImageView.ScaleType.CENTER_INSIDE);
    }

    private ImageContainer getDefault(String requestUrl, ImageListener imageListener) {
        return get(requestUrl, imageListener, 0, 0, ImageView.ScaleType.CENTER_INSIDE);
    }

    public final ImageContainer get(
            String requestUrl,
            ImageListener imageListener,
            int width,
            int height,
            ImageView.ScaleType scaleType) {
        // Throws IllegalStateException off the main thread, since the maps below are
        // unsynchronized.
        throwIfNotOnMainThread();
        String cacheKey = getCacheKey(requestUrl, width, height, scaleType);
        Bitmap bitmap = mImageCache.getBitmap();
        // On a cache hit the listener is called at once and no request or batch entry is created.
        if (bitmap != null) {
            ImageContainer imageContainer = new ImageContainer(bitmap, requestUrl, null, null);
            imageListener.onResponse(imageContainer, true);
            return imageContainer;
        }
        ImageContainer imageContainer = new ImageContainer(null, requestUrl, cacheKey, imageListener);
        // Immediate call with a null bitmap so the caller can show a placeholder before any
        // network result.
        imageListener.onResponse(imageContainer, true);
        BatchedImageRequest batchedImageRequest = mInFlightRequests
                .get(cacheKey);
        // A parked batch still counts, so a caller arriving after the response but before delivery
        // gets the same bitmap in the pending pass without another download.
        if (batchedImageRequest == null) {
            batchedImageRequest = mBatchedResponses.get(cacheKey);
        }
        if (batchedImageRequest != null) {
            batchedImageRequest.addContainer(imageContainer);
            return imageContainer;
        }
        Request<Bitmap> newRequest = makeRequest(requestUrl, width, height, scaleType, cacheKey);
        mRequestQueue.add(newRequest);
        mInFlightRequests.put(cacheKey, new BatchedImageRequest(newRequest, imageContainer));
        return imageContainer;
    }

    /**
     * The Volley callbacks route back by cacheKey, so a result reaches whichever containers are
     * batched under that key when it arrives; RGB_565 stores 2 bytes per pixel.
     */
    private Request<Bitmap> makeRequest(
            String requestUrl,
            int width,
            int height,
            ImageView.ScaleType scaleType,
            final String cacheKey) {
        return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public final void onResponse(Bitmap response) {
                onGetImageResponse(cacheKey, response);
            }
        }, width, height, scaleType, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        onGetImageError(cacheKey, error);
                    }
                });
    }

    /**
     * Volley delivers its callbacks on the main thread by default, so keeping callers there
     * serializes all map access on one thread.
     */
    private static void throwIfNotOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be invoked from the main thread.");
        }
    }

    private void setBatchDelay(int delayMs) {
        mBatchResponseDelayMs = delayMs;
    }

    /**
     * Removing from in-flight before batching makes a later get for this key join the parked
     * batch; a null here (the key was cancelled) drops the result.
     */
    protected final void onGetImageResponse(String cacheKey, Bitmap bitmap) {
        BatchedImageRequest batchedImageRequest = mInFlightRequests.remove(cacheKey);
        if (batchedImageRequest != null) {
            batchedImageRequest.mResponseBitmap = bitmap;
            batchResponse(cacheKey, batchedImageRequest);
        }
    }

    protected final void onGetImageError(String cacheKey, VolleyError error) {
        BatchedImageRequest batchedImageRequest = mInFlightRequests.remove(cacheKey);
        if (batchedImageRequest != null) {
            batchedImageRequest.setError(error);
            batchResponse(cacheKey, batchedImageRequest);
        }
    }

    /**
     * Parks the batch and schedules one delivery pass if none is pending; batches arriving within
     * the delay join that same pass.
     */
    private void batchResponse(String cacheKey, BatchedImageRequest batchedImageRequest) {
        mBatchedResponses.put(cacheKey, batchedImageRequest);
        if (mRunnable == null) {
            mRunnable = new Runnable() {

                @Override
                public final void run() {
                    for (BatchedImageRequest batchedImageRequest : mBatchedResponses.values()) {
                        for (ImageContainer imageContainer : batchedImageRequest.mContainers) {
                            if (imageContainer.mListener != null) {
                                if (batchedImageRequest.getError() == null) {
                                    // The bitmap is stored on each container before the callback
                                    // so getBitmap inside onResponse returns it.
                                    imageContainer.mBitmap = batchedImageRequest.mResponseBitmap;
                                    imageContainer.mListener.onResponse(imageContainer, false);
                                } else {
                                    imageContainer.mListener
                                            .onErrorResponse(batchedImageRequest.getError());
                                }
                            }
                        }
                    }
                    // Clearing and nulling after the loop lets the next finished response schedule
                    // a fresh pass.
                    mBatchedResponses.clear();
                    mRunnable = null;
                }
            };
            mHandler.postDelayed(mRunnable, mBatchResponseDelayMs);
        }
    }

    /**
     * Example: URL "a.png" with width 0, height 0 and CENTER_INSIDE (ordinal 7) gives
     * "#W0#H0#S7a.png"; the +12 only sizes the builder's initial capacity, which grows as needed.
     */
    private static String getCacheKey(
            String requestUrl,
            int width,
            int height,
            ImageView.ScaleType scaleType) {
        StringBuilder stringBuilder = new StringBuilder(requestUrl.length() + 12);
        stringBuilder.append("#W").append(width).append("#H").append(height).append("#S")
                .append(scaleType.ordinal()).append(requestUrl);
        return stringBuilder.toString();
    }
}
