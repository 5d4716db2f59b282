/*
 * Holds the descriptive and playback fields shared by every video entry, along with the JSON keys
 * that fill them from an API video object. A Parcel round-trip lets entries pass between
 * components. The JSON constructor reads id, title, description and source_url from the top level
 * and everything else from the nested custom_attributes object. The orderPriority read from there
 * is what Category.addMovie sorts on. Movie builds on this class by calling its constructors first
 * and appending its own fields after these in the parcel.
 */
package common.com.filmboxlive.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Watchable implements Parcelable
{
    /**
     * Key names follow the server's spelling and must match it exactly, including "age_raiting"
     * and the mixed "4K"/"4k" prefixes.
     */
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String TITLE_EN = "title_en";

    public static final String DURATION = "duration";
    public static final String DIRECTOR = "director";
    public static final String PUBLISH = "year_of_production";
    public static final String CAST = "cast";
    public static final String DESCRIPTION = "description";
    public static final String DESCRIPTION_EN = "description_en";
    public static final String COVER_URL = "largeImage";
    public static final String SOURCE_URL = "source_url";
    public static final String FHD_URL = "original_fhd";
    public static final String FHD_URL_ALTERNATIVE = "alternative_fhd";
    public static final String HD_URL = "original_hd";
    public static final String HD_URL_ALTERNATIVE = "alternative_hd";
    public static final String SD_URL_ALTERNATIVE = "alternative_sd";
    public static final String TRAILER = "trailer";
    public static final String ANDROID_SOURCE_URL = "android_source_url";
    public static final String CONTENT_TYPE = "content_type";
    public static final String COUNTRY = "country";
    public static final String GENRES_EN = "genres_en";
    public static final String THUMBNAIL = "thumbnail";
    /**
     * BACKGROUND_IMAGE and MIDDLE_BACKGROUND name the same key, as do COVER_URL and LARGE_IMAGE,
     * so each pair of fields receives the same value.
     */
    public static final String BACKGROUND_IMAGE = "nexus_bg";
    public static final String AGE_RATING = "age_raiting";
    public static final String MAIN_BIG_VIDEO = "4K_main_big";
    public static final String MAIN_SQUARE = "4K_main_square";
    public static final String MASTER_BG = "4k_master_bg";
    public static final String LG_URL = "lg_source_url";
    public static final String PROMO_IMAGE = "promoImage";
    public static final String LARGE_IMAGE = "largeImage";
    public static final String DETAIL_SUBTITLE = "detail_subtitle";
    public static final String ORDER_PRIORITY = "order_priority";
    public static final String MIDDLE_BACKGROUND = "nexus_bg";
    public static final String CUSTOM_ATTRIBUTES = "custom_attributes";

    /**
     * Text fields start empty, so a missing JSON key or the short constructor leaves "" rather
     * than null. Values read from a Parcel can still be null if null was written.
     */
    public String id = "";
    public String title = "";
    public String titleEN = "";
    public String duration = "";
    public String director = "";
    public String publish = "";
    public String cast = "";
    public String description = "";
    public String descriptionEN = "";
    public String coverUrl = "";
    public String sourceUrl = "";
    public String fhdUrlAlt = "";
    public String hdUrlAlt = "";
    public String sdUrlAlt = "";
    public String fhdUrl = "";
    public String hdUrl = "";
    public String lgUrl = "";
    public String trailer = "";
    public String androidSourceUrl = "";
    public String contentType = "";
    public String country = "";
    public int ageRating = 0;

    public String genresEN = "";
    public String thumbnail = "";
    public String backgroundImage = "";
    public String mainBig = "";
    public String mainSq = "";
    public String masterBg = "";
    public String promoImage = "";

    public String largeImage = "";

    public String detailSubtitle = "";

    /**
     * Sort key for Category.addMovie: lower values come first, and equal values keep arrival
     * order.
     */
    public int orderPriority = 0;

    public String middleBackground = "";

    public Watchable(){}

    /**
     * Reads in the order writeToParcel writes, which is not the declaration order. For example,
     * coverUrl comes before titleEN, and ageRating sits between backgroundImage and mainBig. A
     * subclass reads its own fields after this returns.
     */
    protected Watchable(Parcel parcel)
    {
        id = parcel.readString();
        title = parcel.readString();
        duration = parcel.readString();
        director = parcel.readString();
        publish = parcel.readString();
        cast = parcel.readString();
        description = parcel.readString();
        coverUrl = parcel.readString();
        titleEN = parcel.readString();
        descriptionEN = parcel.readString();
        sourceUrl = parcel.readString();
        fhdUrl = parcel.readString();
        hdUrl = parcel.readString();
        lgUrl = parcel.readString();
        fhdUrlAlt = parcel.readString();
        hdUrlAlt = parcel.readString();
        sdUrlAlt = parcel.readString();
        trailer = parcel.readString();
        androidSourceUrl = parcel.readString();
        contentType = parcel.readString();
        country = parcel.readString();
        genresEN = parcel.readString();
        thumbnail = parcel.readString();
        backgroundImage = parcel.readString();
        ageRating = parcel.readInt();
        mainBig = parcel.readString();
        mainSq = parcel.readString();
        masterBg = parcel.readString();
        promoImage = parcel.readString();
        largeImage = parcel.readString();
        orderPriority = parcel.readInt();
        middleBackground = parcel.readString();
    }

    /**
     * Sets only the listed fields. All others keep their empty defaults, and orderPriority stays
     * 0.
     */
    public Watchable(String title, String duration, String director, String publish, String cast, String description, String coverUrl)
    {
        this.title = title;
        this.duration = duration;
        this.director = director;
        this.publish = publish;
        this.cast = cast;
        this.description = description;
        this.coverUrl = coverUrl;
    }

    /**
     * custom_attributes must be an object, because optJSONObject returns null otherwise and the
     * first read from it throws a NullPointerException. Every other key is optional and falls back
     * to "" or 0.
     */
    public Watchable(JSONObject json)
    {
        JSONObject customAttributes = json.optJSONObject(Watchable.CUSTOM_ATTRIBUTES);
        id = json.optString(Watchable.ID);
        title = json.optString(Watchable.TITLE);
        titleEN = customAttributes.optString(Watchable.TITLE_EN);
        duration = customAttributes.optString(Watchable.DURATION);
        director = customAttributes.optString(Watchable.DIRECTOR);
        publish = customAttributes.optString(Watchable.PUBLISH);
        cast = customAttributes.optString(Watchable.CAST);
        description = json.optString(Watchable.DESCRIPTION);
        descriptionEN = customAttributes.optString(Watchable.DESCRIPTION_EN);
        coverUrl = customAttributes.optString(Watchable.COVER_URL);
        sourceUrl = json.optString(Watchable.SOURCE_URL);
        fhdUrl = customAttributes.optString(Watchable.FHD_URL);
        hdUrl = customAttributes.optString(Watchable.HD_URL);
        lgUrl = customAttributes.optString(Watchable.LG_URL);
        fhdUrlAlt = customAttributes.optString(FHD_URL_ALTERNATIVE);
        hdUrlAlt = customAttributes.optString(HD_URL_ALTERNATIVE);
        sdUrlAlt = customAttributes.optString(SD_URL_ALTERNATIVE);
        trailer = customAttributes.optString(TRAILER);
        androidSourceUrl = customAttributes.optString(Watchable.ANDROID_SOURCE_URL);
        contentType = customAttributes.optString(Watchable.CONTENT_TYPE);
        country = customAttributes.optString(Watchable.COUNTRY);
        // optInt gives 0 when the rating is absent or not numeric.
        ageRating = customAttributes.optInt(AGE_RATING);
        genresEN = customAttributes.optString(GENRES_EN);
        thumbnail = customAttributes.optString(THUMBNAIL);
        backgroundImage = customAttributes.optString(BACKGROUND_IMAGE);
        mainBig = customAttributes.optString(MAIN_BIG_VIDEO);
        mainSq = customAttributes.optString(MAIN_SQUARE);
        masterBg = customAttributes.optString(MASTER_BG);
        promoImage = customAttributes.optString(PROMO_IMAGE);
        largeImage = customAttributes.optString(LARGE_IMAGE);
        detailSubtitle = customAttributes.optString(DETAIL_SUBTITLE);
        // Example: entries with order_priority 2, 1, 2 added in that order end up as 1, 2, 2, with
        // the first-added 2 ahead of the second.
        orderPriority = customAttributes.optInt(ORDER_PRIORITY);
        middleBackground = customAttributes.optString(MIDDLE_BACKGROUND);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order here defines the parcel layout, and Movie appends its fields after these.
     * Adding a field means changing this method and Watchable(Parcel) together at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(duration);
        dest.writeString(director);
        dest.writeString(publish);
        dest.writeString(cast);
        dest.writeString(description);
        dest.writeString(coverUrl);
        dest.writeString(titleEN);
        dest.writeString(descriptionEN);
        dest.writeString(sourceUrl);
        dest.writeString(fhdUrl);
        dest.writeString(hdUrl);
        dest.writeString(lgUrl);
        dest.writeString(fhdUrlAlt);
        dest.writeString(hdUrlAlt);
        dest.writeString(sdUrlAlt);
        dest.writeString(trailer);
        dest.writeString(androidSourceUrl);
        dest.writeString(contentType);
        dest.writeString(country);
        dest.writeString(genresEN);
        dest.writeString(thumbnail);
        dest.writeString(backgroundImage);
        dest.writeInt(ageRating);
        dest.writeString(mainBig);
        dest.writeString(mainSq);
        dest.writeString(masterBg);
        dest.writeString(promoImage);
        dest.writeString(largeImage);
        dest.writeInt(orderPriority);
        dest.writeString(middleBackground);
    }

    /**
     * Creates a plain Watchable. A parcel written by a Movie must be read through Movie.CREATOR to
     * recover the extra fields.
     */
    public static final Creator<Watchable> CREATOR = new Creator<Watchable>() {
        @Override
        public Watchable createFromParcel(Parcel in) {
            return new Watchable(in);
        }

        @Override
        public Watchable[] newArray(int size) {
            return new Watchable[size];
        }
    };
}
