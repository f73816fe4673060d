/*
 * Holds one device event with trip totals, decoded by Gson under the JSON keys in each
 * @SerializedName and adjustable afterward through plain setters. The setters only assign, with no
 * validation or conversion, and since every field is public, code may also write fields directly.
 * statusVehicle, satelliteCount and OffsetKM have no setter, so they change only through Gson or
 * direct assignment. Unlike EventRecordLess, odometerKM and both fuel values here are doubles, so
 * absent keys read as 0.0.
 */
package in.midetec.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventRecordMore implements Serializable{

    /**
     * streetAddress and stateProvince appear only in this model, not in EventRecordLess.
     */
    @SerializedName("streetAddress")
    public String streetAddress;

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
     * As in EventRecordLess, ignition, door, sos and ac read the keys thermoAverage0 to
     * thermoAverage3, in that order.
     */
    @SerializedName("thermoAverage0")
    public String ignition;

    @SerializedName("thermoAverage1")
    public String door;

    @SerializedName("thermoAverage2")
    public String sos;

    @SerializedName("thermoAverage3")
    public String ac;

    @SerializedName("stateProvince")
    public String stateProvince;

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
    public double odometerKM;

    @SerializedName("odometerOffsetKM")
    public double OffsetKM;

    @SerializedName("speedLimitKPH")
    public double speedLimitKPH;

    /**
     * distanceKM, dayDistanceKM and the hour totals that follow are stored as received; nothing
     * here adds them up or resets the day values.
     */
    @SerializedName("distanceKM")
    public double distanceKM;

    @SerializedName("dayDistanceKM")
    public double dayDistanceKM;

    @SerializedName("engineHours")
    public double engineHours;

    @SerializedName("engineOnHours")
    public double engineOnHours;

    @SerializedName("idleHours")
    public double idleHours;

    @SerializedName("dayIdleHours")
    public double dayIdleHours;

    /**
     * The JSON key fuelRemain fills fuelLevel, while the key fuelLevel fills fuel on the next
     * field, so the Java name and the JSON key line up for neither.
     */
    @SerializedName("fuelRemain")
    public double fuelLevel;

    @SerializedName("fuelLevel")
    public double fuel;

    @SerializedName("coolantTemp")
    public String cputemp;

    public void setCputemp(String cputemp) {
        this.cputemp = cputemp;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    /**
     * Stores the time unchanged; no unit or range check is made.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setStateProvince(String stateProvince) {
        this.stateProvince = stateProvince;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setSpeedKPH(String speedKPH) {
        this.speedKPH = speedKPH;
    }

    /**
     * A double here, while EventRecordLess keeps odometerKM as a String.
     */
    public void setOdometerKM(double odometerKM) {
        this.odometerKM = odometerKM;
    }

    public void setSpeedLimitKPH(double speedLimitKPH) {
        this.speedLimitKPH = speedLimitKPH;
    }

    public void setDistanceKM(double distanceKM) {
        this.distanceKM = distanceKM;
    }

    public void setDayDistanceKM(double dayDistanceKM) {
        this.dayDistanceKM = dayDistanceKM;
    }

    public void setEngineHours(double engineHours) {
        this.engineHours = engineHours;
    }

    public void setEngineOnHours(double engineOnHours) {
        this.engineOnHours = engineOnHours;
    }

    public void setIdleHours(double idleHours) {
        this.idleHours = idleHours;
    }

    public void setDayIdleHours(double dayIdleHours) {
        this.dayIdleHours = dayIdleHours;
    }

    /**
     * Writes the field that Gson reads from fuelRemain, not the one under the JSON key fuelLevel;
     * setFuel writes that one.
     */
    public void setFuelLevel(double fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public void setBatteryVolts(double batteryVolts) {
        this.batteryVolts = batteryVolts;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setIgnition(String ignition) {
        this.ignition = ignition;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public void setSignals(String signals) {
        this.signals = signals;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public void setAcceleration(String acceleration) {
        this.acceleration = acceleration;
    }

    public void setDoor(String door) {
        this.door = door;
    }

    public void setSos(String sos) {
        this.sos = sos;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    /**
     * Sets the field read from the JSON key fuelLevel.
     */
    public void setFuel(double fuel) {
        this.fuel = fuel;
    }

    public void setImmobilize(String immobilize) {
        this.immobilize = immobilize;
    }
}
