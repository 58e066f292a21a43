/*
 * Holds an in-app link as a path plus its query parameters, and builds one from a raw link string.
 * parse rewrites the custom scheme to http so that QueryParams can split the path from the query.
 * Any failure, including a null argument, yields null instead of an exception.
 */
package com.talsaro.sporti.api;

import com.talsaro.sport.common.utils.QueryParams;

import java.io.Serializable;
import java.util.Map;

public class DeepLinkData implements Serializable {
    public String url = "";
    public Map<String, String> params = null;

    public DeepLinkData() {

    }

    public DeepLinkData(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public static DeepLinkData parse(String uri) {
        try {
            // Links that name the app package keep it as the host. Other links get a fixed host
            // prefix, so their first segment is read as part of the path rather than as a host.
            if (uri.startsWith("yodo://com.talsaro.sporti")) {
                uri = uri.replace("yodo://", "http://");
            } else {
                uri = uri.replace("yodo://", "http://test.com/");
            }

            QueryParams linkur = new QueryParams(uri);

            String url = linkur.getPath();
            Map<String, String> params = linkur.getParams();

            return new DeepLinkData(url, params);
        } catch (Throwable throwable) {

        }

        return null;
    }
}
