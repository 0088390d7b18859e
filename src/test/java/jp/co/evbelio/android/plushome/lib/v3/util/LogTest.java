/*
 * Robolectric tests of Log, read back through ShadowLog. Each message is prefixed with the calling
 * class, method and line, and the timing helper reports elapsed milliseconds.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Log's caller information and timing.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void messagesFollowTheCallersClassMethodAndLine() {
        Log.d("T", "debug");
        Log.w("T", "warn");
        Log.e("T", new IOException("gone"), "error");
        Log.i("T", "info");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(android.util.Log.DEBUG, logs.get(0).type);
        // The prefix is class.method[line], where the line may be negative, then an optional N,
        // then the message. A debug message follows directly, with no space.
        assertTrue(logs.get(0).msg, logs.get(0).msg.matches("[\\w$]+\\.[\\w$]+\\[-?\\d+\\]N?debug"));
        // A warning puts a space between the prefix and the message.
        assertTrue(logs.get(1).msg.matches("[\\w$]+\\.[\\w$]+\\[-?\\d+\\]N? warn"));
        // An error with a throwable ends with the throwable's toString, a space, and the message.
        assertTrue(logs.get(2).msg.endsWith(" java.io.IOException: gone error"));
        assertEquals(android.util.Log.INFO, logs.get(3).type);
    }

    @Test
    public void timeLogsElapsedMilliseconds() {
        // Subtracting 2,500,000 from Log.t() moves the start back by 2.5 ms, so Log.t() counts
        // nanoseconds and the logged figure must be at least 2.5.
        Log.t("T", "load", Log.t() - 2_500_000L);

        String message = ShadowLog.getLogsForTag("T").get(0).msg;
        // The figure may print in exponent form, such as 1.0E7, as a float's toString does for
        // large values.
        assertTrue(message, message.matches("time load \\d+\\.\\d+(E\\d+)? ms"));
        assertTrue(Float.parseFloat(message.split(" ")[2]) >= 2.5f);
    }
}
