/*
 * Holds one odometer reading for a device and account at a timestamp, decoded by Gson. Here
 * odometerKM is a double, unlike the String odometer fields in the report models.
 */
package in.midetec.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DistanceModel implements Serializable {

    @SerializedName("deviceID")
    public String deviceID;

    @SerializedName("accountID")
    public String accountID;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("odometerKM")
    public double odometerKM;

    @SerializedName("statusCode")
    public String statusCode;
}
