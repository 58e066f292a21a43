/*
 * Sends a URL-encoded form through one shared OkHttpClient and returns the response body as text.
 * The calling thread blocks until the whole body has been read.
 */
package com.talsaro.sport.health.data;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts a form and waits for the answer, so it runs off the main thread. A status other than 2xx
 * is an IOException.
 */
public class HttpRequestHelper {
    private static final OkHttpClient client = new OkHttpClient();

    public static String post(String url, Map<String, String> params, String charset) throws IOException {
        // Charset.forName throws for an unknown or unsupported name before any request is made.
        FormBody.Builder form = new FormBody.Builder(Charset.forName(charset));
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null values are skipped: {a=1, b=null} sends only a=1.
            if (e.getValue() != null) form.add(e.getKey(), e.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            // The body is read while the response is still open, and the try block closes it
            // afterwards.
            return response.body().string();
        }
    }
}
