/*
 * Static helpers that read and write string values in the app's default SharedPreferences. A read
 * returns the given default when nothing is stored under the key.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * アプリのデフォルトSharedPreferencesへの保存と読み込み。
 */
public final class Pref {

    /**
     * Constructor.
     */
    private Pref() { }

    /**
     * 文字列を読み込む。
     *
     * @param c Context
     * @param key キー
     * @param defaultValue 未保存時の値
     * @return 保存された文字列
     */
    public static @Nullable String s(final @NonNull Context c,
                                     final @NonNull String key,
                                     final @Nullable String defaultValue) {
        // The default is returned only when the key is absent; a stored value always wins.
        return PreferenceManager.getDefaultSharedPreferences(c).getString(key, defaultValue);
    }

    /**
     * 文字列を保存する。
     *
     * @param c Context
     * @param key キー
     * @param value 値
     */
    public static void set(final @NonNull Context c,
                           final @NonNull String key,
                           final @Nullable String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following s call sees the new value. Write failures are not reported, and putting null
        // removes the key.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString(key, value).apply();
    }
}
