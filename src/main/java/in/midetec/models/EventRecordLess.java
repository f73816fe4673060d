/*
 * Holds one device event as decoded by Gson, in a lighter shape than EventRecordMore. Position and
 * heading are doubles, while most sensor readings, speed, odometer and fuel stay Strings. Several
 * fields take their values from JSON keys that do not match their Java names, so the key in each
 * @SerializedName, not the field name, decides what lands where.
 */
package in.midetec.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventRecordLess implements Serializable{

    @SerializedName("accountID")
    public String accountID;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("statusCode")
    public String statusCode;

    @SerializedName("deviceID")
    public String deviceID;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("acceleration")
    public String acceleration;

    @SerializedName("intakeTemp")
    public String temp;

    @SerializedName("heading")
    public double heading;

    @SerializedName("signalStrength")
    public String signals;

    @SerializedName("batteryLevel")
    public String battery;

    @SerializedName("analog0")
    public String power;

    @SerializedName("analog3")
    public String immobilize;

    /**
     * ignition, door, sos and ac are filled from the keys thermoAverage0 to thermoAverage3, in
     * that order. Changing a key here changes which value each field receives.
     */
    @SerializedName("thermoAverage0")
    public String ignition;

    @SerializedName("thermoAverage1")
    public String door;

    @SerializedName("thermoAverage2")
    public String sos;

    @SerializedName("thermoAverage3")
    public String ac;

    @SerializedName("address")
    public String address;

    @SerializedName("speedKPH")
    public String speedKPH;

    @SerializedName("attachType")
    public String statusVehicle;

    @SerializedName("satelliteCount")
    public String satelliteCount;

    @SerializedName("sampleIndex")
    public String sleep;

    @SerializedName("batteryVolts")
    public double batteryVolts;

    @SerializedName("odometerKM")
    public String odometerKM;

    @SerializedName("fuelLevel")
    public String fuelLevel;

    /**
     * Apart from position, heading and batteryVolts, this is the only double here, so an absent
     * key reads as 0.0 rather than null.
     */
    @SerializedName("odometerOffsetKM")
    public double OffsetKM;

    @SerializedName("coolantTemp")
    public String cputemp;
}
