/*
 * Stand-in for Google Analytics' HitBuilders (play-services-analytics-impl is not served here):
 * the builders give the hit's fields as a map for Tracker.send.
 */
package com.google.android.gms.analytics;

import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builders of hits.
 */
public final class HitBuilders {

    /**
     * Constructor.
     */
    private HitBuilders() {
    }

    /**
     * Builds a screen view hit.
     */
    public static class ScreenViewBuilder {

        /**
         * Builds the hit's fields.
         *
         * @return the hit's fields
         */
        public @NonNull Map<String, String> build() {
            // The screen view builder holds only the hit type in this stub; the library's builders
            // also offer setters such as set and setCustomDimension, which are absent here.
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    /**
     * Builds an event hit.
     */
    public static class EventBuilder {

        /**
         * The hit's fields.
         */
        @NonNull
        private final Map<String, String> mHit = new LinkedHashMap<>();

        /**
         * Constructor.
         */
        public EventBuilder() {
            mHit.put("&t", "event");
        }

        /**
         * Sets the category.
         *
         * @param category category
         * @return this builder
         */
        public @NonNull EventBuilder setCategory(final @NonNull String category) {
            mHit.put("&ec", category);
            return this;
        }

        /**
         * Sets the action.
         *
         * @param action action
         * @return this builder
         */
        public @NonNull EventBuilder setAction(final @NonNull String action) {
            mHit.put("&ea", action);
            return this;
        }

        /**
         * Sets the label.
         *
         * @param label label
         * @return this builder
         */
        public @NonNull EventBuilder setLabel(final @NonNull String label) {
            mHit.put("&el", label);
            return this;
        }

        /**
         * Sets the value.
         *
         * @param value value
         * @return this builder
         */
        public @NonNull EventBuilder setValue(final long value) {
            mHit.put("&ev", Long.toString(value));
            return this;
        }

        /**
         * Builds the hit's fields.
         *
         * @return the hit's fields
         */
        public @NonNull Map<String, String> build() {
            return new LinkedHashMap<>(mHit);
        }
    }
}
