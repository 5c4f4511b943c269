/*
 * Holds request parameters in insertion order and joins them as URL-encoded key=value pairs
 * separated by '&'.
 */
package cn.telvebex.gamebilling.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put, sent as a URL-encoded query string.
 */
public final class RequestParams {

    /**
     * LinkedHashMap keeps the order of first insertion; putting an existing key again replaces its
     * value but keeps its place.
     */
    private final Map params = new LinkedHashMap();

    public final void put(String key, String value) {
        params.put(key, value);
    }

    public final String toQueryString() {
        StringBuffer sb = new StringBuffer();
        try {
            for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode((String) entry.getKey(), "UTF-8")).append('=');
                // Example: key "name" with value "a b" gives "name=a+b", since URLEncoder encodes
                // a space as '+'.
                sb.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java platforms always support UTF-8, so this branch only turns the checked exception
            // into an unchecked error.
            throw new AssertionError(e);
        }
        return sb.toString();
    }

}
