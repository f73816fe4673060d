/*
 * Holds one row of a per-device engine report decoded by Gson. Only index is numeric; durations,
 * distance, fuel, stop count and economy arrive as Strings and must be parsed before any math.
 */
package in.midetec.models;

import com.google.gson.annotations.SerializedName;

public class EngineReport {

    /**
     * An int, so a missing key reads as 0 and cannot be told apart from a real zero.
     */
    @SerializedName("index")
    public int index;

    @SerializedName("devicedesc")
    public String devicedesc;

    @SerializedName("drivingelapse")
    public String drivingelapse;

    @SerializedName("idleelapse")
    public String idleelapse;

    @SerializedName("odomdelta")
    public String odomdelta;

    @SerializedName("stopfuel")
    public String stopfuel;

    @SerializedName("stopcount")
    public String stopcount;

    @SerializedName("deviceid")
    public String deviceid;

    @SerializedName("fueleconomy")
    public String fueleconomy;
}
