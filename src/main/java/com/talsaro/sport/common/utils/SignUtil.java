/*
 * Produces an HMAC-SHA1 request signature. buildSignBaseString assembles the text to sign from the
 * HTTP method, API path and parameters. hmacSha1Sign keys a Mac with the UTF-8 bytes of the client
 * secret and Base64-encodes the digest, with urlEncode supplying the percent-encoding.
 */
package com.talsaro.sport.common.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtil {

    public static String urlEncode(String original) throws UnsupportedEncodingException {
        String percent_encoded = URLEncoder.encode(original,"UTF-8");
        // URLEncoder does form encoding, so spaces become + and * is left as is. The replacements
        // turn these into %20 and %2A.
        return percent_encoded.replace("+", "%20").replace("*", "%2A");
    }

    public static String hmacSha1Sign(String httpMethod, String apiPath, HashMap<String,String> params, String clientSecret) throws Exception {
        Mac mac1 = Mac.getInstance("HmacSHA1");
        SecretKeySpec sks = new SecretKeySpec(clientSecret.getBytes("UTF-8"), mac1.getAlgorithm());
        mac1.init(sks);
        // NO_WRAP keeps the Base64 text on one line, with no trailing newline.
        return Base64.encodeToString(mac1.doFinal((buildSignBaseString(httpMethod, apiPath, params)).getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String buildSignBaseString(String httpMethod, String apiPath, HashMap<String,String> params) throws UnsupportedEncodingException {
        Object[] array = params.keySet().toArray();
        // Sorting the keys makes the base string independent of HashMap iteration order.
        Arrays.sort(array);
        StringBuilder allParams = new StringBuilder();
        StringBuilder signBaseString = new StringBuilder(128);
        signBaseString.append(httpMethod.toUpperCase()).append("&").append(urlEncode(apiPath)).append("&");
        for (int i = 0; i < array.length; i++) {
            allParams.append(array[i]).append("=").append(params.get(array[i]));
            if (i != array.length-1) {
                allParams.append("&");
            }
        }
        // Pairs are joined raw, then encoded as one string. For GET, /v1/x and {b=2, a=1}, the
        // result is GET&%2Fv1%2Fx&a%3D1%26b%3D2. Empty params leave the string ending in "&".
        signBaseString.append(urlEncode(allParams.toString()));
        return signBaseString.toString();
    }
}
