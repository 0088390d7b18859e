/*
 * Sends asynchronous HTTP GET and POST requests through one OkHttp client, plus static helpers for
 * building URLs, encoding text and checking connectivity. getInstance creates the single Api on
 * first call, giving it 15/20/20-second connect/read/write timeouts and a disk cache. get appends
 * URL-encoded query parameters to the URL before enqueuing, and post sends a JSONObject as a UTF-8
 * JSON body. Every response passes through Callback, which reads the body on OkHttp's worker
 * thread and by default hands the result to the main thread. XmlCallback and JsonCallback turn
 * that text into a parser or a typed object before the subclass sees it.
 */
package jp.co.evbelio.android.plushome.lib.v3.web;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.evbelio.android.plushome.lib.v3.util.Localizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * iaApiライブラリ.
 */
public final class Api {

    /**
     * 接続時のタイムアウト(S).
     */
    private static final int CONNECTION_TIMEOUT = 15;

    /**
     * 読み込み時のタイムアウト(S).
     */
    private static final int READ_TIMEOUT = 20;

    /**
     * 書き込み時のタイムアウト(S).
     */
    private static final int WRITE_TIMEOUT = 20;

    /**
     * HTTPプロトコル.
     */
    private static final String HTTP_PROTOCOL = "http://";

    /**
     * HTTPSプロトコル.
     */
    private static final String HTTPS_PROTOCOL = "https://";

    /**
     * 共通のクエリパラメータ: 国.
     */
    private static final String QUERY_COUNTRY = "country";

    /**
     * 共通のクエリパラメータ: 言語(国付き).
     */
    private static final String QUERY_LANGUAGE = "language";

    /**
     * 共通のクエリパラメータ: 画像サイズ.
     */
    private static final String QUERY_SIZE = "size";

    /**
     * 共通のクエリパラメータ: アプリバージョン.
     */
    private static final String QUERY_APP_VERSION_CODE = "appVersionCode";

    /**
     * 共通のクエリパラメータ: Androidバージョン.
     */
    private static final String QUERY_ANDROID_VERSION_CODE = "androidVersionCode";

    /**
     * メディアタイプ指定.
     */
    private static final MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * キャッシュの保存先ディレクトリ名.
     */
    private static final String DISK_CACHE_NAME = "okHttpDiskCache";

    /**
     * ディスクキャッシュの最小サイズ.
     */
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;

    /**
     * ディスクキャッシュの最大サイズ.
     */
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;
    /**
     * シングルトンインスタンス.
     */
    @Nullable
    private static Api sInstance;

    /**
     * シングルトンインスタンスを取得する。
     *
     * @param context コンテキスト
     * @return シングルトンインスタンス
     */
    @NonNull
    public static Api getInstance(@NonNull Context context) {
        // Lazy creation with no locking; the Context passed on the first call decides the cache
        // directory, and the Context given on later calls is ignored.
        if (sInstance == null) {
            sInstance = new Api(context);
        }
        return sInstance;
    }

    /**
     * クライアント.
     */
    @NonNull
    private final OkHttpClient mClient;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    private Api(@NonNull Context context) {
        // The client is built once and shared by every request, so the timeouts and cache set here
        // apply to all calls made through get and post.
        mClient = new OkHttpClient();
        mClient.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        mClient.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        mClient.setWriteTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        File cacheDir = new File(context.getCacheDir(), DISK_CACHE_NAME);
        // The cache size is fixed here from the free-space calculation, between 5 MiB and 50 MiB,
        // and is never recomputed afterwards.
        Cache cache = new Cache(cacheDir, calculateDiskCacheSize(cacheDir));
        mClient.setCache(cache);
    }

    /**
     * OkHttpのクライアントオブジェクトを取得する.
     *
     * @return OkHttpのクライアントオブジェクト
     */
    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * GETで通信する.
     *
     * @param url      ベースとなるURL
     * @param params   クエリ指定
     * @param callback コールバック
     */
    public void get(@NonNull String url, @Nullable Map<String, Object> params, @NonNull Callback callback) {
        // The query is built before the request, and addParametersToUrl empties the caller's
        // params map as a side effect.
        String urlWithQuery = addParametersToUrl(url, params);
        Request request = new Request.Builder().url(urlWithQuery).get().build();
        // enqueue returns at once; OkHttp later calls callback.onResponse or onFailure on its own
        // worker thread, and Callback decides where the handlers run.
        mClient.newCall(request).enqueue(callback);
    }

    /**
     * POSTで通信する.
     *
     * @param url      送信先
     * @param json     JSONデータ
     * @param callback コールバック
     */
    public void post(@NonNull String url, @NonNull JSONObject json, @NonNull Callback callback) {
        // The body is the JSONObject's string form with the utf-8 JSON media type; no query
        // parameters are added for POST.
        RequestBody body = RequestBody.create(TYPE_JSON, json.toString());
        Request request = new Request.Builder().url(url).post(body).build();
        mClient.newCall(request).enqueue(callback);
    }

    /**
     * URLを生成する.
     *
     * @param domain ドメイン
     * @param path   パス
     * @param isSsl  SSL通信かどうかのフラグ
     * @return 生成したURL
     */
    @NonNull
    public static String createUrl(@NonNull String domain, @NonNull String path, boolean isSsl) {
        StringBuilder builder = new StringBuilder();
        builder.append(isSsl ? HTTPS_PROTOCOL : HTTP_PROTOCOL);
        builder.append(domain);
        builder.append(path);
        return builder.toString();
    }

    /**
     * デフォルトのパラメータを生成する.
     *
     * @param context コンテキスト
     * @param size    画像サイズ
     * @return GET通信時に利用できるパラメータ
     */
    @NonNull
    public static Map<String, Object> createDefaultQuery(@NonNull Context context, @NonNull String size) {
        // Values mix Strings and Integers; addParametersToUrl turns each into text with toString,
        // so SDK_INT 23 becomes "23".
        Map<String, Object> params = new HashMap<>();
        params.put(QUERY_COUNTRY, Localizer.getCountryCode(context));
        params.put(QUERY_LANGUAGE, Localizer.getLanguageCodeWithCountry(context));
        params.put(QUERY_SIZE, size);
        params.put(QUERY_ANDROID_VERSION_CODE, Build.VERSION.SDK_INT);
        // This is 0 when the package cannot be found, because getVersionCode swallows that
        // exception.
        params.put(QUERY_APP_VERSION_CODE, getVersionCode(context));
        return params;
    }

    /**
     * URLをエンコードして返す.
     *
     * @param text テキスト
     * @return エンコード済みのテキスト
     */
    @NonNull
    public static String encode(@Nullable CharSequence text) {
        // Null and empty input both give "", so a missing value never produces the text "null".
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            // URLEncoder does form encoding: a space becomes "+" and "[" becomes "%5B".
            return URLEncoder.encode(text.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return text.toString();
        }
    }

    /**
     * URLをデコードして返す.
     *
     * @param text テキスト
     * @return デコード済みのテキスト
     */
    @NonNull
    public static String decode(@Nullable CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            // Decoding mirrors encode, so "+" turns back into a space.
            return URLDecoder.decode(text.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return text.toString();
        }
    }

    /**
     * ネットワークに接続されているかを確認する.<br />
     * {@link android.Manifest.permission#ACCESS_NETWORK_STATE}が必要.
     *
     * @param context コンテキスト
     * @return チェックの結果(trueでオンライン)
     */
    public static boolean isOnline(@NonNull Context context) {
        // The caller must hold the ACCESS_NETWORK_STATE permission; a missing service counts as
        // offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo is null when there is no default network, which also counts as
            // offline.
            return info != null && info.isAvailable() && info.isConnected();
        } else {
            return false;
        }
    }

    /**
     * バージョンコードを取得する.
     *
     * @param context コンテキスト
     * @return バージョンコード
     */
    private static int getVersionCode(@NonNull Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            // Flag 0 asks for no extra package data; only versionCode is read.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }

    /**
     * ディスクキャッシュのサイズを計算する.
     *
     * @param dir キャッシュ保存先のディレクトリ
     * @return 最適なサイズ
     */
    static long calculateDiskCacheSize(File dir) {
        // This minimum is also the fallback when StatFs rejects the path with
        // IllegalArgumentException.
        long size = MIN_DISK_CACHE_SIZE;
        try {
            final StatFs stat = new StatFs(dir.getAbsolutePath());
            // ディスクサイズの50分の1をキャッシュ用に使う
            size = (long) stat.getBlockCount() * stat.getBlockSize() / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // The result is clamped to 5–50 MiB. For example, an 8 GiB volume gives 8,589,934,592 / 50
        // ≈ 171.8 MB, which is cut to 52,428,800. A 100 MiB volume gives about 2 MiB, which is
        // raised to 5,242,880. The long cast above keeps block count × block size from overflowing
        // int.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    /**
     * GETの際にパラメータを指定する.
     *
     * @param url    ベースとなるURL
     * @param params パラメータ引数
     * @return 生成済みのURL
     */
    @NonNull
    private String addParametersToUrl(@NonNull String url, @Nullable Map<String, Object> params) {
        // With no parameters the URL is returned unchanged, and the map is not cleared.
        if (params == null || params.size() == 0) {
            return url;
        } else {
            StringBuilder builder = new StringBuilder(url);
            // 既存のクエリに対して、&、もしくは?から始める
            if (url.contains("?")) {
                builder.append("&");
            } else {
                builder.append("?");
            }
            Object value;
            for (Map.Entry<String, Object> param : params.entrySet()) {
                value = param.getValue();
                if (value instanceof List) {
                    // Each list item becomes its own key[]=item pair; an empty list adds nothing
                    // for that key.
                    List<?> list = (List) value;
                    for (Object item : list) {
                        builder.append(encode(param.getKey()));
                        builder.append("[]=");
                        builder.append(encode(item.toString()));
                        builder.append("&");
                    }
                } else {
                    builder.append(encode(param.getKey()));
                    builder.append("=");
                    builder.append(encode(value.toString()));
                    builder.append("&");
                }
            }
            // The passed map is emptied after use, so callers cannot reuse the same map for a
            // second request.
            params.clear();
            // Every pair ends with "&", so dropping the last character removes the trailing
            // separator. If every value was an empty list, this removes the "?" or "&" added above
            // instead.
            return builder.substring(0, builder.length() - 1);
        }
    }

    /**
     * コールバック.
     */
    private static abstract class Callback implements com.squareup.okhttp.Callback {

        /**
         * UIスレッドフラグ.
         */
        private boolean mUiThread = true;

        /**
         * コンストラクタ.
         */
        private Callback() {
        }

        /**
         * コンストラクタ（UIスレッドフラグの指定付き）.
         *
         * @param uiThread UIスレッドフラグ
         */
        private Callback(boolean uiThread) {
            // When true, which is also the no-argument default, both onFailed and onCompleted are
            // posted to the main looper; when false they run on OkHttp's worker thread.
            mUiThread = uiThread;
        }

        /**
         * エラー時の処理を行う.
         *
         * @param request リクエストデータ
         * @param error   エラー
         */
        protected abstract void onFailed(@NonNull Request request, @NonNull IOException error);

        /**
         * 完了時の処理を行う.
         *
         * @param response       レスポンス
         * @param responseString データの文字列
         */
        protected abstract void onCompleted(@NonNull Response response, @NonNull String responseString) throws IOException;

        /**
         * {@inheritDoc}
         */
        @Override
        public void onFailure(final Request request, final IOException e) {
            // The same thread choice applies to transport errors, HTTP errors and parse errors,
            // because all of them route through this method.
            if (!mUiThread) {
                onFailed(request, e);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailed(request, e);
                    }
                });
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onResponse(final Response response) throws IOException {
            // Non-2xx responses and missing bodies reach onFailed as a bare IOException that
            // carries no status code; an unread body is closed to release its connection.
            if (!response.isSuccessful() || response.body() == null) {
                if (response.body() != null) {
                    response.body().close();
                }
                // Calling onFailure directly reuses the thread hop above, so onFailed still runs
                // on the main thread in UI mode.
                onFailure(response.request(), new IOException());
                return;
            }
            // string() reads the whole body and closes it on the worker thread, so the main thread
            // never does network I/O and only receives the finished text.
            final String responseString = response.body().string();
            if (!mUiThread) {
                try {
                    onCompleted(response, responseString);
                } catch (IOException e) {
                    onFailure(response.request(), e);
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onCompleted(response, responseString);
                        } catch (IOException e) {
                            // This runs already on the main thread but goes back through
                            // onFailure, which posts onFailed as a new main-thread message rather
                            // than calling it at once.
                            onFailure(response.request(), e);
                        }
                    }
                });
            }
        }

        /**
         * UIスレッドで{@link Runnable}オブジェクトを実行させる.
         *
         * @param runnable 実行するオブジェクト
         */
        private void runOnUiThread(Runnable runnable) {
            // A new Handler is made for each post. Even when the caller is already on the main
            // thread, the runnable waits in the queue and does not run inline.
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(runnable);
        }
    }

    /**
     * XMLタイプのコールバック.
     */
    public static abstract class XmlCallback extends Callback {

        /**
         * 完了時の処理を行う.
         *
         * @param parser XMLパーサー
         */
        protected abstract void onCompleted(@NonNull XmlPullParser parser);

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCompleted(@NonNull Response response, @NonNull String responseString) throws IOException {
            // Xml.newPullParser gives Android's pull parser; the subclass receives it positioned
            // before the first event and drives the parsing itself.
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new StringReader(responseString));
                onCompleted(parser);
            } catch (XmlPullParserException e) {
                // Only a setInput failure or an XmlPullParserException thrown out of
                // onCompleted(parser) is turned into an IOException here, and it ends up in
                // onFailed.
                onFailure(response.request(), new IOException(e));
            }
        }
    }

    /**
     * JSONタイプのコールバック.
     */
    public static abstract class JsonCallback<T> extends Callback {

        /**
         * JSONの型定義.
         */
        @NonNull
        private TypeToken<T> mToken;

        /**
         * コンストラクタ.
         *
         * @param token 型定義
         */
        public JsonCallback(@NonNull TypeToken<T> token) {
            // The token decides how the response is parsed; the UI-thread default from Callback
            // applies.
            mToken = token;
        }

        /**
         * コンストラクタ.
         *
         * @param token    型定義
         * @param uiThread UIスレッドを使うかどうか
         */
        public JsonCallback(@NonNull TypeToken<T> token, boolean uiThread) {
            super(uiThread);

            mToken = token;
        }

        /**
         * 完了時の処理を行う.
         *
         * @param result 処理結果
         */
        protected abstract void onCompleted(@NonNull T result);

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onCompleted(@NonNull Response response, @NonNull String responseString) throws IOException {
            try {
                // Only the raw type is compared, so a TypeToken<JSONObject> or
                // TypeToken<JSONArray> is parsed with org.json rather than Gson.
                if (mToken.getRawType().equals(JSONObject.class)) {
                    onCompleted((T) new JSONObject(responseString));
                } else if (mToken.getRawType().equals(JSONArray.class)) {
                    onCompleted((T) new JSONArray(responseString));
                } else {
                    Gson gson = new GsonBuilder().create();
                    // getType keeps generic arguments, so a TypeToken<List<Item>> yields a List of
                    // Item rather than a list of maps.
                    onCompleted(gson.<T>fromJson(responseString, mToken.getType()));
                }
            } catch (JsonSyntaxException | JSONException e) {
                // Malformed JSON from either parser is wrapped as an IOException and reported
                // through onFailed instead of onCompleted.
                onFailure(response.request(), new IOException(e));
            }
        }
    }
}
