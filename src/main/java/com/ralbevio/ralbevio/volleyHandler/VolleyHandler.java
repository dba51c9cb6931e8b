/*
 * Keeps one shared Volley request queue and image loader, built by initialize and reached through
 * static getters that throw until initialize has run. Requests added through addToRequestQueue get
 * a tag, a fixed retry policy and no response caching, and cancelPendingRequests uses that tag to
 * cancel them as a group.
 */
package com.ralbevio.ralbevio.volleyHandler;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyHandler {

    /**
     * Null until the first initialize call, and every static getter throws while it is null.
     */
    private static VolleyHandler volleyHandlerSingleton = null;
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    LruBitmapCache lruBitmapCache = null;

    public void clearImageCache() {

        if (lruBitmapCache != null)
            lruBitmapCache.evictAll();
    }

    private VolleyHandler(Context context) {
        //creating a volley request queue
        mRequestQueue = Volley.newRequestQueue(context);
        // The image loader keeps its bitmaps in this cache, so clearImageCache empties what the
        // loader holds in memory.
        lruBitmapCache = new LruBitmapCache(3024);
        mImageLoader = new ImageLoader(mRequestQueue, lruBitmapCache);
    }

    public static VolleyHandler initialize(Context context) {
        if (volleyHandlerSingleton == null) {
            volleyHandlerSingleton = new VolleyHandler(context);
        }
        return volleyHandlerSingleton;
    }

    public static VolleyHandler getVolleyHandler() throws Exception {
        if (volleyHandlerSingleton == null) {
            throw new Exception("Volley Handler not Initialized");
        }
        return volleyHandlerSingleton;
    }


    //Get ImageLoader
    public static ImageLoader getImageLoader() throws Exception {
        return getVolleyHandler().mImageLoader;
    }

    //Get RequestQueue
    public static RequestQueue getRequestQueue() throws Exception {
        return getVolleyHandler().mRequestQueue;
    }

    public static <T> void addToRequestQueue(Request<T> req, String tag) throws Exception {
        //reject an empty tag
        if (TextUtils.isEmpty(tag)) {
            throw new Exception("TAG CANNOT BE NULL");
        }
        // cancelPendingRequests finds requests only by this tag.
        req.setTag(tag);
        req.setRetryPolicy(getRequestPolicy());
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    public static void cancelPendingRequests(String tag) throws Exception {
        getRequestQueue().cancelAll(tag);
    }

    public static DefaultRetryPolicy getRequestPolicy() {
        // Each attempt waits 30000 ms, and one retry is allowed, with the timeout raised by the
        // default backoff multiplier.
        return new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}
