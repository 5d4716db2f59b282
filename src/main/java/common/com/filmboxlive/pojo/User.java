/*
 * Holds the signed-in account as one process-wide instance, built from a login JSON object and
 * shareable through a Parcel. getInstance(json) creates the instance only when none exists, and
 * getInstance() returns it or null. setUser and logout replace or clear it. Category uses the null
 * check to choose between the logout and login/register labels.
 */
package common.com.filmboxlive.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class User implements Parcelable
{
    /**
     * Static and separate from the instance, so it is not parceled and is left unchanged by
     * logout.
     */
    public static String amazonUserId = "";

    /**
     * Null means no signed-in user.
     */
    private static User instance;

    public int isActive = 0;
    public int id = 0;
    public String email = "";
    public String username = "";
    public String fullname = "";
    public String screenname = "";
    public String balance = "";
    public String currency = "";
    public String firstname = "";
    public String lastname = "";
    public String address = "";
    public String city = "";
    public String country = "";
    public String zipcode = "";
    public String countryCode = "";
    public String sessionID = "";
    public String guest = "";
    public String systemBalance = "";
    public String language = "";
    public String random = "";
    public String checksum = "";
    public String loggedAt = "";
    public String roles = "";
    public String impaytientRegistered = "";

    public User(){}

    /**
     * Reads in the same order writeToParcel writes. A User rebuilt from a Parcel is not the shared
     * instance until it is passed to setUser.
     */
    protected User(Parcel in)
    {
        isActive = in.readInt();
        id = in.readInt();
        email = in.readString();
        username = in.readString();
        fullname = in.readString();
        screenname = in.readString();
        balance = in.readString();
        currency = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        address = in.readString();
        city = in.readString();
        country = in.readString();
        zipcode = in.readString();
        countryCode = in.readString();
        sessionID = in.readString();
        guest = in.readString();
        systemBalance = in.readString();
        language = in.readString();
        random = in.readString();
        checksum = in.readString();
        loggedAt = in.readString();
        roles = in.readString();
        impaytientRegistered = in.readString();
    }

    /**
     * Private, so JSON-built users come only through getInstance(json). Keys must match the
     * server's spelling exactly, including the capitalised "Country" among snake_case names.
     * Absent keys give 0 or an empty string.
     */
    private User(JSONObject json)
    {
        isActive = json.optInt("active");
        id = json.optInt("id");
        email = json.optString("email");
        username = json.optString("username");
        fullname = json.optString("fullname");
        screenname = json.optString("screenname");
        balance = json.optString("balance");
        currency = json.optString("currency");
        firstname = json.optString("first_name");
        lastname = json.optString("last_name");
        address = json.optString("address");
        city = json.optString("city");
        country = json.optString("Country");
        zipcode = json.optString("zip_code");
        countryCode = json.optString("country_code");
        sessionID = json.optString("session_id");
        guest = json.optString("guest");
        systemBalance = json.optString("system_balance");
        language = json.optString("language");
        random = json.optString("random");
        checksum = json.optString("checksum");
        loggedAt = json.optString("logged_at");
        roles = json.optString("roles");
        impaytientRegistered = json.optString("impaytient_registered");
    }

    /**
     * When an instance already exists, the argument is ignored and the existing user is returned.
     * Call logout or setUser(null) first to load a different account.
     */
    public static User getInstance(JSONObject json)
    {
        if(instance == null)
        {
            instance = new User(json);
        }
        return instance;
    }

    public static User getInstance()
    {
        return instance;
    }

    public static void setUser(User user)
    {
        instance = user;
    }

    /**
     * Clears the shared instance whichever object it is called on. The object itself keeps its
     * fields.
     */
    public void logout()
    {
        instance = null;
    }

    /**
     * Field order must match User(Parcel) exactly, starting with the two ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(isActive);
        dest.writeInt(id);
        dest.writeString(email);
        dest.writeString(username);
        dest.writeString(fullname);
        dest.writeString(screenname);
        dest.writeString(balance);
        dest.writeString(currency);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(zipcode);
        dest.writeString(countryCode);
        dest.writeString(sessionID);
        dest.writeString(guest);
        dest.writeString(systemBalance);
        dest.writeString(language);
        dest.writeString(random);
        dest.writeString(checksum);
        dest.writeString(loggedAt);
        dest.writeString(roles);
        dest.writeString(impaytientRegistered);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

}
