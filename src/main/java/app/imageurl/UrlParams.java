/*
 * Reads one parameter from a URL's query string. The encoded query is split into key=value pairs,
 * and the first pair whose key matches is decoded as UTF-8 and returned; null means no pair
 * matched.
 */
package app.imageurl;

import okhttp3.HttpUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlParams {
    public static String getQueryParam(String url, String param) {
        String query = HttpUrl.parse(url).encodedQuery();
        if (query != null) {
            String[] params = query.split("&");
            for (String p : params) {
                String[] keyVal = p.split("=");
                // Pairs with no value ("a" or "a=") are skipped. Only the text between the first
                // and second "=" is used, so "q=dog%20food" gives "dog food".
                if (keyVal.length > 1 && keyVal[0].equals(param)) {
                    String decoded = keyVal[1];
                    try {
                        decoded = URLDecoder.decode(decoded, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return decoded;
                }
            }
        }
        return null;
    }
}
