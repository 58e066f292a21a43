package com.talsaro.sport.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils2 {

    /**
     * URL-encodes as UTF-8; null gives "".
     */
    public static String encode(String value) throws UnsupportedEncodingException {
        if (value == null) return "";
        return URLEncoder.encode(value, "UTF-8");
    }
}
