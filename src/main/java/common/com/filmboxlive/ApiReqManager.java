/*
 * Builds request URLs and parameter maps for a video service's web endpoints, and holds the JSON
 * key names used to read their responses. Every method is static and only assembles strings or
 * maps; none of them sends a request. Most URLs are made by joining a base address, an endpoint
 * name and query values, and only some of those values are URL-encoded. The mutable static
 * PLATFORM is shared state that several builders read when they are called, so assigning it
 * changes every URL built afterwards.
 */
package common.com.filmboxlive;

import android.os.Build;

import common.com.filmboxlive.pojo.Watchable;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiReqManager {

    /**
     * Base address for the plugin endpoints; the WS_TAG constants are endpoint names for it,
     * though getPackageDetails and getMoviesUrl write their endpoint names inline instead.
     */
    public static final String FILMBOX_SERVER_URL = "http://api.invideous.com/plugin/";
    public static final String WS_TAG_REGISTER = "register";
    public static final String WS_TAG_LOGIN = "login";
    public static final String WS_TAG_LOGOUT = "logout";
    public static final String WS_TAG_SAVE_CARD_URL = "save_card";
    public static final String WS_TAG_GET_USER_INFO = "get_user_info";
    public static final String WS_TAG_GET_MOVIES = "get_movies";
    public static final String WS_TAG_GET_STREAM_URL = "get_stream";
    public static final String WS_TAG_GET_STREAM_URL2 = "get_stream2";
    public static final String WS_TAG_LOGIN_PROMO = "login_promo";
    public static final String WS_TAG_GET_PACKAGE_DETAILS = "package_details";
    public static final String WS_TAG_SAVE_AMAZON = "save_amazon";
    public static final String WS_TAG_LOGIN_AMAZON = "login_account";

    /**
     * Full payment endpoint addresses; VALIDATE_USER_ID is derived by appending "validateUserId"
     * to the TOOCAST prefix.
     */
    public static final String SAVE_AMAZON_URL = "https://platform.example/payment/amazon/verify";
    public static final String TOOCAST = "https://platform.example/payment/amazon/";
    public static final String VALIDATE_USER_ID = TOOCAST + "validateUserId";

    /**
     * Base address for the content endpoints built by getCategoriesUrl and getLocalizationUrl.
     */
    public static final String CMS_SERVER_URL = "http://cms.example:3000/api/v0.1/";
    public static final String WS_TAG_GET_CATEGORIES = "get_categories";

    public static final String WS_TAG_GET_COUNTRIES = "get_countries";
    public static final String WS_TAG_GET_LOCALIZATION = "get_localization";

    /**
     * Empty by default and read at call time as a path segment, referrer or platform value by the
     * category, localization, register, login, promo, grant-access and card-payment builders.
     */
    public static String PLATFORM = "";
    public static String DOMAIN = "garletro";
    public static String DEVICE = "Amazon_FireTV4k";

    /**
     * Puts the country code, PLATFORM and lastDate into path segments, none of them encoded; with
     * countryCode "PL", lastDate "0" and PLATFORM still empty, the result ends in
     * "getAllCategories/PL//0".
     */
    public static String getCategoriesUrl(String countryCode, String lastDate) {
        String st = CMS_SERVER_URL + "getAllCategories/"+countryCode+"/";
        st += PLATFORM + "/" + lastDate;
        return st;
    }

    /**
     * Uses the same path layout as getCategoriesUrl, under getLocalization.
     */
    public static String getLocalizationUrl(String countryCode, String lastDate) {
        String st = CMS_SERVER_URL + "getLocalization/"+countryCode+"/";
        st += PLATFORM + "/" + lastDate;
        return st;
    }

    /**
     * The password is appended twice, as password and repeat_password, so the two always match;
     * email and password go through URLEncoder (a space becomes '+'), while publisherId and
     * PLATFORM are appended as given.
     */
    public static String getRegisterUrl(String email, String password, String publisherId) {
        String st = FILMBOX_SERVER_URL + WS_TAG_REGISTER + "?email=";
        st += URLEncoder.encode(email);
        st += "&password=";
        st += URLEncoder.encode(password);
        st += "&repeat_password=";
        st += URLEncoder.encode(password);
        st += "&publisher_id=";
        st += publisherId;
        st += "&referrer=";
        st += PLATFORM;
        return st;
    }

    /**
     * Only email and password are encoded, and PLATFORM goes under the platform parameter rather
     * than referrer.
     */
    public static String getLoginUrl(String email, String password) {
        String st = FILMBOX_SERVER_URL + WS_TAG_LOGIN + "?username=";
        st += URLEncoder.encode(email);
        st += "&password=";
        st += URLEncoder.encode(password);
        st += "&platform=";
        st += PLATFORM;
        return st;
    }

    public static String getLogoutUrl(String sessionId) {
        String st = FILMBOX_SERVER_URL + WS_TAG_LOGOUT + "?session_id=";
        st += sessionId;
        return st;
    }
    public static String getPackageDetails(String packageId ) {

        String st = FILMBOX_SERVER_URL + "get_package_details?package_id=";
        st += packageId;
        return st;
    }
    /**
     * Packs the fields into a JSON object, has Signature sign its text with the two keys, and
     * places both the JSON text and the signature in the query of a voucher-redemption URL, so the
     * signed text and the sent text come from the same object.
     */
    public static String getLoginPromoUrl(String email, String voucherCode, String privateKey, String publicKey, JSONObject selectedPackage) {
        JSONObject data=new JSONObject();
        try {
            data.put(ApiReqManager.JSON_KEY_EMAIL,email);
            data.put("voucher_code", voucherCode);
            data.put("referrer", ApiReqManager.PLATFORM);
            // optString yields "" when the package has no "id"; a null selectedPackage throws
            // NullPointerException here, which the broad catch absorbs, leaving item_id and
            // item_type out of data.
            data.put("item_id", selectedPackage.optString(ApiReqManager.JSON_KEY_ID));
            data.put("item_type", "package");
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("data : "+data.toString());

        // If signing throws, the exception is printed and sign stays "", so a URL with an empty
        // sig value is still returned.
        String sign = "";
        try {
            Signature sig = new Signature(privateKey, publicKey, data.toString());
            sign = sig.encode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("public : "+publicKey);
        System.out.println("sign : "+sign);

        // JSON text contains braces, quotes and colons, so data and sign are encoded for the
        // query; publicKey is appended unencoded.
        String URL = "http://api.invideous.com/write/redeem_total_voucher?data=" + URLEncoder.encode(data.toString()) + "&sig=" + URLEncoder.encode(sign)
                + "&key=" + publicKey;

        return URL;
    }

    /**
     * Builds the same signed redemption URL as getLoginPromoUrl, but with recurrent set to "F" and
     * no voucher code.
     */
    public static String getGrantAccessUrl(String email, String privateKey, String publicKey, JSONObject selectedPackage) {
        JSONObject data = new JSONObject();
        String manufacturer = Build.MANUFACTURER;
        try {
            data.put(ApiReqManager.JSON_KEY_EMAIL, email);
            data.put("recurrent", "F");
            data.put("referrer", ApiReqManager.PLATFORM);
            // Only JSONException is caught here, so a null selectedPackage ends the call with a
            // NullPointerException.
            data.put("item_id", selectedPackage.optString(ApiReqManager.JSON_KEY_ID));
            data.put("item_type", "package");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The Signature constructor is outside the try, so an exception from it reaches the
        // caller; only a failure in encode() falls back to an empty sig.
        Signature sig = new Signature(privateKey, publicKey, data.toString());
        String sign = "";
        try {
            sign = sig.encode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String URL = "http://api.invideous.com/write/redeem_total_voucher?data=" + URLEncoder.encode(data.toString()) + "&sig=" + URLEncoder.encode(sign)
                + "&key=" + publicKey;

        return URL;
    }

    /**
     * With videoId "v1" and sessionId "s1" the result ends in
     * "get_user_info?video_id=v1&session_id=s1"; a null or empty videoId gives
     * "get_user_info?session_id=s1", since each branch writes its own '?'.
     */
    public static String getUserInfoUrl(String videoId, String sessionId) {
        String st = FILMBOX_SERVER_URL + WS_TAG_GET_USER_INFO;
        if (videoId != null && videoId.length() != 0) {
            st += "?video_id=";
            st += videoId;
            st += "&session_id=";
            st += sessionId;
        } else {
            st += "?session_id=" + sessionId;
        }
        return st;
    }

    /**
     * The host is written inline, not taken from FILMBOX_SERVER_URL or WS_TAG_SAVE_CARD_URL, and
     * every value apart from the spaces in name is appended as given.
     */
    public static String getSaveCardUrl(String sessionId, String name, String cardNo, String cvv2, String expMonth, String expYear) {
        String st = "http://api.inplayer.com/plugin/save_card?name=";
        // Only spaces are escaped, to %20; a null name throws NullPointerException before any URL
        // is built.
        name = name.replace(" ", "%20");
        st += name;
        st += "&number=";
        st += cardNo;
        st += "&cvv2=";
        st += cvv2;
        st += "&exp_month=";
        st += expMonth;
        st += "&exp_year=";
        st += expYear;
        st += "&session_id=";
        st += sessionId;
        return st;
    }

    /**
     * Escapes only the spaces in friendlyName, as getSaveCardUrl does; item_id is the package's
     * "id" (empty if absent), and item_type, is_debit=0 and save_card=1 are fixed.
     */
    public static String getmakePaymentUrl(String cardNo, String cvvCode,String expiryMonth, String expirtyYear, String friendlyName, JSONObject selectedPackage, String SessionId) {
        friendlyName = friendlyName.replace(" ","%20");
        String st = "http://api.inplayer.com/plugin/make_card_payment?item_id=";
        st += selectedPackage.optString(JSON_KEY_ID);
        st += "&item_type=";
        st += "package";
        st += "&card_number=";
        st += cardNo;

        st += "&cvv_code=";
        st += cvvCode;
        st += "&expiry_month=";
        st += expiryMonth;
        st += "&expiry_year=";
        st += expirtyYear;
        st += "&name_on_card=";
        st += friendlyName;
        st += "&is_debit=0&save_card=1&session_id=";
        st += SessionId;
        st += "&referrer="+PLATFORM;
        return st;
    }

    /**
     * The query order is fixed: sort option, then publisher, package, genre filter, page size and
     * page number, all appended raw; with pagination "20" and page "1" the URL ends in
     * "records_per_page=20&page=1".
     */
    public static String getMoviesUrl(String category, String pagination, String page, String publisherId, String packageId) {
        String wsTag = "get_package_videos";
        String st = FILMBOX_SERVER_URL + wsTag + "?custom_order_by_order_priority=asc&";
        st += "publisher_id=";
        st += publisherId;
        st += "&";
        st += "package_id=";
        st += packageId;
        st += "&";
        st += "custom_filter_by_genre=";
        st += category;
        st += "&";
        st += "records_per_page=";
        st += pagination;
        st += "&";
        st += "page=";
        st += page;
        return st;
    }


    /**
     * Some keys differ only in case or separator, such as JSON_KEY_Country "country" versus
     * JSON_KEY_COUNTRY "Country", and JSON_KEY_COUNTRY_CODE versus JSON_KEY_COUNTRYCODE, so each
     * lookup has to use the exact spelling.
     */
    public static final String JSON_KEY_RESULT = "result";
    public static final String JSON_KEY_MESSAGE = "message";
    public static final String JSON_KEY_SESSION_ID = "session_id";
    public static final String JSON_KEY_USERNAME = "username";
    public static final String JSON_KEY_FULLNAME = "fullname";
    public static final String JSON_KEY_FIRST_NAME = "first_name";
    public static final String JSON_KEY_LAST_NAME = "last_name";
    public static final String JSON_KEY_SCREENNAME = "screenname";
    public static final String JSON_KEY_ADDRESS = "address";
    public static final String JSON_KEY_CITY = "city";
    public static final String JSON_KEY_ZIP_CODE = "zip_code";
    public static final String JSON_KEY_ROLES = "roles";
    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_BALANCE = "balance";
    public static final String JSON_KEY_CURRENCY = "currency";
    public static final String JSON_KEY_COUNTRY_CODE = "country_code";
    public static final String JSON_KEY_Country = "country";
    public static final String JSON_KEY_LOGGED_AT = "logged_at";
    public static final String JSON_KEY_SOCIAL_LOGIN = "social_login";
    public static final String JSON_KEY_TARIFFS = "tariffs";
    public static final String JSON_KEY_PERIOD_TYPE = "period_type";
    public static final String JSON_KEY_PERIOD_LENGTH = "period_length";
    public static final String JSON_KEY_TOTAL_RECORDS = "total_records";
    public static final String JSON_KEY_VIDEOS = "videos";
    public static final String JSON_KEY_CUSTOM_FILTER = "custom_filter_by_genre";
    public static final String JSON_KEY_PAGE = "page";
    public static final String JSON_KEY_PAGINATION = "records_per_page";
    public static final String JSON_KEY_VIDEO_INFO = "video_info";
    public static final String JSON_KEY_PUBLISHER_ID = "publisher_id";
    public static final String JSON_KEY_PACKAGE_ID = "package_id";
    public static final String JSON_KEY_SAVED_CARDS = "saved_cards";
    public static final String JSON_KEY_IS_PAID = "is_paid";
    public static final String JSON_KEY_GUEST = "guest";
    public static final String JSON_KEY_RANDOM = "random";
    public static final String JSON_KEY_BACKGROUND = "subscription_wellcome";

    public static final String JSON_KEY_STATUS = "status";
    public static final String STATUS_SUCCESS = "success";
    public static final String JSON_KEY_USER_INFO = "user_info";
    public static final String JSON_KEY_ACTIVE = "active";

    public static final String JSON_KEY_COUNTRY = "Country";
    public static final String JSON_KEY_COUNTRYCODE = "countryCode";
    public static final String JSON_KEY_CLIENT_IP = "ClientIP";
    public static final String JSON_KEY_LANGUAGE = "language";

    public static final String JSON_KEY_PRIVATE_KEY = "private_key";
    public static final String JSON_KEY_PUBLIC_KEY = "public_key";

    public static final String JSON_KEY_RESPONSE = "response";
    public static final String JSON_KEY_CHECKSUM = "checksum";
    public static final String JSON_KEY_SEARCH_NAME = "searchName";
    public static final String JSON_KEY_EMAIL = "email";
    public static final String JSON_KEY_FREE_TRIAL_CODE = "free_trail2";
    public static final String JSON_KEY_LAST_UPDATE = "lastUpdate";
    public static final String JSON_KEY_SYSTEM_BALANCE = "system_balance";
    public static final String JSON_KEY_LIST = "list";


    public static final String JSON_KEY_IMPAYTIENT_REGISTERED = "impaytient_registered";

    public static final String JSON_KEY_ORDER_NUMBER = "orderNumber";
    public static final String JSON_KEY_NAME = "name";

    /**
     * Appends the watchable's lgUrl and id fields as given, so the URL held in lgUrl is not
     * encoded inside mov_url; is_live is fixed to 0.
     */
    public static String getStreamingUrl(Watchable movie, String pubId, String sessionId) {
        String st = "http://services.example/android/android_service_V2/services.aspx?method=GetMovieTicket&mov_url=";
        st += movie.lgUrl;
        st += "&mov_id=";
        st += movie.id;
        st += "&pub_id=";
        st += pubId;
        st += "&is_live=0&session_id=";
        st += sessionId;
        return st;
    }


    /**
     * Returns parameters as a map instead of a URL; the keys are spelled in differing case
     * (PublisherId, CountryCode, email, userId, receiptId), and HashMap gives no fixed iteration
     * order.
     */
    public static HashMap<String, String> getSaveAmazonParamsMap(String pubId, String country, String email, String userId, String receiptId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PublisherId", pubId);
        map.put("CountryCode", country);
        map.put("email", email);
        map.put("userId", userId);
        map.put("receiptId", receiptId);
        return map;
    }

    /**
     * Uses the same PublisherId and CountryCode keys as getSaveAmazonParamsMap, plus userId,
     * without email or receiptId.
     */
    public static HashMap<String, String> getValidateUserId(String pubId, String country, String userId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("PublisherId", pubId);
        map.put("CountryCode", country);
        map.put("userId", userId);
        return map;
    }


    /**
     * Uses snake_case publisher_id here rather than PublisherId; the provider is fixed and the
     * token goes under provider_session_token.
     */
    public static HashMap<String, String> getAmazonLogin(String pubId, String amazonToken) {
        HashMap<String, String> map = new HashMap<>();
        map.put("publisher_id", pubId);
        map.put("provider", "Amazon");
        map.put("provider_session_token", amazonToken);
        return map;
    }

    /**
     * Returns only the login_account endpoint address; the overload that takes arguments builds
     * just its parameters.
     */
    public static String getAmazonLogin() {
        return FILMBOX_SERVER_URL + WS_TAG_LOGIN_AMAZON;
    }
}
