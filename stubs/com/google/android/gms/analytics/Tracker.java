/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics-impl is not served here). There
 * is no analytics server, so each hit is written to the Android log instead of being sent.
 */
package com.google.android.gms.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends hits for one tracking id.
 */
public class Tracker {

    /**
     * Log tag of the sent hits.
     */
    public static final String TAG = "GAv4";

    /**
     * Tracking id.
     */
    @Nullable
    private final String mTrackingId;

    /**
     * Current screen name.
     */
    @Nullable
    private String mScreenName;

    /**
     * Whether the advertising id is collected.
     */
    private boolean mAdvertisingIdCollection;

    /**
     * Constructor.
     *
     * @param trackingId tracking id
     */
    Tracker(final @Nullable String trackingId) {
        mTrackingId = trackingId;
    }

    /**
     * Turns the advertising id collection on or off.
     *
     * @param enabled true to collect
     */
    public void enableAdvertisingIdCollection(final boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    /**
     * Sets the screen name of the following hits.
     *
     * @param screenName screen name
     */
    public void setScreenName(final @Nullable String screenName) {
        mScreenName = screenName;
    }

    /**
     * Sends a hit built by HitBuilders.
     *
     * @param params the hit's fields
     */
    public void send(final @NonNull Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        // The id is null when the XML had no ga_trackingId; the put still adds the key, so the log
        // shows &tid=null.
        hit.put("&tid", mTrackingId);
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        if (mAdvertisingIdCollection) {
            hit.put("&ate", "1");
        }
        hit.putAll(params);
        // Nothing leaves the device in this stub: the library's send queues the hit for dispatch
        // to Google Analytics, whereas here the merged fields are only written to the log under
        // the GAv4 tag.
        Log.i(TAG, "hit " + hit);
    }
}
