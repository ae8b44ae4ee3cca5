/*
 * Defines string codes for actions and errors. Action codes join the prefix "A" with a number and
 * an underscore, so ACTION_LOGIN is "A1_". Retrofit errors join "R" with a digit, giving "R1" and
 * "R2".
 */
package de.belvevel.lib.model;

public final class ErrorCode {
    /**
     * Package-private, so only this package can build further action codes from it.
     */
    static final String ACTION_PREFIX = "A";

    public static final String ACTION_LOGIN = ACTION_PREFIX + "1_";
    public static final String ACTION_LOGOUT = ACTION_PREFIX + "2_";
    public static final String ACTION_WEBVIEW = ACTION_PREFIX + "3_";

    public static final String ERROR_SSL = "S_";
    public static final String ERROR_RETROFIT_PREFIX = "R";

    public static final String ERROR_RETROFIT_NETWORK = ERROR_RETROFIT_PREFIX + "1";
    public static final String ERROR_RETROFIT_SERVER = ERROR_RETROFIT_PREFIX + "2";
    public static final String ERROR_HTTP_NOT_OK = "H_N200";

    public static final String ERROR_USER_NOT_LOGGED_IN = "U1";
    public static final String ACTION_PHOTOUPLOAD = ACTION_PREFIX + "4_";

    public static final String HTTP_TIMEOUT="TIMEOUT";
}
