/*
 * String helpers for joining, wrapping JavaScript for a URL, MD5 hex digests and UTF-8 URL
 * encoding.
 */
package com.talsaro.sport.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

public class StringUtils {

    /**
     * Joins the string forms of the parts: concat("a", 1, ':') gives "a1:".
     */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // StringBuilder.append writes a null part as "null".
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * join(["1","2"], ",") gives "1,2".
     */
    public static String join(List<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        // An empty list gives ""; each item is written through its string form, with null items
        // written as "null".
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) sb.append(separator);
            sb.append(items.get(i));
        }
        return sb.toString();
    }

    /**
     * Prefixes "javascript:" unless the text already starts with it.
     */
    public static String toJsUrl(String js) {
        // A null argument throws NullPointerException.
        return js.startsWith("javascript:") ? js : "javascript:" + js;
    }

    /**
     * Lower-case hex MD5 of the bytes; "" when they are null.
     */
    public static String toMd5String(byte[] data) {
        if (data == null) return "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns each byte into 0..255, so %02x always prints two digits (10
                // becomes "0a"). The digest is always 32 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * URL-encodes as UTF-8; null gives "".
     */
    public static String encode(String value) throws UnsupportedEncodingException {
        if (value == null) return "";
        // Form encoding: "a b&c" becomes "a+b%26c". Java always supports UTF-8, so the declared
        // exception is never thrown here.
        return URLEncoder.encode(value, "UTF-8");
    }
}
