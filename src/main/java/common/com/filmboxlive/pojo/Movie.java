/*
 * Extends the shared video fields of Watchable with playback and paywall flags read from an API
 * video object, and carries them across a Parcel. The JSON constructor lets Watchable read the
 * common fields first, then adds its own from the top level and from custom_attributes.
 * Category.filling builds one Movie per entry in a page's videos array.
 */
package common.com.filmboxlive.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Movie extends Watchable implements Parcelable
{
    /**
     * JSON keys read at the top level of a video object, except ADULT, which is looked up inside
     * custom_attributes.
     */
    public static final String OVP_NAME = "ovp_name";
    public static final String OVP_VIDEO_ID = "ovp_video_id";
    public static final String PLAY_TIMES = "play_times";
    public static final String LIVE = "live";
    public static final String IS_WITHDRAWN = "is_withdrawn";
    public static final String SUBSCRIPTION_EXCLUDED = "subscription_excluded";
    public static final String PAYWALL_ENABLED = "paywall_enabled";
    public static final String PAYWALL_TIME = "paywall_time";
    public static final String VOUCHER_SCREEN_ENABLED = "voucher_screen_enabled";
    public static final String ADULT = "adult";


    public String ovpName = "";
    public String ovpVideoID = "";
    /**
     * Integer flags keep whatever number the API sends. optInt gives 0 when a key is absent or not
     * numeric.
     */
    public int playTimes = 0;
    public int live = 0;
    public int isWithdrawn = 0;
    public int subscriptionExcluded = 0;
    public int paywallEnabled = 0;
    public int paywallTime = 0;
    public int voucherScreenEnabled = 0;
    public String adult = "";

    public Movie(){}

    /**
     * super(in) must run first because writeToParcel writes the Watchable fields before these. The
     * remaining reads follow the same order as the writes below.
     */
    protected Movie(Parcel in)
    {
        super(in);
        ovpName = in.readString();
        ovpVideoID = in.readString();
        adult = in.readString();
        playTimes = in.readInt();
        live = in.readInt();
        isWithdrawn = in.readInt();
        subscriptionExcluded = in.readInt();
        paywallEnabled = in.readInt();
        paywallTime = in.readInt();
        voucherScreenEnabled = in.readInt();
        orderPriority = in.readInt();
    }

    public Movie(String title, String duration, String director, String publish, String cast, String description, String coverUrl)
    {
        super(title, duration, director, publish, cast, description, coverUrl);
    }

    public Movie(JSONObject json)
    {
        super(json);
        ovpName = json.optString(Movie.OVP_NAME);
        ovpVideoID = json.optString(Movie.OVP_VIDEO_ID);
        playTimes = json.optInt(Movie.PLAY_TIMES);
        live = json.optInt(Movie.LIVE);
        isWithdrawn = json.optInt(Movie.IS_WITHDRAWN);
        subscriptionExcluded = json.optInt(Movie.SUBSCRIPTION_EXCLUDED);
        paywallEnabled = json.optInt(Movie.PAYWALL_ENABLED);
        paywallTime = json.optInt(Movie.PAYWALL_TIME);
        voucherScreenEnabled = json.optInt(Movie.VOUCHER_SCREEN_ENABLED);
        // A video without custom_attributes already throws in Watchable's constructor, so this
        // object is present by the time adult is read.
        JSONObject custom_attributes = json.optJSONObject("custom_attributes");
        adult = custom_attributes.optString(ADULT);
    }

    /**
     * orderPriority is written again here after the Watchable fields. The Parcel constructor reads
     * it back last, so both ends stay aligned.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(ovpName);
        dest.writeString(ovpVideoID);
        dest.writeString(adult);
        dest.writeInt(playTimes);
        dest.writeInt(live);
        dest.writeInt(isWithdrawn);
        dest.writeInt(subscriptionExcluded);
        dest.writeInt(paywallEnabled);
        dest.writeInt(paywallTime);
        dest.writeInt(voucherScreenEnabled);
        dest.writeInt(orderPriority);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Movie> CREATOR = new Creator<Movie>()
    {
        @Override
        public Movie createFromParcel(Parcel in)
        {
            return new Movie(in);
        }

        @Override
        public Movie[] newArray(int size)
        {
            return new Movie[size];
        }
    };
}
