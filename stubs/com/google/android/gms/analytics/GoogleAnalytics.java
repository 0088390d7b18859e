/*
 * Stand-in for Google Analytics (play-services-analytics-impl), which is not served here. It holds
 * only the members this project calls; trackers read their settings from the given XML resource.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Entry point that builds trackers.
 */
public final class GoogleAnalytics {

    /**
     * Name of the setting that holds the tracking id.
     */
    private static final String TRACKING_ID = "ga_trackingId";

    /**
     * Single instance.
     */
    @Nullable
    private static GoogleAnalytics sInstance;

    /**
     * Application context.
     */
    @NonNull
    private final Context mContext;

    /**
     * Constructor.
     *
     * @param context application context
     */
    private GoogleAnalytics(final @NonNull Context context) {
        mContext = context;
    }

    /**
     * Gets the single instance.
     *
     * @param context Context
     * @return GoogleAnalytics
     */
    public static synchronized @NonNull GoogleAnalytics getInstance(final @NonNull Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Builds a tracker from an XML resource of string settings.
     *
     * @param configResId XML resource id
     * @return Tracker
     */
    public @NonNull Tracker newTracker(final int configResId) {
        String trackingId = null;
        // Only the ga_trackingId string is read here, unlike the library, whose tracker XML can
        // also set values such as ga_sampleFrequency, ga_anonymizeIp and ga_autoActivityTracking;
        // this stub ignores those, and leaves the id null if the setting is absent.
        try (XmlResourceParser parser = mContext.getResources().getXml(configResId)) {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && TRACKING_ID.equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable analytics settings", e);
        }
        return new Tracker(trackingId);
    }
}
