/*
 * Splits a URL into its path and an ordered map of raw query params. The constructor does all the
 * parsing, and the getters only return its results.
 */
package com.talsaro.sport.common.utils;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The path and query parameters of a URL. Parameter values stay as they stand in the URL (still
 * percent-encoded); a name without "=" gets "".
 */
public class QueryParams {

    private final String path;
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public QueryParams(String url) {
        // URI.create throws IllegalArgumentException for text that is not a valid URI.
        URI uri = URI.create(url);
        path = uri.getPath();
        // getRawQuery gives null when there is no '?', which leaves the map empty.
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                // Empty pieces, as from "&&" or a trailing '&', are skipped.
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    params.put(pair, "");
                } else {
                    // The split is at the first '=' only, and a repeated name keeps its first
                    // position but takes the last value. For "?x=1&z=a=b&x=2", x is "2" and z is
                    // "a=b".
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the live map, so changes made through it alter this object.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
