/*
 * Static helpers that read the locale of a context's current resource configuration. They return
 * its country code, or its language code joined to the country with an underscore.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * 端末の設定から国と言語を取得する。
 */
public final class Localizer {

    /**
     * Constructor.
     */
    private Localizer() { }

    /**
     * 国コードを取得する(例: JP)。
     *
     * @param c Context
     * @return 国コード
     */
    public static @NonNull String getCountryCode(final @NonNull Context c) {
        return getLocale(c).getCountry();
    }

    /**
     * 国付きの言語コードを取得する(例: ja_JP)。国がなければ言語のみ。
     *
     * @param c Context
     * @return 国付きの言語コード
     */
    public static @NonNull String getLanguageCodeWithCountry(final @NonNull Context c) {
        Locale locale = getLocale(c);
        String country = locale.getCountry();
        // With language ja and country JP the result is ja_JP. A locale with no country, such as
        // plain en, returns just en.
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    /**
     * Contextの設定のロケールを取得する。
     *
     * @param c Context
     * @return Locale
     */
    @SuppressWarnings("deprecation")
    private static @NonNull Locale getLocale(final @NonNull Context c) {
        // Reads the single deprecated locale field of the configuration, which is why the
        // deprecation warning is suppressed.
        return c.getResources().getConfiguration().locale;
    }
}
