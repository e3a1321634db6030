/*
 * Builds an immutable GET address. Builder collects a method path and parameters, build lets
 * APIHelper.executeSign add its fields, and the pairs are then joined with only the values
 * URL-encoded.
 */
package com.talleno.facesdk.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A signed GET address on the face host: Config.DEFAULT_HOST + "/" + method + "?" + the
 * parameters with the public ones and the sign added (APIHelper.executeSign).
 */
public class RequestUrl {
    private final String url;

    private RequestUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }

    public static class Builder {
        private String method;
        private Map<String, Object> params = new HashMap<>();

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder params(Map<String, Object> params) {
            // Copied here, so later changes to the caller's map do not reach the built address.
            this.params = new HashMap<>(params);
            return this;
        }

        public RequestUrl build() {
            // The method must be set before build, since it becomes the path segment after the
            // host.
            StringBuilder sb = new StringBuilder(Config.DEFAULT_HOST).append("/").append(method).append("?");
            Map<String, Object> signed = APIHelper.executeSign(params);
            boolean first = true;
            for (Map.Entry<String, Object> entry : signed.entrySet()) {
                if (!first) {
                    sb.append("&");
                }
                first = false;
                // Keys go in unchanged, while values pass through String.valueOf and encode; a
                // value "a b" becomes a+b, and a null value becomes the text null.
                sb.append(entry.getKey()).append("=").append(encode(String.valueOf(entry.getValue())));
            }
            return new RequestUrl(sb.toString());
        }

        private static String encode(String value) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return value;
            }
        }
    }
}
