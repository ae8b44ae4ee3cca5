package app.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import account.UserSession;
import auth.session.WebCookieManager;
import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Builds the OkHttp clients of the app. All of them share one connection pool and its timeouts;
 * they differ in what they add on top: an HTTP cache in the app's cache directory, the WebView's
 * cookies, or the signed-in customer's bearer token.
 */
public class HttpClientFactory {

    private static final long TIMEOUT_SECONDS = 30;
    private static final long CACHE_SIZE = 10L * 1024 * 1024;

    private static final OkHttpClient baseClient = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();

    private static Cache cache;

    /**
     * The plain client, without cache, cookies or token.
     */
    public static OkHttpClient createClient() {
        return baseClient;
    }

    /**
     * The client with the signed-in customer's token, as createAuthenticatedOkHttpClient adds it,
     * and an HTTP cache in the context's cache directory. Without a context it has no cache.
     */
    public static OkHttpClient createClient(Context context) {
        OkHttpClient client = createAuthenticatedOkHttpClient(context);
        return context == null ? client : client.newBuilder().cache(getCache(context)).build();
    }

    /**
     * Sends and stores cookies through the process's CookieHandler (WebCookieManager, which keeps
     * them in the WebView's cookie store), so a session the server sets is seen by the WebViews.
     */
    public static OkHttpClient createOkHttpClientWithCookieStore() {
        CookieHandler handler = CookieHandler.getDefault();
        if (handler == null) {
            handler = new WebCookieManager();
        }
        return baseClient.newBuilder().cookieJar(new CookieHandlerJar(handler)).build();
    }

    /**
     * Adds "Authorization: Bearer" with the signed-in customer's access token to every request.
     * An expired token is renewed with the refresh token before the request goes out. Guests get
     * the requests without the header.
     */
    public static OkHttpClient createAuthenticatedOkHttpClient(Context context) {
        return baseClient.newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            UserSession session = UserSession.getInstance();
            if (session.isLoggedIn()) {
                session.load();
                String token = session.getToken();
                if (token != null) {
                    request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                }
            }
            return chain.proceed(request);
        }).build();
    }

    private static synchronized Cache getCache(Context context) {
        if (cache == null) {
            cache = new Cache(new File(context.getCacheDir(), "http"), CACHE_SIZE);
        }
        return cache;
    }

    /**
     * OkHttp's CookieJar over a java.net.CookieHandler.
     */
    private static final class CookieHandlerJar implements CookieJar {
        private final CookieHandler handler;

        CookieHandlerJar(CookieHandler handler) {
            this.handler = handler;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            List<String> values = new ArrayList<>();
            for (Cookie cookie : cookies) {
                values.add(cookie.toString());
            }
            try {
                handler.put(url.uri(), Collections.singletonMap("Set-Cookie", values));
            } catch (IOException e) {
                // the cookies of this response are not kept
                e.printStackTrace();
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            Map<String, List<String>> headers;
            try {
                headers = handler.get(url.uri(), Collections.<String, List<String>>emptyMap());
            } catch (IOException e) {
                return result;
            }
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (!"Cookie".equalsIgnoreCase(header.getKey()) || header.getValue() == null) {
                    continue;
                }
                for (String value : header.getValue()) {
                    // "a=1; b=2" holds one cookie per pair
                    for (String pair : value.split(";")) {
                        int equals = pair.indexOf('=');
                        if (equals > 0) {
                            Cookie cookie = new Cookie.Builder()
                                    .name(pair.substring(0, equals).trim())
                                    .value(pair.substring(equals + 1).trim())
                                    .domain(url.host())
                                    .build();
                            result.add(cookie);
                        }
                    }
                }
            }
            return result;
        }
    }
}
