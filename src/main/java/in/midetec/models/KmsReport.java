/*
 * Holds one per-device distance and fuel row decoded by Gson. Start, stop and delta values all
 * arrive as Strings, and this class does not check that a delta equals stop minus start.
 */
package in.midetec.models;

import com.google.gson.annotations.SerializedName;

public class KmsReport {

    @SerializedName("index")
    public int index;

    @SerializedName("devicedesc")
    public String devicedesc;

    @SerializedName("startodometer")
    public String startodometer;

    @SerializedName("stopodometer")
    public String stopodometer;

    @SerializedName("odomdelta")
    public String odomdelta;

    @SerializedName("startfuel")
    public String startfuel;

    @SerializedName("stopfuel")
    public String stopfuel;

    @SerializedName("fueldelta")
    public String fueldelta;

    @SerializedName("deviceid")
    public String deviceid;

    /**
     * Also a String, so parse it before comparing it with odomdelta.
     */
    @SerializedName("planneddistance")
    public String planneddistance;
}
