/*
 * Parses a URL-style query into an ordered map, splitting pairs on "&" and each pair on its first
 * "=" only, so "a=b=c" gives key a with value "b=c", then decoding both parts as UTF-8.
 */
package com.brarilor.beike;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Utils {
    public static Map<String, String> splitQuery(String queryString) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String[] pairs = queryString.split("&");
        for (String pair : pairs) {
            // 只按第一个 "=" 拆分，没有值时视为空串
            String[] keyValue = pair.split("=", 2);
            String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "";
            // A repeated key overwrites the earlier value, so "a=1&a=2" yields a=2.
            query_pairs.put(URLDecoder.decode(keyValue[0], "UTF-8"), value);
        }
        return query_pairs;
    }
}
