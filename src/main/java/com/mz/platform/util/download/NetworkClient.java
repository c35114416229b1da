/*
 * Sends app API requests and file downloads as DownloadTasks on a shared PriorityExecutor with
 * core size 3, and tracks each one by a random UUID in pendingRequests. get and post build a
 * SimpleRequest with method 0 or 1 and pass it through enqueue, while download hands a request and
 * a target path straight to a task. Each task gets its own HttpCall from createHttpClient. Its
 * request interceptor sets gzip, Content-Type, timeout, User-Agent, cookie, the encoded device id
 * and the m-* client headers, and its response interceptor stores cookies and the token. A
 * Content-Type override and a timeout sit in static fields that the next createHttpClient call
 * takes and clears, so they must be set just before the request they are meant for.
 */
package com.mz.platform.util.download;

import android.content.Context;
import android.text.TextUtils;

import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.mall.main.MallApplication;
import com.mz.platform.util.DeviceInfo;
import com.mz.platform.util.EncryptUtil;
import com.mz.platform.util.ImeiEncoder;
import com.mz.platform.util.InputMethodUtils;
import com.mz.platform.util.LocationInfo;
import com.mz.platform.util.MoneyUtil;
import com.mz.platform.util.NetworkUtil;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.http.HttpCall;
import com.mz.platform.util.download.http.HttpRequest;
import com.mz.platform.util.download.http.RequestInterceptor;
import com.mz.platform.util.download.http.Response;
import com.mz.platform.util.download.http.ResponseInterceptor;
import com.mz.platform.util.download.http.SimpleRequest;
import com.mz.platform.util.session.CookieManager2;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class NetworkClient {
    /**
     * Maps each request id to its running task. download and non-background enqueue calls add
     * entries here.
     */
    public static ConcurrentHashMap<String, DownloadTask> pendingRequests = new ConcurrentHashMap<String, DownloadTask>();
    public static final DownloadHelper defaultHandler = new DownloadHelper();

    private static Context appContext;

    /**
     * One-shot Content-Type override. Whichever request's client is created next takes it and sets
     * it back to null.
     */
    private static String encryptKey = null;

    private static String userAgent;

    /**
     * One-shot timeout in ms. -1 means none is pending, so the next client falls back to 30000.
     */
    private static int timeoutMillis = -1;
    /**
     * Device id cached by getImei for the life of the process. reset() does not clear it.
     */
    private static String imei;
    private static NetworkClient instance;
    public static final Object imeiLock = new Object();
    private static final PriorityExecutor executor = new PriorityExecutor(3);

    /**
     * Charset handed to every DownloadTask this client creates.
     */
    private String charset = "UTF-8";


    /**
     * Custom header names. The request interceptor adds each of these only when the caller has not
     * already set it.
     */
    private final String locationTypeHeader = "m-lt";
    private final String longitudeHeader = "m-lng";
    private final String latitudeHeader = "m-lat";

    private final String networkHeader = "m-nw";
    private final String interfaceVersionHeader = "m-iv";
    private final String clientVersionHeader = "m-cv";
    private final String clientTypeHeader = "m-ct";
    private final String clientWidthHeader = "m-cw";
    private final String clientHeightHeader = "m-ch";
    private final String imeiHeader = "m-ii";
    private final String channelHeader = "m-sr";
    private final String languageHeader = "m-lc";
    /**
     * Content-Type sent whenever no one-shot override is pending.
     */
    private String contentType = "application/json;charset=UTF-8";
    /**
     * Sent as the m-sr header. The constructor replaces it with MallApplication.CHANNEL.
     */
    private String channel = "1";

    private NetworkClient(Context context) {
        // Stores the application context rather than the caller's, so an Activity passed in is not
        // held by this static field.
        appContext = context.getApplicationContext();
        this.channel = MallApplication.CHANNEL;
    }

    public static NetworkClient getInstance(Context context) {
        return getInstance(context, null, -1);
    }

    /**
     * Creates the singleton on first use, and later calls ignore the context. A positive timeout
     * or a non-empty key is stored for the next client created only. -1 or null leaves any pending
     * value as it was.
     */
    public static NetworkClient getInstance(Context context, String encKey,
                                            int _timeoutMillis) {
        if (instance == null) {
            instance = new NetworkClient(context);
        }
        if (_timeoutMillis > 0)
            timeoutMillis = _timeoutMillis;
        if (!TextUtils.isEmpty(encKey))
            encryptKey = encKey;
        return instance;
    }

    public String get(String uri, ApiHandler<JSONObject> handler) {
        return get(uri, null, handler);
    }

    public String get(String uri, RequestParams params,
                      ApiHandler<JSONObject> handler) {
        HttpRequest request = new SimpleRequest(0, uri);
        if (null != params)
            request.setParams(params);
        return enqueue(request, handler.getCallback());
    }

    public String post(String uri, ApiHandler<JSONObject> handler) {
        return post(uri, null, handler);
    }

    public <T> String post(String uri, RequestParams params,
                           ApiHandler<JSONObject> handler) {
        HttpRequest request = new SimpleRequest(1, uri);
        if (null != params) {
            // A true key_rsa_encrypt flag sets the one-shot Content-Type override, which enqueue's
            // createHttpClient then takes for this request. The flag itself stays in params.
            Object isEncrypte = params.get("key_rsa_encrypt");
            if (isEncrypte instanceof Boolean && (boolean) isEncrypte) {
                encryptKey = EncryptUtil.getEncryptContentType();
            }
            request.setParams(params);
        }
        return enqueue(request, handler.getCallback());
    }

    public String download(String uri, String target, ResponseCallback<File> handler) {
        return download(0, uri, target, null, false, false,
                handler);
    }

    public String download(String uri, String target, boolean autoResume,
                           ResponseCallback<File> handler) {
        return download(0, uri, target, null, autoResume, false,
                handler);
    }

    public String download(int method, String uri, String target,
                           RequestParams params, boolean autoResume, boolean autoRename,
                           final ResponseCallback<File> handler) {
        // The id returned to the caller and used as the pendingRequests key.
        String requestId = UUID.randomUUID().toString();
        if (uri == null) {
            throw new IllegalArgumentException("url may not be null");
        }
        if (target == null) {
            throw new IllegalArgumentException("target may not be null");
        }

        HttpRequest request = new SimpleRequest(method, uri.trim());
        if (null != params)
            request.setParams(params);

        HttpCall httpClient = createHttpClient();
        // Downloads always pass false for the cache flag.
        DownloadTask task = new DownloadTask(httpClient, charset, handler,
                requestId, false);

        // The task receives the request, the target path and both flags in that order.
        task.executeOnExecutor(NetworkClient.executor, request, target, autoResume, autoRename);
        pendingRequests.put(requestId, task);
        return requestId;
    }

    @SuppressWarnings("rawtypes")
    private <T> String enqueue(HttpRequest request, ResponseCallback<T> handler) {

        // Returns null with no task started when requests are blocked and the device is detected
        // as an emulator, so callers must handle a null id.
        if (ApiUrls.shouldBlockRequests() && DeviceInfo.isEmulator(appContext))
            return null;

        String requestId = UUID.randomUUID().toString();
        boolean isCache = false, isBackground = false;
        if (request != null) {
            RequestParams params = request.getParams();
            if (params != null) {
                // Reads the flag from params. A non-Boolean value throws ClassCastException, which
                // is caught, so the flag stays false.
                Object keyCache = params.get("need_cache_key");
                if (keyCache != null) {
                    try {
                        isCache = (Boolean) keyCache;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                Object keyBackground = params.get("background_request_key");
                if (keyBackground != null) {
                    try {
                        isBackground = (Boolean) keyBackground;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Each flag key is removed only when its value is true, so it is not sent with the
            // request. A false value stays in params. params is non-null whenever a flag is true.
            if (isCache)
                params.remove("need_cache_key");

            if (isBackground)
                params.remove("background_request_key");

        }
        HttpCall httpClient = createHttpClient();
        DownloadTask task = new DownloadTask(httpClient, charset, handler,
                requestId, isCache);

        task.executeOnExecutor(NetworkClient.executor, request);
        // Background requests still run but are not recorded in pendingRequests.
        if (!isBackground)
            pendingRequests.put(requestId, task);

        return requestId;
    }

    /**
     * Drops the singleton so the next getInstance call builds a new one. Static state such as the
     * cached device id, the User-Agent and pending one-shot values is kept.
     */
    public static void reset() {
        if (null != instance) {
            instance = null;
        }
    }

    /**
     * Resolves the device id lazily in this order: the platform IMEI, then an id stored under
     * auto_generate_imei, then a newly generated id that is saved under that key. An empty or
     * all-zero IMEI counts as missing. The emptiness check runs outside the lock, and only the
     * lookup is guarded.
     */
    private String getImei() {
        if (TextUtils.isEmpty(imei)) {
            synchronized (imeiLock) {
                imei = DeviceInfo.getImei(appContext);
                if (TextUtils.isEmpty(imei)
                        || "000000000000000".equals(imei)) {
                    PreferenceStore ps = PreferenceStore.getInstance(appContext);
                    imei = ps.getString(
                            "auto_generate_imei", "");
                    if (TextUtils.isEmpty(imei)) {
                        // nextInt gives 0..899999998, so the suffix is 100000000..999999998 and
                        // the id has 14 digits, for example 15748100000000. An even length needs
                        // no padding.
                        imei = "15748" + (100000000 + new Random().nextInt(899999999));
                        ps.putString(
                                "auto_generate_imei",
                                imei);
                    }
                }
            }
        }
        // 补齐为偶数长度
        if (imei != null && imei.length() % 2 != 0)
            imei += "0";
        return imei;
    }


    private HttpCall createHttpClient() {
        HttpCall httpClient = new HttpCall();
        // Each request made by this client is retried up to 3 times.
        httpClient.setRetryCount(3);
        // Takes the pending one-shot Content-Type and timeout and clears both statics. They apply
        // to this client only, and later requests revert to the defaults.
        final String requestEncryptKey = encryptKey;
        encryptKey = null;
        final int requestTimeoutMillis = timeoutMillis;
        timeoutMillis = -1;

        // 设置默认的SSLSocketFactory
        SSLSocketFactory socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        httpClient.setSslSocketFactory(socketFactory);

        httpClient.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void onRequest(HttpRequest request) {
                // gzip is requested unless the caller has set Accept-Encoding.
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }

                // Content-Type is always replaced, never taken from the caller. It is the JSON
                // type, or the one-shot encryptKey taken when this client was created.
                if (request.containsHeader("Content-Type")) {
                    request.removeHeader("Content-Type");
                }
                if (TextUtils.isEmpty(requestEncryptKey)) {
                    request.addHeader("Content-Type", contentType);
                } else {
                    request.addHeader("Content-Type", requestEncryptKey);
                }

                // The one-shot timeout taken when this client was created; otherwise 30000 ms.
                if (requestTimeoutMillis > 0) {
                    request.setTimeout(requestTimeoutMillis);
                } else
                    request.setTimeout(30 * 1000);

                // Fetched once, then cached in the static field for all later requests.
                if (TextUtils.isEmpty(userAgent))
                    userAgent = InputMethodUtils.getUserAgent();
                request.addHeader("User-Agent", userAgent);

                String url = request.getUrl();
                // Built for each request from the device id, the URL, the User-Agent and the
                // current AppState coordinates. It supplies the m-ii encoding and the m-lng and
                // m-lat values.
                LocationInfo locationInfo = new LocationInfo(getImei(),
                        url, userAgent, AppState.longitude, AppState.latitude);

                if (!TextUtils.isEmpty(url)) {
                    // m-ii is always replaced with a value encoded from this request. Cookie is
                    // replaced only when the cookie store returns a non-empty value for this URL,
                    // otherwise the caller's Cookie is kept. A malformed URL is printed and skips
                    // the cookie, but m-ii has already been added by then.
                    try {
                        if (request.containsHeader("m-ii"))
                            request.removeHeader("m-ii");
                        String imeicode = ImeiEncoder.encodeImei(request,
                                locationInfo);
                        request.addHeader("m-ii", imeicode);

                        String cookie = CookieManager2.getInstance().getCookieHeader(
                                new URL(request.getUrl()));
                        if (cookie != null && !cookie.equals("")) {
                            if (request.containsHeader("Cookie"))
                                request.removeHeader("Cookie");
                            request.addHeader("Cookie", cookie);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }

                // Every header from here on is added only if absent, so a caller can override any
                // of them. Coordinates go through MoneyUtil.formatDecimal with 7 as the digit
                // argument.
                if (!request.containsHeader(longitudeHeader))
                    request.addHeader(
                            longitudeHeader,
                            MoneyUtil.formatDecimal(locationInfo.getLng(), 7));
                if (!request.containsHeader(latitudeHeader))
                    request.addHeader(
                            latitudeHeader,
                            MoneyUtil.formatDecimal(locationInfo.getLat(), 7));
                if (!request.containsHeader(networkHeader))
                    request.addHeader(networkHeader,
                            NetworkUtil.getNetworkType(appContext));

                if (!request.containsHeader(interfaceVersionHeader))
                    request.addHeader(interfaceVersionHeader, "1.3.1");
                if (!request.containsHeader(locationTypeHeader))
                    request.addHeader(locationTypeHeader, "2");
                if (!request.containsHeader(clientTypeHeader))
                    request.addHeader(clientTypeHeader, "1");
                if (!request.containsHeader(clientVersionHeader))
                    request.addHeader(clientVersionHeader, AppState.clientVersion);

                if (!request.containsHeader(clientWidthHeader))
                    request.addHeader(clientWidthHeader, String.valueOf(ResUtil.getScreenWidth()));
                if (!request.containsHeader(clientHeightHeader))
                    request.addHeader(clientHeightHeader,
                            String.valueOf(ResUtil.getScreenHeight()));
                if (!request.containsHeader(channelHeader))
                    request.addHeader(channelHeader, channel);
                if (!request.containsHeader(languageHeader))
                    request.addHeader(languageHeader, AppState.language);
            }
        });

        httpClient.setResponseInterceptor(new ResponseInterceptor() {
            @Override
            public void onResponse(Response response, HttpURLConnection connection) {
                // Cookies from every response are stored. A non-empty token cookie is then copied
                // to AppState.token, and only after that is the store flushed.
                CookieManager2.getInstance().saveCookies(connection.getURL(),
                        connection.getHeaderFields());

                String authToken = CookieManager2.getInstance().getCookieValue(
                        connection.getURL(), "token");
                if (!TextUtils.isEmpty(authToken))
                    AppState.token = authToken;
                CookieManager2.getInstance().flush();
            }
        });
        return httpClient;
    }
}
