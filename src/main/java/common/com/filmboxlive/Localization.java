/*
 * Holds the app's interface texts, read from a JSON object of key/value strings, as one shared
 * instance. getInstance(json) builds it through the private constructor, which maps each key
 * constant to a public field and turns "&&&" into line breaks in most values. Later calls return
 * that same object. Because the class is Parcelable, Volleyer can save the instance into a Bundle
 * and put it back with setLocalization. writeToParcel and the Parcel constructor must list the
 * fields in the same order. getInstance() returns null until one of these paths has set the
 * instance.
 */
package common.com.filmboxlive;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Localization implements Parcelable {

    /**
     * These keys are matched with their exact case and underscores, so a JSON key "amazon_header"
     * would not match AMAZON_HEADER, and optString would leave amazonHeader empty.
     */
    public static final String AMAZON_HEADER = "Amazon_Header";
    public static final String AMAZON_SUBTITLE = "Amazon_Bold";
    public static final String AMAZON_TEXT_1 = "Amazon_Text_1";
    public static final String ANDROID_TEXT_1 = "Android_Text_1";

    /**
     * The texts start as empty strings, so a field that no constructor sets reads as blank rather
     * than null. The JSON constructor overwrites them from the keys below, and the Parcel
     * constructor overwrites them from the parcel in write order.
     */
    public String alreadyPurchase = "";
    public String amazonHeader = "";
    public String amazonSubtitle = "";
    public String amazonText = "";
    public String androidText = "";
    public String cardNumber = "";
    public String cast = "";
    public String choosePayment = "";
    public String choosePaymentSubtitle = "";
    public String close = "";
    public String confirmPassword = "";
    public String connectionLostError = "";
    /**
     * Filled from the key "continue" and stored without "&&&" replacement.
     */
    public String _continue = "";
    public String creditCardButton = "";
    public String creditCardInfo1 = "";
    public String creditCardInfo2 = "";
    public String creditCardTitle = "";
    public String creditCardSubtitle = "";
    public String creditCardPrice = "";
    public String cvv = "";
    public String director = "";
    public String dontHaveAccount = "";
    /**
     * Read as-is from "dummy_video_id", so any "&&&" in the value stays literal.
     */
    public String dummyVideoId = "";
    public String exitWarning = "";
    public String expirationDate = "";
    public String email = "";
    public String enterPromo = "";
    public String generalError = "";
    public String havePromo = "";
    public String landingText = "";
    public String landingTitle = "";
    /**
     * loginPicture and loginVideo come from the keys "android_picture" and "android_video", not
     * from keys named like the fields. In the parcel, loginVideo sits after the credit card texts,
     * not next to loginPicture.
     */
    public String loginPicture = "";
    public String loginVideo = "";
    public String login = "";
    public String loginRegister = "";
    /**
     * The e-mail button's label, a separate field from loginRegister. It is filled from the key
     * "loginregister", while loginRegister is filled from "login_register".
     */
    public String loginRegisterEmail = "";
    public String logout = "";
    public String missingFields = "";
    public String monthFree = "";
    public String nameOnCard = "";
    public String no = "";
    public String or = "";
    public String password = "";
    public String payAmazon = "";
    public String payPromo = "";
    public String promo = "";
    public String promoInfo = "";
    public String promoSubtitle = "";
    public String redeemFor = "";
    public String redeemPromo = "";
    public String registerWithPromo = "";
    public String registerWithGoogle = "";
    public String registerWithCredit = "";
    public String register = "";
    public String rememberMe = "";
    public String saveCard = "";
    public String secured128 = "";
    public String subscribe = "";
    public String startApp = "";
    public String username = "";
    public String useAmazon = "";
    public String useEmail = "";
    public String unsupportedError = "";
    public String unknownError = "";
    public String yes = "";

    /**
     * The key numbers are offset from the field names: T0 fills creditCardTitle, T1
     * creditCardSubtitle, T2 creditCardInfo1 and T3 creditCardInfo2. The button, title and price
     * values are kept raw, while the subtitle and the two info texts get "&&&" turned into
     * newlines.
     */
    public static final String CREDIT_CARD_BUTTON = "Credit_Card_Button";
    public static final String CREDIT_CARD_INFO_TEXT_1 = "Credit_Card_T2";
    public static final String CREDIT_CARD_INFO_TEXT_2 = "Credit_Card_T3";
    public static final String CREDIT_CARD_TITLE = "Credit_Card_T0";
    public static final String CREDIT_CARD_SUBTITLE = "Credit_Card_T1";
    public static final String CREDIT_CARD_PRICE = "Credit_Card_Price";

    /**
     * The error messages are keyed by number. For example, the "error_2" string becomes
     * unsupportedError.
     */
    public static final String CONNECTION_LOST_ERROR = "error_1";
    public static final String UNSUPPORTED_VIDEO_ERROR = "error_2";
    public static final String UNKNOWN_ERROR = "error_3";

    /**
     * Fills the close field. The key carries a "popup_" prefix that the field name lacks.
     */
    public static final String CLOSE = "popup_close";
    /**
     * This key differs from LOGIN_REGISTER only by the missing underscore. It feeds the
     * loginRegisterEmail field.
     */
    public static final String LOGIN_REGISTER_EMAIL = "loginregister";
    /**
     * "amazon_pay" fills payAmazon and "promo_pay" fills payPromo; both get "&&&" replaced.
     */
    public static final String PAY_WITH_AMAZON = "amazon_pay";
    public static final String PAY_WITH_PROMO = "promo_pay";
    public static final String EXIT_WARNING = "exit_app";
    public static final String YES = "yes";
    public static final String NO = "no";
    public static final String MISSING_FIELD = "missing_field";
    public static final String GENERAL_ERROR = "general_error";
    public static final String OR = "or";
    /**
     * These two keys differ only in the final digit: "redeem_promo_1" fills redeemFor and
     * "redeem_promo_2" fills redeemPromo. Both are read raw.
     */
    public static final String REDEEM_PROMO_FOR = "redeem_promo_1";
    public static final String REDEEM_PROMO = "redeem_promo_2";
    public static final String ENTER_PROMO = "enter_promo_code";
    public static final String PROMO = "promo_code";
    /**
     * USE_AMAZON and USE_EMAIL must match the JSON keys letter for letter, since optString gives
     * an empty text for any key that does not match.
     */
    public static final String USE_AMAZON = "use_amazon_login";
    public static final String USE_EMAIL = "use_email_adress";
    public static final String CONTINUE = "continue";
    public static final String PROMO_INFO = "register_promo_info";
    public static final String DUMMY_VIDEO_ID = "dummy_video_id";

    /**
     * In this block the JSON constructor reads every key with "&&&" replaced by a newline.
     */
    public static final String ALREADY_PURCHASE = "already_purchase";
    public static final String CARD_NUMBER = "card_number";
    public static final String CAST = "cast";
    public static final String CHOOSE_PAYMENT = "choose_payment";
    public static final String CHOOSE_PAYMENT_SUBTITLE = "choose_payment_subtitle";
    public static final String CONFIRM_PASSWORD = "confirm_password";
    public static final String CVV = "cvv";
    public static final String DIRECTOR = "director";
    public static final String DONT_HAVE_ACCOUNT = "dont_have_account";
    public static final String EXPIRATION_DATE = "expiration_date";
    public static final String EMAIL = "email";
    public static final String HAVE_PROMO = "have_promo";
    public static final String LANDING_TEXT = "landing_text";
    public static final String LANDING_TITLE = "landing_title";
    public static final String LOGIN = "login";
    public static final String LOGIN_PICTURE = "android_picture";
    public static final String LOGIN_REGISTER = "login_register";
    public static final String LOGIN_VIDEO = "android_video";
    public static final String LOGOUT = "logout";
    /**
     * The key has no underscore, unlike the field monthFree.
     */
    public static final String MONTH_FREE = "monthfree";
    public static final String NAME_ON_CARD = "name_on_card";
    public static final String PASSWORD = "password";
    public static final String PROMO_SUBTITLE = "promo_subtitle";
    public static final String REGISTER = "register";
    public static final String REGISTER_WITH_CREDIT = "register_with_credit";
    public static final String REGISTER_WITH_PROMO = "register_with_promo";
    public static final String REGISTER_WITH_GOOGLE = "register_with_google";
    public static final String REMEMBER_ME = "remember_me";
    public static final String SECURED_128 = "secured_128";
    public static final String START_APP = "start_app";
    public static final String USERNAME = "username";
    public static final String SUBSCRIBE = "subscribe";


    /**
     * The one shared object behind getInstance. It stays null until getInstance(json) builds it or
     * setLocalization assigns it. Volleyer.onSaveInstances writes it to a Bundle, and
     * onRestoreInstance passes the restored copy back through setLocalization.
     */
    private static Localization instance;

    /**
     * Reads each text with optString, so a missing key gives an empty string instead of throwing.
     * In most texts the marker "&&&" is turned into a newline. For example, "Line one&&&Line two"
     * becomes two lines. The texts in the block from exitWarning to dummyVideoId, plus
     * creditCardButton, creditCardTitle and creditCardPrice, are kept exactly as received.
     */
    private Localization(JSONObject json) {
        // Example: with no "already_purchase" key, optString gives "" and the replace leaves "". A
        // value "Buy&&&now" becomes "Buy", a newline, then "now".
        alreadyPurchase = json.optString(ALREADY_PURCHASE).replace("&&&", "\n");
        amazonHeader = json.optString(AMAZON_HEADER).replace("&&&", "\n");
        amazonSubtitle = json.optString(AMAZON_SUBTITLE).replace("&&&", "\n");
        amazonText = json.optString(AMAZON_TEXT_1).replace("&&&", "\n");
        androidText = json.optString(ANDROID_TEXT_1).replace("&&&", "\n");
        cardNumber = json.optString(CARD_NUMBER).replace("&&&", "\n");
        cast = json.optString(CAST).replace("&&&", "\n");
        confirmPassword = json.optString(CONFIRM_PASSWORD).replace("&&&", "\n");
        director = json.optString(DIRECTOR).replace("&&&", "\n");
        dontHaveAccount = json.optString(DONT_HAVE_ACCOUNT).replace("&&&", "\n");
        expirationDate = json.optString(EXPIRATION_DATE).replace("&&&", "\n");
        email = json.optString(EMAIL).replace("&&&", "\n");
        havePromo = json.optString(HAVE_PROMO).replace("&&&", "\n");
        login = json.optString(LOGIN).replace("&&&", "\n");
        nameOnCard = json.optString(NAME_ON_CARD).replace("&&&", "\n");
        username = json.optString(USERNAME).replace("&&&", "\n");
        password = json.optString(PASSWORD).replace("&&&", "\n");
        registerWithPromo = json.optString(REGISTER_WITH_PROMO).replace("&&&", "\n");
        subscribe = json.optString(SUBSCRIBE).replace("&&&", "\n");
        cvv = json.optString(CVV).replace("&&&", "\n");
        monthFree = json.optString(MONTH_FREE).replace("&&&", "\n");
        landingText = json.optString(LANDING_TEXT).replace("&&&", "\n");
        landingTitle = json.optString(LANDING_TITLE).replace("&&&", "\n");
        loginPicture = json.optString(LOGIN_PICTURE).replace("&&&", "\n");
        loginVideo = json.optString(LOGIN_VIDEO).replace("&&&", "\n");
        choosePayment = json.optString(CHOOSE_PAYMENT).replace("&&&", "\n");
        choosePaymentSubtitle = json.optString(CHOOSE_PAYMENT_SUBTITLE).replace("&&&", "\n");
        registerWithGoogle = json.optString(REGISTER_WITH_GOOGLE).replace("&&&", "\n");
        registerWithCredit = json.optString(REGISTER_WITH_CREDIT).replace("&&&", "\n");
        startApp = json.optString(START_APP).replace("&&&", "\n");
        register = json.optString(REGISTER).replace("&&&", "\n");
        rememberMe = json.optString(REMEMBER_ME).replace("&&&", "\n");
        promoSubtitle = json.optString(PROMO_SUBTITLE).replace("&&&", "\n");
        secured128 = json.optString(SECURED_128).replace("&&&", "\n");
        loginRegister = json.optString(LOGIN_REGISTER).replace("&&&", "\n");
        logout = json.optString(LOGOUT).replace("&&&", "\n");

        // The three numbered error keys, each with "&&&" turned into newlines.
        connectionLostError = json.optString(CONNECTION_LOST_ERROR).replace("&&&", "\n");
        unsupportedError = json.optString(UNSUPPORTED_VIDEO_ERROR).replace("&&&", "\n");
        unknownError = json.optString(UNKNOWN_ERROR).replace("&&&", "\n");

        close = json.optString(CLOSE).replace("&&&", "\n");
        loginRegisterEmail = json.optString(LOGIN_REGISTER_EMAIL).replace("&&&", "\n");
        payAmazon = json.optString(PAY_WITH_AMAZON).replace("&&&", "\n");
        payPromo = json.optString(PAY_WITH_PROMO).replace("&&&", "\n");
        // From here to dummyVideoId the values are read raw. A "yes" value of "O&&&K" would keep
        // the literal "&&&".
        exitWarning = json.optString(EXIT_WARNING);
        yes = json.optString(YES);
        no = json.optString(NO);
        missingFields = json.optString(MISSING_FIELD);
        generalError = json.optString(GENERAL_ERROR);
        or = json.optString(OR);
        redeemFor = json.optString(REDEEM_PROMO_FOR);
        redeemPromo = json.optString(REDEEM_PROMO);
        enterPromo = json.optString(ENTER_PROMO);
        promo = json.optString(PROMO);
        useAmazon = json.optString(USE_AMAZON);
        useEmail = json.optString(USE_EMAIL);
        _continue = json.optString(CONTINUE);
        promoInfo = json.optString(PROMO_INFO);
        dummyVideoId = json.optString(DUMMY_VIDEO_ID);

        // In the credit card group, only the subtitle and the two info texts get newline
        // replacement.
        creditCardButton = json.optString(CREDIT_CARD_BUTTON);
        creditCardInfo1 = json.optString(CREDIT_CARD_INFO_TEXT_1).replace("&&&", "\n");
        creditCardInfo2 = json.optString(CREDIT_CARD_INFO_TEXT_2).replace("&&&", "\n");
        creditCardTitle = json.optString(CREDIT_CARD_TITLE);
        creditCardSubtitle = json.optString(CREDIT_CARD_SUBTITLE).replace("&&&", "\n");
        creditCardPrice = json.optString(CREDIT_CARD_PRICE);

        amazonHeader = amazonHeader.replace("&&&", "\n");
        amazonSubtitle = amazonSubtitle.replace("&&&", "\n");
        amazonText = amazonText.replace("&&&", "\n");
        androidText = androidText.replace("&&&", "\n");


    }

    /**
     * Reads strings back in exactly the order writeToParcel wrote them, because readString just
     * takes the next string in the parcel. If one method moves a field and the other does not,
     * every later field lands in the wrong variable. For example, swapping the cast and cardNumber
     * writes would put the cast text into cardNumber. The values come back as they were written,
     * with no further "&&&" handling.
     */
    protected Localization(Parcel in) {
        alreadyPurchase = in.readString();
        amazonHeader = in.readString();
        amazonSubtitle = in.readString();
        amazonText = in.readString();
        androidText = in.readString();
        cardNumber = in.readString();
        cast = in.readString();
        confirmPassword = in.readString();
        director = in.readString();
        dontHaveAccount = in.readString();
        expirationDate = in.readString();
        email = in.readString();
        havePromo = in.readString();
        login = in.readString();
        nameOnCard = in.readString();
        username = in.readString();
        password = in.readString();
        registerWithPromo = in.readString();
        subscribe = in.readString();
        cvv = in.readString();
        monthFree = in.readString();
        landingText = in.readString();
        landingTitle = in.readString();
        loginPicture = in.readString();
        // choosePayment follows loginPicture here, matching the write order. loginVideo is read
        // near the end, after creditCardPrice.
        choosePayment = in.readString();
        choosePaymentSubtitle = in.readString();
        registerWithGoogle = in.readString();
        registerWithCredit = in.readString();
        startApp = in.readString();
        register = in.readString();
        rememberMe = in.readString();
        promoSubtitle = in.readString();
        secured128 = in.readString();
        loginRegister = in.readString();
        logout = in.readString();
        connectionLostError = in.readString();
        unsupportedError = in.readString();
        unknownError = in.readString();
        close = in.readString();
        loginRegisterEmail = in.readString();
        payAmazon = in.readString();
        payPromo = in.readString();
        exitWarning = in.readString();
        yes = in.readString();
        no = in.readString();
        missingFields = in.readString();
        generalError = in.readString();
        or = in.readString();
        redeemFor = in.readString();
        redeemPromo = in.readString();
        enterPromo = in.readString();
        promo = in.readString();
        useAmazon = in.readString();
        useEmail = in.readString();
        _continue = in.readString();
        promoInfo = in.readString();
        dummyVideoId = in.readString();
        creditCardButton = in.readString();
        creditCardInfo1 = in.readString();
        creditCardInfo2 = in.readString();
        creditCardTitle = in.readString();
        creditCardSubtitle = in.readString();
        creditCardPrice = in.readString();
        // Read after creditCardPrice to match its place in writeToParcel.
        loginVideo = in.readString();

        // The four Amazon and Android texts appear a second time at the end of the parcel. These
        // reads overwrite the values taken at the start with the second copies, and they keep the
        // reader in step with the four trailing writes.
        amazonHeader = in.readString();
        amazonSubtitle = in.readString();
        amazonText = in.readString();
        androidText = in.readString();
    }

    /**
     * Android uses this to rebuild a Localization from a Parcel, for instance when
     * Bundle.getParcelable restores the instance saved by Volleyer.
     */
    public static final Creator<Localization> CREATOR = new Creator<Localization>() {
        @Override
        public Localization createFromParcel(Parcel in) {

            return new Localization(in);
        }

        // Returns an array of the requested size whose elements are all null.
        @Override
        public Localization[] newArray(int size) {
            return new Localization[size];
        }
    };

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one string at a
     * time, so a field added, removed or moved here must change there too. The flags argument does
     * not affect what is written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(alreadyPurchase);
        parcel.writeString(amazonHeader);
        parcel.writeString(amazonSubtitle);
        parcel.writeString(amazonText);
        parcel.writeString(androidText);
        parcel.writeString(cardNumber);
        parcel.writeString(cast);
        parcel.writeString(confirmPassword);
        parcel.writeString(director);
        parcel.writeString(dontHaveAccount);
        parcel.writeString(expirationDate);
        parcel.writeString(email);
        parcel.writeString(havePromo);
        parcel.writeString(login);
        parcel.writeString(nameOnCard);
        parcel.writeString(username);
        parcel.writeString(password);
        parcel.writeString(registerWithPromo);
        parcel.writeString(subscribe);
        parcel.writeString(cvv);
        parcel.writeString(monthFree);
        parcel.writeString(landingText);
        parcel.writeString(landingTitle);
        parcel.writeString(loginPicture);
        parcel.writeString(choosePayment);
        parcel.writeString(choosePaymentSubtitle);
        parcel.writeString(registerWithGoogle);
        parcel.writeString(registerWithCredit);
        parcel.writeString(startApp);
        parcel.writeString(register);
        parcel.writeString(rememberMe);
        parcel.writeString(promoSubtitle);
        parcel.writeString(secured128);
        parcel.writeString(loginRegister);
        parcel.writeString(logout);
        parcel.writeString(connectionLostError);
        parcel.writeString(unsupportedError);
        parcel.writeString(unknownError);
        parcel.writeString(close);
        parcel.writeString(loginRegisterEmail);
        parcel.writeString(payAmazon);
        parcel.writeString(payPromo);
        parcel.writeString(exitWarning);
        parcel.writeString(yes);
        parcel.writeString(no);
        parcel.writeString(missingFields);
        parcel.writeString(generalError);
        parcel.writeString(or);
        parcel.writeString(redeemFor);
        parcel.writeString(redeemPromo);
        parcel.writeString(enterPromo);
        parcel.writeString(promo);
        parcel.writeString(useAmazon);
        parcel.writeString(useEmail);
        parcel.writeString(_continue);
        parcel.writeString(promoInfo);
        parcel.writeString(dummyVideoId);
        parcel.writeString(creditCardButton);
        parcel.writeString(creditCardInfo1);
        parcel.writeString(creditCardInfo2);
        parcel.writeString(creditCardTitle);
        parcel.writeString(creditCardSubtitle);
        parcel.writeString(creditCardPrice);
        // Written after the credit card texts, in the same place the Parcel constructor reads it.
        parcel.writeString(loginVideo);

        // The second copies of the four Amazon and Android texts, matched by the last four reads
        // in the Parcel constructor.
        parcel.writeString(amazonHeader);
        parcel.writeString(amazonSubtitle);
        parcel.writeString(amazonText);
        parcel.writeString(androidText);
    }

    /**
     * Builds the instance only when none exists. Once it is set, later calls return it and ignore
     * the json argument, so a new JSON object takes effect only after setLocalization(null).
     */
    public static Localization getInstance(JSONObject json) {
        if (instance == null) {
            instance = new Localization(json);
        }
        return instance;
    }

    /**
     * Returns null before any getInstance(json) or restore, so callers reading fields directly
     * would throw a NullPointerException at that point.
     */
    public static Localization getInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance unconditionally, null included. onRestoreInstance passes
     * whatever the Bundle held under its key, and that is null if the key was absent.
     */
    public static void setLocalization(Localization localization) {
        instance = localization;
    }
}
