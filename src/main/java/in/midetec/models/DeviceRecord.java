/*
 * Holds one device's stored state as decoded by Gson: identity keys, last reported position,
 * motion and sensor readings, times and limits, each under the JSON key named in its
 * @SerializedName. Keys absent from the JSON leave numbers at 0, booleans false and strings null.
 * A zero latitude or time may therefore mean the value was never sent.
 */
package in.midetec.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceRecord implements Serializable{

    @SerializedName("deviceID")
    public String deviceID;

    @SerializedName("deviceCode")
    public String deviceCode;

    @SerializedName("accountID")
    public String accountID;

    @SerializedName("driverID")
    public String driverID;

    @SerializedName("vehicleID")
    public String vehicleID;

    @SerializedName("equipmentType")
    public String equipmentType;

    @SerializedName("ignitionIndex")
    public int ignitionIndex;

    @SerializedName("lastValidLatitude")
    public double lastValidLatitude;

    @SerializedName("lastValidLongitude")
    public double lastValidLongitude;

    @SerializedName("lastValidSpeed")
    public float lastValidSpeed;

    @SerializedName("lastValidHeading")
    public double lastValidHeading;

    @SerializedName("lastOdometerKM")
    public double lastOdometerKM;

    @SerializedName("lastFuelLevel")
    public double lastFuelLevel;

    @SerializedName("lastFuelTotal")
    public double lastFuelTotal;

    @SerializedName("lastBatteryLevel")
    public double lastBatteryLevel;

    @SerializedName("lastOilLevel")
    public double lastOilLevel;

    @SerializedName("lastEngineHours")
    public double lastEngineHours;

    @SerializedName("lastDistanceKM")
    public double lastDistanceKM;

    @SerializedName("parkedLatitude")
    public double parkedLatitude;

    @SerializedName("parkedLongitude")
    public double parkedLongitude;

    /**
     * Times are longs stored exactly as received; this class applies no unit or time zone.
     */
    @SerializedName("lastUpdateTime")
    public long lastUpdateTime;

    @SerializedName("lastStopTime")
    public long lastStopTime;

    @SerializedName("lastIgnitionOnTime")
    public long lastIgnitionOnTime;

    @SerializedName("lastStartTime")
    public long lastStartTime;

    @SerializedName("description")
    public String description;

    @SerializedName("registrationID")
    public String registrationID;

    /**
     * Filled from the JSON key smsEmail, so the Java name and the JSON key differ.
     */
    @SerializedName("smsEmail")
    public String driverPhone;

    /**
     * Filled from the JSON key simPhoneNumber; the Java name does not match this key.
     */
    @SerializedName("simPhoneNumber")
    public String dcsCommandHost;

    @SerializedName("dcsConfigString")
    public String dcsConfigString;

    @SerializedName("fuelEconomy")
    public double fuelEconomy;

    @SerializedName("speedLimitKPH")
    public float speedLimitKPH;

    @SerializedName("fuelCapacity")
    public double fuelCapacity;

    /**
     * Reads false when the key is absent, the same as an explicit false.
     */
    @SerializedName("isActive")
    public boolean isActive;
}
