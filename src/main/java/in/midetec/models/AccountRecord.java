/*
 * Holds one account's settings as read from or written to JSON through Gson, with each
 * @SerializedName giving the JSON key for its field. Because the class is Serializable, the same
 * object can also pass through Java serialization.
 */
package in.midetec.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountRecord implements Serializable{

    @SerializedName("accountID")
    public String accountID;

    @SerializedName("maximumDevices")
    public int maximumDevices;

    @SerializedName("password")
    public String password;

    /**
     * A long, so a missing key leaves 0. The value is stored as given, and no unit is applied
     * here.
     */
    @SerializedName("changepasswordChangeTime")
    public long changepasswordChangeTime;

    @SerializedName("managerID")
    public String managerID;

    @SerializedName("timeZone")
    public String timeZone;

    @SerializedName("geocoderMode")
    public int geocoderMode;

    @SerializedName("description")
    public String description;

    @SerializedName("contactName")
    public String contactName;

    @SerializedName("contactPhone")
    public String contactPhone;

    @SerializedName("contactEmail")
    public String contactEmail;
}
