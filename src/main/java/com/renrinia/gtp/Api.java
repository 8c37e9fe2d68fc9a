/*
 * Builds the app's endpoint URLs once per instance. Chart URLs sit under a socket base read from
 * the gtp.socketUrl system property. Service URLs sit under a portal prefix that getApi builds
 * from gtp.host and apiVersion. All of them are computed by field initializers in declaration
 * order while the object is constructed, and getInstance hands out one lazily created shared
 * instance.
 */
package com.renrinia.gtp;

public class Api {

    private static Api api;
    /**
     * Static, so it is already set when the instance field initializers below call getApi and
     * splice it into the path.
     */
    private static String apiVersion = "v1.0";

    public static String APP_STATUS_OK = "1000";
    public static String DISALLOW_ACTION_PURCHASE = "1001";
    public static String DISALLOW_ACTION_SELL = "1002";
    public static String RETRY_AUTH_EXCEEDED = "1003";

    public final String apiKey = "YOUR_API_KEY"; //mobile api key

    /**
     * Read once per instance. The chart URLs below are concatenated from it during construction,
     * so reassigning socketUrl later does not change them.
     */
    public String socketUrl = System.getProperty("gtp.socketUrl", "https://chart-socket.example");
    public String liveChartUrl = socketUrl + "/c30";
    public final String chartByHour = socketUrl + "/getHourly?hour=";
    public final String chartByDay = socketUrl + "/getDaily?day=";
    public final String chartByWeek = socketUrl + "/getWeekly?week=";
    public final String chartByMonth = socketUrl + "/getMonthly?month=";

    public final String updatePushToken = getApi() + "phone/update";
    public String tncApi = getApi() + "content/terms-conditions";
    public String noticeApi = getApi() + "content/important-notice";
    public final String getUserBalanceApi = getApi() + "balance";

    public final String generateOTP = getApi() + "otp";
    public final String submitOtp = getApi() + "otp/verify";
    public final String updatePassword = getApi() + "myuser/chgpwd";
    public final String updatePasswordFromInside = getApi() + "myuser/chgmypwd";
    public final String getNotifications = getApi() + "announcements";
    /**
     * Resolves to the same balance URL as getUserBalanceApi.
     */
    public final String getLimits = getApi() + "balance";
    public final String aboutUs = getApi() + "content/about-us";

    public final String productList = getApi() + "products";
    public final String tradeBookSpotOrder = getApi() + "tradebook/";
    public final String tradeBookFutureOrder = getApi() + "tradebookfuture/";
    public final String unfulfillPO = getApi() + "unfillpo";
    public final String salesVerify = getApi() + "sales/verify";
    public final String purchaseVerify = getApi() + "purchase/verify";
    /**
     * These two, like the tradebook URLs, end with a slash, while askConfirm and bidConfirm do
     * not.
     */
    public final String salesConfirm = getApi() + "sales/";
    public final String purchaseConfirm = getApi() + "purchase/";

    public final String getUserDetails = getApi() + "myuser";
    public final String updateUserDetails = getApi() + "myuser/update";
    public final String askVerify = getApi() + "ask/verify";
    public final String bidVerify = getApi() + "bid/verify";
    public final String askConfirm = getApi() + "ask";
    public final String bidConfirm = getApi() + "bid";

    public final String uploadImage = getApi() + "myuser/upload-pic";
    public final String cancelBid = getApi() + "bid/cancel";
    public final String cancelAsk = getApi() + "ask/cancel";

    public Api() {
    }

    /**
     * Creates the shared instance on the first call and returns it afterwards. The public
     * constructor still allows separate instances, and each one reads the system properties again.
     */
    public static Api getInstance() {
        if (api != null) {
            return api;
        }
        api = new Api();
        return api;
    }

    private String getApi() {
        return getHost() +
                "/CustomerTransaction-portlet/services/api/" +
                apiVersion + "/";
    }

    public String getHost() {
        return System.getProperty("gtp.host", "https://portal-host.example");
    }
}
