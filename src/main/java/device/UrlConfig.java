package device;

/**
 * The web addresses the app opens or loads, and the one setting that points the app at another
 * server. The addresses written in the code are the defaults. When the Java system property
 * {@value #SERVER_PROPERTY} names a server (for example {@code http://127.0.0.1:8080}), every
 * address built through {@link #resolve(String)} keeps its path and query but goes to that server
 * instead of its own host; the stand-in server of stubs/server answers there.
 */
public final class UrlConfig {

    public static final String SERVER_PROPERTY = "smartscan.server";

    private static final String USER_AGREEMENT_URL = "https://api.scanner.example/camera-api/h5/userAgreement.html";
    private static final String PRIVACY_POLICY_URL = "https://api.scanner.example/camera-api/h5/privacyPolicy.html";
    private static final String MEMBERS_URL = "https://api.scanner.example/camera-api/h5/memberAgreement.html";

    private UrlConfig() {
    }

    /**
     * The address to use for {@code url}: unchanged unless the setting names a server, then the
     * same path and query on that server.
     */
    public static String resolve(String url) {
        // Read on every call, so a property set while the app runs applies to the next address
        // built.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        // The path starts at the first '/' after "://"; with no "://" or no such '/', the path is
        // empty and only the server is returned.
        int pathStart = schemeEnd < 0 ? -1 : url.indexOf('/', schemeEnd + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        return server.endsWith("/") ? server.substring(0, server.length() - 1) + path : server + path;
    }

    /** 用户协议 */
    public static String getUserAgreementUrl() {
        return resolve(USER_AGREEMENT_URL);
    }

    /** 隐私政策 */
    public static String getPrivacyPolicyUrl() {
        return resolve(PRIVACY_POLICY_URL);
    }

    /** 会员付费协议 / 自动续费协议 */
    public static String getMembersUrl() {
        return resolve(MEMBERS_URL);
    }
}
