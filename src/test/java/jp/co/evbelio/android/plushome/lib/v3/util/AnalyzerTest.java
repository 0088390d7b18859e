/*
 * Robolectric tests of the Application's analytics Tracker and of Analyzer's screen and event
 * hits. Each test reads the hits back as the messages logged under Tracker.TAG. The once-a-day
 * variants are also checked against the dates they store through Pref.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.evbelio.android.plushome.lib.v3.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The Application's tracker and Analyzer's hits.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyzerTest {

    /**
     * The Application that the manifest names.
     */
    private final Application mApp = (Application) RuntimeEnvironment.getApplication();

    @Test
    public void applicationHandsOutOneTrackerBuiltFromTheSettings() {
        Tracker tracker = mApp.getTracker();
        // The same instance comes back on each call, so the Application builds its tracker once
        // and keeps it.
        assertSame(tracker, mApp.getTracker());

        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The hit carries the tracking id from the app's tracker settings.
        assertTrue(hits().get(0).contains("&tid=UA-00000000-0"));
    }

    @Test
    public void trackSendsOneScreenViewFromAnyContext() {
        Analyzer.track(mApp, "Top");
        // A wrapped context must still produce a hit with the same tracking id as the Application
        // itself.
        Analyzer.track(new ContextWrapper(mApp), "Settings");

        List<String> hits = hits();
        assertEquals(2, hits.size());
        assertTrue(hits.get(0).contains("&cd=Top") && hits.get(0).contains("&t=screenview"));
        assertTrue(hits.get(1).contains("&tid=UA-00000000-0") && hits.get(1).contains("&cd=Settings"));
    }

    @Test
    public void trackOfDailySendsOncePerKeyAndDay() {
        // Today's date in the yyyyMMdd form that trackOfDaily stores for each key.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

        Analyzer.trackOfDaily(mApp, "Top");
        // A second call for the same key on the same day sends nothing.
        Analyzer.trackOfDaily(mApp, "Top");
        Analyzer.trackOfDaily(mApp, "cat", "act", "first");
        // The daily key is built from category and action only, so a different label on the same
        // day is still held back. Only the first label appears in the hits.
        Analyzer.trackOfDaily(mApp, "cat", "act", "second");

        List<String> hits = hits();
        assertEquals(2, hits.size());
        assertTrue(hits.get(1).contains("&ec=cat, &ea=act, &el=first, &ev=1"));
        // The stored keys are analytics. followed by the screen name, or by the category and
        // action joined with a dot.
        assertEquals(today, Pref.s(mApp, "analytics.Top", null));
        assertEquals(today, Pref.s(mApp, "analytics.cat.act", null));

        // A day stored earlier lets the next hit through.
        Pref.set(mApp, "analytics.Top", "20000101");
        Analyzer.trackOfDaily(mApp, "Top");
        assertEquals(3, hits().size());
    }

    /**
     * The hits written to the log.
     *
     * @return the hits' messages
     */
    private static List<String> hits() {
        // ShadowLog is reset between tests, so this holds only this test's hits in send order.
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG)) {
            hits.add(item.msg);
        }
        return hits;
    }
}
