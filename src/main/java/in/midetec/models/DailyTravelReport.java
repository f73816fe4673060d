/*
 * Holds one row of a daily travel report decoded by Gson. Every value is kept as a String, so
 * odometer, speed and position must be parsed by the caller before any arithmetic.
 */
package in.midetec.models;

import com.google.gson.annotations.SerializedName;

public class DailyTravelReport {

    @SerializedName("date")
    public String date;

    @SerializedName("time")
    public String time;

    @SerializedName("address")
    public String address;

    @SerializedName("statusdesc")
    public String statusdesc;

    @SerializedName("odometer")
    public String odometer;

    @SerializedName("speedh")
    public String speedh;

    @SerializedName("geopoint")
    public String geopoint;

    @SerializedName("deviceID")
    public String deviceID;

    /**
     * Gson fills this field from the JSON key attachType, not from a key named statusVehicle.
     */
    @SerializedName("attachType")
    public String statusVehicle;

    @SerializedName("signalStrength")
    public String signalStrength;

    @SerializedName("fueltotal")
    public String fueltotal;

}
