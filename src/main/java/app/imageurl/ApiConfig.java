package app.imageurl;

import java.net.URI;
import java.net.URISyntaxException;

public class ApiConfig {

    protected static String prodUrl;
    protected static String devUrl;
    protected static String testUrl;
    protected static String customUrl;

    /**
     * This is static, so one environment applies to the whole process.
     */
    private static Environment2 environment = Environment2.PROD;

    /**
     * A string that parses returns its host, which is null when it has no authority. A string that
     * does not parse comes back with one trailing "/" removed.
     */
    public static String extractHost(String url) {
        if (url != null && !url.isEmpty()) {
            try {
                URI uri = new URI(url);
                return uri.getHost();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        //fallback to the input without its trailing "/" if any
        return (url != null && url.endsWith("/")) ? url.substring(0, url.length()-1) : url;
    }

    public static Environment2 getEnvironment() {
        return environment;
    }



    public enum Environment2 {
        PROD,
        DEV,
        TEST
    }

    /**
     * Any environment other than DEV or TEST gets prodUrl. An unset URL is returned as null.
     */
    public static String getUrl() {
        String ret = prodUrl;
        if (environment == Environment2.DEV) {
            ret = devUrl;
        } else if (environment == Environment2.TEST) {
            ret = testUrl;
        }
        return ret;
    }

    /**
     * The custom URL (EnvironmentDialog's "custom_url" preference, read by UrlUtil.initEnvironment)
     * wins over the environment's gateway URL when it is set. One trailing "/" is removed.
     */
    public static String getMobileGatewayUrl() {
        String url = (customUrl != null && !customUrl.isEmpty()) ? customUrl : getUrl();
        return (url != null && url.endsWith("/")) ? url.substring(0, url.length() - 1) : url;
    }

    /** The custom URL when one is set, else null. */
    public static String getCustomUrl() {
        return (customUrl != null && !customUrl.isEmpty()) ? customUrl : null;
    }

    public static void setEnvironment(Environment2 env) {
        ApiConfig.environment = env;
    }
}
