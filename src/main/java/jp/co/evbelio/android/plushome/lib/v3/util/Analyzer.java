/*
 * Sends Google Analytics screen-view and event hits, and offers daily variants that send at most
 * one hit per key per local calendar day. trackOfDaily asks isSavedTrack to compare the yyyyMMdd
 * string stored under an "analytics."-prefixed key with today's date. When the two differ or
 * nothing is stored, isSavedTrack stores today and returns true, and the hit is sent. Every send
 * gets its Tracker from getTracker, which reuses the Application's tracker only when that
 * Application is the Context passed; otherwise it builds a fresh tracker for that call.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.co.evbelio.android.plushome.lib.v3.Application;
import jp.co.evbelio.android.plushome.lib.v3.R;

/**
 * Google analyticsサポートクラス。
 */
public final class Analyzer {

    /**
     * TAG.
     */
    private static String TAG = Analyzer.class.getName();

    /**
     * 保存設定Prefixキー.
     */
    private static String PREFIX = "analytics.";

    /**
     * Constructor.
     */
    private Analyzer() { }

    /**
     * 画面のトラッキング。
     *
     * @param c Context
     * @param screenName 画面名
     */
    public static void track(final @NonNull Context c,
                             final @NonNull String screenName) {
        // Logs the calling class, method and line under TAG through the Log helper; the screen
        // name itself is not logged.
        Log.d(TAG);

        // Tracker取得
        Tracker tracker = getTracker(c);

        // Screen名の設定
        tracker.setScreenName(screenName);

        // イベント送信
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * イベントのトラッキング。
     *
     * @param c Context
     * @param category カテゴリ情報
     * @param action アクション情報
     * @param label ラベル情報
     */
    private static void track(final @NonNull Context c,
                              final @NonNull String category,
                              final @NonNull String action,
                              final @NonNull String label) {
        // This overload is private, so events reach Analytics only through the daily trackOfDaily
        // overload; each event carries a fixed value of 1.
        Log.d(TAG);

        // Tracker取得
        Tracker tracker = getTracker(c);

        // イベント送信
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(1)
                .build());
    }

    /**
     * Tracker取得。
     *
     * @param c Context
     * @return Tracker TrackerInstance
     */
    private static @NonNull Tracker getTracker(final @NonNull Context c) {
        Tracker tracker;
        // An Activity or Service context is not an Application instance, so the shared tracker is
        // reused only when the Application itself is passed, for example the object from
        // getApplicationContext.
        if (c instanceof Application) {
            tracker = ((Application) c).getTracker();
        } else {
            // 自前でTrackerを生成
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(c);
            // Uses the same configuration resource and advertising-ID setting as
            // Application.initializeTracker, but this branch creates a new tracker object on every
            // call.
            tracker = analytics.newTracker(R.xml.analytics);

            // 広告IDの収集を有効にする
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }

    /**
     * 画面のトラッキング（日に1回）。
     *
     * @param c Context
     * @param screenName 画面名
     */
    public static void trackOfDaily(final @NonNull Context c,
                                    final @NonNull String screenName) {
        Log.d(TAG);
        //時間チェック
        Boolean saved = isSavedTrack(c, screenName);

        // isSavedTrack has already stored today's date when it returns true, so a second call on
        // the same day gets false and sends nothing, whatever happens to this send.
        if (saved) {
            track(c, screenName);
        }
    }

    /**
     * イベントのトラッキング（日に1回）。
     *
     * @param c Context
     * @param category カテゴリ情報
     * @param action アクション情報
     * @param label ラベル情報
     */
    public static void trackOfDaily(final @NonNull Context c,
                                    final @NonNull String category,
                                    final @NonNull String action,
                                    final @NonNull String label) {
        Log.d(TAG);
        //時間チェック
        Boolean saved = isSavedTrack(c, category, action);

        // The key uses only category and action, so two calls on one day with the same category
        // and action but different labels send only the first label.
        if (saved) {
            track(c, category, action, label);
        }

    }

    /**
     * 保存設定情報の確認
     *
     * @param c Context
     * @param screenName スクリーン名
     * @return Boolean 追記の結果(変更があったらtrue)
     */
    private static @NonNull Boolean isSavedTrack(final @NonNull Context c,
                                                 final @NonNull String screenName) {
        // The key is PREFIX plus the screen name, so screen "home" gives "analytics.home"; null is
        // passed as the default value.
        String lastTrackDay = Pref.s(c, PREFIX.concat(screenName), null);
        // Locale.US keeps the digits ASCII, so the stored string and a freshly formatted one
        // compare equal.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Calendar.getInstance uses the device's default time zone, so the day rolls over at local
        // midnight and moves if the zone setting changes.
        String date = format.format(Calendar.getInstance().getTime());

        Boolean b;
        // A null lastTrackDay, or any stored value other than today's string, falls to the else
        // branch and counts as a new day.
        if (lastTrackDay != null && lastTrackDay.equals(date)) {
            b = false;
        } else {
            //当日の記録がなければ日付を保存し、trueで返す
            Pref.set(c, PREFIX.concat(screenName), date);
            b = true;
        }
        return b;
    }

    /**
     * 保存設定情報の確認
     *
     * @param c Context
     * @param category カテゴリ情報
     * @param action アクション情報
     * @return Boolean 追記の結果(変更があったらtrue)
     */
    private static @NonNull Boolean isSavedTrack(final @NonNull Context c,
                                                 final @NonNull String category,
                                                 final @NonNull String action) {
        // Builds a composite key: category "menu" and action "open" give prefName "menu.open" and
        // the stored key "analytics.menu.open".
        String prefName =  category + "." + action;
        String lastTrackDay = Pref.s(c, PREFIX.concat(prefName), null);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String date = format.format(Calendar.getInstance().getTime());

        Boolean b;
        // Same local-day comparison as the screen overload; a value equal to today's string means
        // this event was already sent today.
        if (lastTrackDay != null && lastTrackDay.equals(date)) {
            b = false;
        } else {
            //当日の記録がなければ日付を保存し、trueで返す
            Pref.set(c, PREFIX.concat(prefName), date);
            b = true;
        }
        return b;
    }
}
