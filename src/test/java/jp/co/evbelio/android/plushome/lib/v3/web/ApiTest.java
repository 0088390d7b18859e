/*
 * Robolectric tests of Api against a local MockWebServer. They cover query building, JSON, Gson
 * and XML parsing, the failure paths, JSON posts, URL and query helpers, the connectivity check
 * and the disk cache size. Callbacks report into a blocking queue, tagged with whether they ran on
 * the main looper. await alternates idling the main looper with polling that queue. So each test
 * checks both the result and the thread it was delivered on.
 */
package jp.co.evbelio.android.plushome.lib.v3.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.xmlpull.v1.XmlPullParser;

/**
 * Api against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * One MiB.
     */
    private static final long MIB = 1024 * 1024;

    /**
     * The local server.
     */
    @Rule
    public final MockWebServer mServer = new MockWebServer();

    /**
     * The Application.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * What the callbacks got, with the thread they ran on.
     */
    private final BlockingQueue<String> mResults = new LinkedBlockingQueue<>();

    @Test
    public void getBuildsTheQueryAndHandsJsonToTheUiThread() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"name\":\"pink\"}"));
        // A LinkedHashMap keeps insertion order, so q comes before ids in the query string.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("q", "a b");
        params.put("ids", Arrays.asList(1, 2));

        Api.getInstance(mApp).get(url("/themes?v=1"), params, jsonObjectCallback("name"));

        // The params are added after the existing v=1 with an ampersand. The space is form-encoded
        // as a plus sign, and each list item repeats the key with [] appended.
        assertEquals("/themes?v=1&q=a+b&ids[]=1&ids[]=2", mServer.takeRequest().getPath());
        // The one-argument JsonCallback delivers its result on the UI thread.
        assertEquals("ui pink", await());
    }

    @Test
    public void gsonTypesAndXmlAreParsed() throws Exception {
        mServer.enqueue(new MockResponse().setBody("[{\"id\":3}]"));
        mServer.enqueue(new MockResponse().setBody("<theme id=\"7\"/>"));
        Api api = Api.getInstance(mApp);

        // Passing false as the second constructor argument gives a callback that runs off the UI
        // thread, as the bg prefix below shows.
        api.get(url("/list"), null, new Api.JsonCallback<List<Map<String, Integer>>>(
                new TypeToken<List<Map<String, Integer>>>() { }, false) {
            @Override
            protected void onCompleted(final @NonNull List<Map<String, Integer>> result) {
                report(result.get(0).get("id"));
            }

            @Override
            protected void onFailed(final @NonNull Request request, final @NonNull IOException error) {
                report(error);
            }
        });
        assertEquals("bg 3", await());

        api.get(url("/xml"), null, new Api.XmlCallback() {
            @Override
            protected void onCompleted(final @NonNull XmlPullParser parser) {
                try {
                    // nextTag moves the parser from the document start to the root element so its
                    // attribute can be read.
                    parser.nextTag();
                    report(parser.getAttributeValue(null, "id"));
                } catch (Exception e) {
                    report(e);
                }
            }

            @Override
            protected void onFailed(final @NonNull Request request, final @NonNull IOException error) {
                report(error);
            }
        });
        // XmlCallback results are delivered on the UI thread.
        assertEquals("ui 7", await());
    }

    @Test
    public void errorAnswersAndBadBodiesReachOnFailed() throws Exception {
        mServer.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        mServer.enqueue(new MockResponse().setBody("{broken"));
        mServer.enqueue(new MockResponse().setBody("not json"));
        Api api = Api.getInstance(mApp);

        api.get(url("/error"), null, jsonObjectCallback("name"));
        // A 500 status reaches onFailed with an IOException that has no cause, even though the
        // body is valid JSON.
        assertEquals("ui failed null", await());
        api.get(url("/broken"), null, jsonObjectCallback("name"));
        // A malformed body reaches onFailed with a JSONException as the cause.
        assertEquals("ui failed JSONException", await());
        // The error answer's body was closed, so its connection went back to the pool.
        mServer.takeRequest();
        // The first takeRequest consumes /error. The sequence number counts requests on one
        // connection, so 1 here means /broken reused that connection.
        assertEquals(1, mServer.takeRequest().getSequenceNumber());
        api.get(url("/gson"), null, new Api.JsonCallback<Map<String, String>>(
                new TypeToken<Map<String, String>>() { }, false) {
            @Override
            protected void onCompleted(final @NonNull Map<String, String> result) {
                report(result);
            }

            @Override
            protected void onFailed(final @NonNull Request request, final @NonNull IOException error) {
                report("failed " + error.getCause().getClass().getSimpleName());
            }
        });
        // A body Gson cannot parse reaches the background callback with JsonSyntaxException as the
        // cause.
        assertEquals("bg failed JsonSyntaxException", await());
    }

    @Test
    public void postSendsTheJsonAsBody() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"name\":\"saved\"}"));

        Api.getInstance(mApp).post(url("/save"), new JSONObject().put("theme", "pink"),
                jsonObjectCallback("name"));

        RecordedRequest request = mServer.takeRequest();
        assertEquals("POST", request.getMethod());
        // The post is sent with a JSON content type, and the body is the object's compact string
        // form.
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("{\"theme\":\"pink\"}", request.getBody().readUtf8());
        assertEquals("ui saved", await());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void urlHelpersAndDefaultQuery() {
        // The third argument chooses https when true and http when false.
        assertEquals("https://example.jp/api", Api.createUrl("example.jp", "/api", true));
        assertEquals("http://example.jp/api", Api.createUrl("example.jp", "/api", false));
        // encode is form encoding (space to plus, & and = percent-escaped), and decode reverses
        // it. A null input encodes to the empty string.
        assertEquals("a+b%26c%3D", Api.encode("a b&c="));
        assertEquals("a b&c=", Api.decode("a+b%26c%3D"));
        assertEquals("", Api.encode(null));

        // Under the ja-rJP qualifier, the default query has country JP and language ja_JP, the
        // size passed in and the two version codes.
        Map<String, Object> query = Api.createDefaultQuery(mApp, "xl");
        assertEquals("JP", query.get("country"));
        assertEquals("ja_JP", query.get("language"));
        assertEquals("xl", query.get("size"));
        assertEquals(35, query.get("androidVersionCode"));
        assertEquals(2020, query.get("appVersionCode"));

        RuntimeEnvironment.setQualifiers("en");
        // A locale with no country gives the language alone.
        assertEquals("en", Api.createDefaultQuery(mApp, "xl").get("language"));
    }

    @Test
    public void isOnlineFollowsTheActiveNetwork() {
        // With Robolectric's default active network, the app counts as online.
        assertTrue(Api.isOnline(mApp));

        ConnectivityManager connectivity = mApp.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        // An active network that is disconnected counts as offline.
        assertFalse(Api.isOnline(mApp));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // No active network at all also counts as offline.
        assertFalse(Api.isOnline(mApp));
    }

    @Test
    public void diskCacheLivesUnderTheCacheDirWithinItsBounds() {
        Cache cache = Api.getInstance(mApp).getClient().getCache();
        assertEquals("okHttpDiskCache", cache.getDirectory().getName());
        // The client's cache sits in a directory named okHttpDiskCache, and its size stays within
        // 5 to 50 MiB.
        assertTrue(cache.getMaxSize() >= 5 * MIB && cache.getMaxSize() <= 50 * MIB);

        // A fiftieth of the filesystem, held between 5 and 50 MiB.
        File dir = new File(mApp.getCacheDir(), "sized");
        ShadowStatFs.registerStats(dir, 100_000, 0, 0);
        // 100,000 blocks times BLOCK_SIZE, divided by 50, falls within the bounds and is returned
        // unchanged.
        assertEquals(100_000L * ShadowStatFs.BLOCK_SIZE / 50, Api.calculateDiskCacheSize(dir));
        ShadowStatFs.registerStats(dir, 10_000_000, 0, 0);
        // 10,000,000 blocks give a fiftieth above 50 MiB, so the size is capped at 50 MiB.
        assertEquals(50 * MIB, Api.calculateDiskCacheSize(dir));
        ShadowStatFs.registerStats(dir, 1_000, 0, 0);
        // 1,000 blocks give a fiftieth below 5 MiB, so the size is raised to 5 MiB.
        assertEquals(5 * MIB, Api.calculateDiskCacheSize(dir));
    }

    /**
     * A callback for JSON objects that reports one field, or the failure's cause.
     *
     * @param field the reported field
     * @return the callback
     */
    private Api.JsonCallback<JSONObject> jsonObjectCallback(final String field) {
        // The anonymous TypeToken subclass captures JSONObject as the target type. The
        // one-argument constructor delivers on the UI thread.
        return new Api.JsonCallback<JSONObject>(new TypeToken<JSONObject>() { }) {
            @Override
            protected void onCompleted(final @NonNull JSONObject result) {
                report(result.optString(field));
            }

            @Override
            protected void onFailed(final @NonNull Request request, final @NonNull IOException error) {
                // Reports the simple name of the cause, or null when the IOException has none, as
                // for an error status.
                report("failed " + (error.getCause() == null ? null : error.getCause().getClass().getSimpleName()));
            }
        };
    }

    /**
     * Records what a callback got, and whether it ran on the UI thread.
     *
     * @param result what it got
     */
    private void report(final Object result) {
        // The ui or bg prefix records whether the callback ran on the main looper's thread.
        mResults.add((Looper.myLooper() == Looper.getMainLooper() ? "ui " : "bg ") + result);
    }

    /**
     * Waits for the next callback, letting the UI thread run.
     *
     * @return what it got
     * @throws InterruptedException when interrupted
     */
    private String await() throws InterruptedException {
        // UI-thread callbacks run only when the main looper is idled, so each round idles it and
        // then polls for 10 ms. The test fails after 1000 empty rounds, about ten seconds.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String result = mResults.poll(10, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no callback");
    }

    /**
     * The local server's URL for a path.
     *
     * @param path path
     * @return URL
     */
    private String url(final String path) {
        // The server picks its own port, so URLs are taken from it.
        return mServer.url(path).toString();
    }
}
