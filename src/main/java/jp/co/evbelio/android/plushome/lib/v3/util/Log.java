package jp.co.evbelio.android.plushome.lib.v3.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * TAG付きログの呼び出しを簡略化する。
 */
public final class Log {

    /**
     * Constructor.
     */
    private Log() {
        // NOP
    }

    /**
     * Log/d
     *
     * @param tag TAG
     */
    public static void d(final @NonNull String tag) {
        android.util.Log.d(tag, getInformation());
    }

    /**
     * Log/d
     *
     * @param tag TAG
     * @param message メッセージ
     */
    public static void d(final @NonNull String tag, final @Nullable Object message) {
        android.util.Log.d(tag, getInformation() + message);
    }

    /**
     * Log/w
     *
     * @param tag TAG
     * @param message メッセージ
     */
    public static void w(final @NonNull String tag, final @Nullable Object message) {
        android.util.Log.w(tag, getInformation() + " " + message);
    }

    /**
     * Log/e
     *
     * @param tag TAG
     * @param message メッセージ
     */
    public static void e(final @NonNull String tag, final @Nullable Object message) {
        android.util.Log.e(tag, getInformation() + " " + message);
    }

    /**
     * Log/e
     *
     * @param tag TAG
     * @param t Throwable
     */
    public static void e(final @NonNull String tag, final @Nullable Throwable t) {
        android.util.Log.e(tag, getInformation() + " " + (t == null ? "null" : t.toString()));
    }

    /**
     * Log/e
     *
     * @param tag TAG
     * @param t Throwable
     * @param message メッセージ
     */
    public static void e(final @NonNull String tag, final @Nullable Throwable t,
                         final @Nullable String message) {
        android.util.Log.e(tag, getInformation() + " " + (t == null ? "null" : t.toString())
                + " " + message);
    }

    /**
     * Log/i
     *
     * @param tag TAG
     * @param message メッセージ
     */
    @SuppressWarnings("unused")
    public static void i(final @NonNull String tag, final @Nullable String message) {
        android.util.Log.i(tag, getInformation() + message);
    }

    /**
     * Debug/t
     *
     * @return 現在時刻（ナノ秒）
     */
    @SuppressWarnings("unused")
    public static long t() {
        return System.nanoTime();
    }

    /**
     * Debug/t
     *
     * @param tag TAG
     * @param label 直前のラベル
     * @param beginTime 開始時間
     * @return 現在時刻（ナノ秒）
     */
    @SuppressWarnings("unused")
    public static long t(final @NonNull String tag, final @Nullable String label, final long beginTime) {
        long endTime = System.nanoTime();

        // Nanoseconds are converted to milliseconds, so 2,500,000 ns logs as 2.5 ms.
        float time = (float) (endTime - beginTime) / 1000000;

        android.util.Log.d(tag, "time " + label + " "
                + time
                + " ms");

        // The time is read again after logging. Passing it into the next call keeps this log's own
        // cost out of the next interval.
        return System.nanoTime();
    }

    /**
     * 呼び出し元の情報を文字列で取得する。
     *
     * @return 呼び出し元の情報を表す文字列
     */
    private static @NonNull String getInformation() {
        // Index 5 reaches the caller of the public Log method only at this exact call depth.
        // Adding or removing a wrapper frame reports the wrong method.
        return getStack(5);
    }

    /**
     * スタック情報の取得
     *
     * @param traceNo Trackの階層
     * @return String Track情報
     */
    private static @NonNull String getStack(final int traceNo) {
        final StackTraceElement[] stacks;
        final String info;

        stacks = Thread.currentThread().getStackTrace();
        if (stacks == null) {
            info = "";
        } else if (stacks.length <= traceNo) {
            info = "";
        } else {
            final StackTraceElement element = stacks[traceNo];
            if (element == null) {
                info = "";
            } else {
                String className = element.getClassName();
                // Only the simple class name is kept, so a.b.Foo$Bar becomes Foo$Bar. A trailing N
                // marks a native frame.
                final int index = className.lastIndexOf(".");
                if (index != -1) {
                    className = className.substring(index + 1);
                }
                info = className
                        + "." + element.getMethodName()
                        + "[" + element.getLineNumber() + "]"
                        + (element.isNativeMethod() ? "N" : "");
            }
        }

        return info;
    }
}
