/*
 * Bridges java.net cookie handling to the Android WebView cookie store, so HTTP clients that use
 * this handler and WebViews see the same cookies. Outgoing requests get the WebView's cookie
 * string for the URL as a single Cookie header after a character check. Incoming Set-Cookie and
 * Set-Cookie2 values are written straight into the WebView store. Static helpers read, parse and
 * flush that same store.
 */
package auth.session;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.internal.Util;

public class WebCookieManager extends CookieManager {

  private static final String TAG = WebCookieManager.class.getName();

  private android.webkit.CookieManager webCookieManager = android.webkit.CookieManager.getInstance();

  public WebCookieManager() {
    this(null);
  }

  public WebCookieManager(CookiePolicy cookiePolicy) {
    super(null, cookiePolicy);
  }

  /**
   * Rejects a null or empty name, name characters at or below space or at or above 127, and value
   * characters below 32 other than tab or at or above 127. For example, a value containing a
   * newline (10) throws IllegalArgumentException.
   */
  protected static void checkHeader(String name, String value) {
    Objects.requireNonNull(name, "name == null");
    if (name.isEmpty()) {
      throw new IllegalArgumentException("name is empty");
    }
    for (int i = 0, length = name.length(); i < length; i++) {
      char c = name.charAt(i);
      if (c <= 32 || c >= 127) {
        throw new IllegalArgumentException(Util.format("Unexpected char %#04x at %d in header name: %s",
            (int) c, i, name));
      }
    }
    if (value == null) {
      throw new NullPointerException("value for name " + name + " == null");
    }
    for (int i = 0, length = value.length(); i < length; i++) {
      char c = value.charAt(i);
      if ((c <= 31 && c != '\t') || c >= 127) {
        throw new IllegalArgumentException(
            Util.format("Unexpected char %#04x at %d in %s value: %s",
                (int) c, i, name, value));
      }
    }
  }

  /**
   * Splits on semicolons, keeps entries whose text contains the name ignoring case, then splits
   * each one at the first '=' and compares the trimmed key. For "a=1; SID=x=y" and "sid" this
   * returns "x=y". The last matching entry wins, the value is not trimmed, and a null cookie or no
   * match gives null.
   */
  public static String getCookieValue(String cookie, String name) {
    String result = null;
    if (cookie != null) {
      String[] cookies = cookie.split(";");
      for (String entry : cookies) {
        if (entry.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
          String[] bobek = entry.split("=", 2);
          if (bobek.length > 1 && bobek[0].trim().equalsIgnoreCase(name)) {
            result = bobek[1];
          }
        }
      }
    }
    return result;
  }

  // this will return you cookies for the given URL
  public static String getCookie2(String string) {
    return android.webkit.CookieManager.getInstance().getCookie(string);
  }

  private boolean isSetCookieHeader(String key) {
    return "Set-Cookie2".equalsIgnoreCase(key) || "Set-Cookie".equalsIgnoreCase(key);
  }

  public static void flushCookies() {
    android.webkit.CookieManager.getInstance().flush();
  }

  @Override
  public Map<String, List<String>> get(URI uri, Map<String, List<String>> justforheadercookie) {
    // Null arguments yield an empty mutable map rather than null.
    if (uri == null || justforheadercookie == null) {
      return new HashMap<>();
    }

    String url = uri.toString();
    Map headers = new HashMap();
    String cookie = this.webCookieManager.getCookie(url);
    if (cookie != null) {
      try {
        // An illegal character drops the whole Cookie header, so the request goes out without any
        // cookies.
        checkHeader("Cookie", cookie);
        headers.put("Cookie", Collections.singletonList(cookie));
      } catch (IllegalArgumentException e) {
        new StringBuilder().append("Ignoring cookie because of illegal character: ").append("\n").append(cookie);
      }
    }
    return headers;
  }

  @Override
  public void put(URI uri, Map<String, List<String>> justforheadercookie) {
    if (uri != null && justforheadercookie != null) {
      String url = uri.toString();
      for (String headerKey : justforheadercookie.keySet()) {
        if (headerKey != null && isSetCookieHeader(headerKey)) {
          List<String> headerValues = justforheadercookie.get(headerKey);
          for (String headerValue : headerValues) {
            webCookieManager.setCookie(url, headerValue);
          }
        }
      }
    }
  }
}
