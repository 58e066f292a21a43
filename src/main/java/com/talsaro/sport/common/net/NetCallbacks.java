/*
 * Sends the app's HTTP requests. A subclass supplies the headers, the common params, the URL that
 * is actually requested, the network check, the handling of response codes and the logging. The
 * NetCallback path runs buildRequest (or upload's multipart build), then enqueue, then OkHttp's
 * callback, then finish, then deliver, which posts the result to the main thread. One shared
 * instance is reached through setInstance and getInstance. The raw Callback overload goes straight
 * to OkHttp and skips all of that handling.
 */
package com.talsaro.sport.common.net;

import android.os.Handler;
import android.os.Looper;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The HTTP engine under ApiClient: builds each request (headers and common params from the
 * subclass), sends it over OkHttp and hands the parsed ApiResult to the callback on the main
 * thread. A callback may be null.
 */
public abstract class NetCallbacks {

    public interface NetCallback {
        void onNetFinished(ApiResult result);
    }

    public enum HttpMethod {
        kHttpGet, kHttpPost
    }

    /**
     * Stays null until some code calls setInstance; getInstance does not create one.
     */
    private static NetCallbacks instance;

    public static NetCallbacks getInstance() {
        return instance;
    }

    public static void setInstance(NetCallbacks callbacks) {
        instance = callbacks;
    }

    /**
     * Built when the subclass is constructed, so AppConfig must already hold its timeouts by then.
     * The DNS cache and the timing listener apply to every call, raw ones included.
     */
    protected OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(AppConfig.getInstance().getConnectTimeout(), TimeUnit.MILLISECONDS)
            .readTimeout(AppConfig.getInstance().getReadTimeout(), TimeUnit.MILLISECONDS)
            .dns(new CachedDns())
            .eventListenerFactory(HttpTimingListener.factory)
            .build();

    /**
     * Tied to the main looper, so every NetCallback and every onRequestFinished runs on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Handler getHandler() {
        return handler;
    }

    public boolean isLoggedIn() {
        return AccountHelper.getAccount().hasLogin();
    }

    protected abstract void addHeaders(Request.Builder builder);

    protected abstract void addCommonParams(String url, ParamMap params);

    protected abstract void onRequestFinished(String url);

    protected abstract void handleResponseCode(ApiResult result);

    protected abstract String logRequestUrl(String url);

    protected abstract void logResponse(String response, String url);

    public abstract boolean isNetworkConnected();

    public abstract boolean isInvalidUrl(String url);

    /**
     * All four of these send a form POST with the common params and no extra headers.
     */
    public Call request(String url, ParamMap params, NetCallback callback) {
        return request(HttpMethod.kHttpPost, url, params, true, null, callback);
    }

    public Call post(String url, ParamMap params, NetCallback callback) {
        return request(HttpMethod.kHttpPost, url, params, true, null, callback);
    }

    public Call send(String url, ParamMap params, NetCallback callback) {
        return request(HttpMethod.kHttpPost, url, params, true, null, callback);
    }

    public Call execute(String url, ParamMap params, NetCallback callback) {
        return request(HttpMethod.kHttpPost, url, params, true, null, callback);
    }

    public Call get(String url, ParamMap params, NetCallback callback) {
        return request(HttpMethod.kHttpGet, url, params, true, null, callback);
    }

    /**
     * Sends params as multipart form fields with the file under fileField, named fileName.
     */
    public Call upload(String url, ParamMap params, String fileField, File file, String fileType,
                       String fileName, NetCallback callback) {
        // An invalid URL never reaches OkHttp. The callback still gets a result with code -100 and
        // no call, and null is returned, so callers must check the returned Call for null.
        if (isInvalidUrl(url)) {
            deliver(callback, new ApiResult(-100), url);
            return null;
        }
        // Uploads always get the common params, unlike request(), where addCommon decides.
        if (params == null) params = new ParamMap();
        addCommonParams(url, params);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A param with a null value is left out and not sent as empty.
            if (e.getValue() != null) body.addFormDataPart(e.getKey(), e.getValue());
        }
        body.addFormDataPart(fileField, fileName,
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        // The URL requested is whatever logRequestUrl returns for the given url.
        Request.Builder builder = new Request.Builder().url(logRequestUrl(url)).post(body.build());
        addHeaders(builder);
        return enqueue(builder.build(), url, callback);
    }

    public Call request(HttpMethod method, String url, ParamMap params, boolean addCommon,
                        Map<String, String> headers, NetCallback callback) {
        if (isInvalidUrl(url)) {
            deliver(callback, new ApiResult(-100), url);
            return null;
        }
        return enqueue(buildRequest(method, url, params, addCommon, headers), url, callback);
    }

    /**
     * The raw form: the caller's OkHttp callback gets the response on OkHttp's thread.
     */
    public Call request(HttpMethod method, String url, ParamMap params, boolean addCommon,
                        Map<String, String> headers, Callback callback) {
        // This path skips the invalid-URL check, the network check, handleResponseCode, logging
        // and onRequestFinished.
        Call call = httpClient.newCall(buildRequest(method, url, params, addCommon, headers));
        call.enqueue(callback);
        return call;
    }

    private Request buildRequest(HttpMethod method, String url, ParamMap params, boolean addCommon,
                                 Map<String, String> headers) {
        if (params == null) params = new ParamMap();
        // The common params go into the caller's own map, so a ParamMap passed in comes back
        // filled with them.
        if (addCommon) addCommonParams(url, params);
        Request.Builder builder = new Request.Builder();
        String target = logRequestUrl(url);
        if (method == HttpMethod.kHttpGet) {
            // HttpUrl.get throws IllegalArgumentException for a URL that is not a parsable http or
            // https URL. The exception reaches the caller before any callback runs.
            HttpUrl.Builder urlBuilder = HttpUrl.get(target).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Each param is appended to any query the URL already has, so an existing name is
                // repeated, not replaced.
                if (e.getValue() != null) urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(urlBuilder.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) form.add(e.getKey(), e.getValue());
            }
            builder.url(target).post(form.build());
        }
        addHeaders(builder);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // addHeader appends, so a name that addHeaders already set ends up with two
                // values.
                builder.addHeader(e.getKey(), e.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Without a network the call is made but not sent, and the callback gets -52 as from a failed
     * connection.
     */
    private Call enqueue(Request request, final String url, final NetCallback callback) {
        // The Call is created even when offline, so the caller still gets a non-null Call it can
        // cancel.
        final Call call = httpClient.newCall(request);
        final long start = System.currentTimeMillis();
        // Offline results skip handleResponseCode and logResponse; only delivery and
        // onRequestFinished happen.
        if (!isNetworkConnected()) {
            ApiResult result = new ApiResult(-52);
            result.call = call;
            deliver(callback, result, url);
            return call;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                finish(ApiResult.fromIOException(e), null);
            }

            @Override
            public void onResponse(Call c, Response response) {
                ApiResult result;
                String text = null;
                try {
                    if (response.isSuccessful()) {
                        // Only a 2xx body is read and parsed. Anything that is not one JSON object
                        // throws a JSONException, which becomes code -53 below.
                        text = response.body().string();
                        result = new ApiResult(new JSONObject(text));
                    } else {
                        // For a non-2xx answer the body text stays null, so logResponse receives
                        // null.
                        result = new ApiResult(response);
                    }
                } catch (IOException e) {
                    result = ApiResult.fromIOException(e);
                } catch (Exception e) {
                    result = new ApiResult(-53);
                } finally {
                    // Closing in finally releases the connection on every path, including a parse
                    // failure.
                    response.close();
                }
                finish(result, text);
            }

            private void finish(ApiResult result, String text) {
                result.call = call;
                // start is taken before the network check and the enqueue, so the measured time
                // includes any wait in OkHttp's dispatcher.
                result.requestTimeMillis = start;
                result.responseTimeMillis = System.currentTimeMillis();
                // Runs on OkHttp's thread, before the hop to the main thread.
                handleResponseCode(result);
                logResponse(text, url);
                deliver(callback, result, url);
            }
        });
        return call;
    }

    private void deliver(final NetCallback callback, final ApiResult result, final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs for every delivery, even when the callback is null or the call was
                // cancelled.
                onRequestFinished(url);
                // Cancellation is checked on the main thread when the posted task runs. A cancel
                // made after the response arrived, but before this check, still drops the result;
                // the invalid-URL case has no call and is always delivered.
                if (callback != null && (result.call == null || !result.call.isCanceled())) {
                    callback.onNetFinished(result);
                }
            }
        });
    }
}
