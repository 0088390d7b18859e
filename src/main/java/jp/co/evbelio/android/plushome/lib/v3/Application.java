/*
 * Builds one Google Analytics tracker when the process starts, from the analytics XML
 * configuration with advertising-ID collection turned on, and hands it out through getTracker.
 * Analyzer reuses this tracker only when the Context it receives is this Application object
 * itself.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * アプリケーションクラス。
 */
public class Application extends android.app.Application {

    /**
     * GoogleAnalytics.
     */
    @Nullable
    private GoogleAnalytics mAnalytics;

    /**
     * Analyticsのトラッカー
     */
    @Nullable
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Google Analyticsのトラッカーの初期化
        initializeTracker();
    }

    /**
     * トラッカーの初期化。
     */
    private void initializeTracker() {
        // Google Analyticsにトラッカー設定を反映
        mAnalytics = GoogleAnalytics.getInstance(getApplicationContext());
        // R.xml.analytics holds the tracker configuration, and Analyzer.getTracker builds its
        // fallback tracker from the same resource, so both paths send with the same settings.
        mTracker = mAnalytics.newTracker(R.xml.analytics);

        // 広告IDの収集を有効にする
        mTracker.enableAdvertisingIdCollection(true);
    }

    /**
     * トラッカーを取得する。
     *
     * @return Tracker インスタンス
     */
    public @NonNull Tracker getTracker() {
        // If either field is still null, the tracker is built on demand, so the caller gets the
        // tracker from initializeTracker and not a null.
        if (mAnalytics == null || mTracker == null) {
            // Google Analyticsのトラッカーの初期化
            initializeTracker();
        }
        return mTracker;
    }

}
