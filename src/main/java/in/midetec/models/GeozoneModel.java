/*
 * Holds one geozone as decoded by Gson. It has a bounding box from the min and max latitude and
 * longitude, several flags, an int radius and up to ten points stored as separate numbered fields.
 * Points the JSON omits stay 0.0. Code that walks the points must name each numbered field, since
 * there is no array.
 */
package in.midetec.models;

import com.google.gson.annotations.SerializedName;

public class GeozoneModel {

    @SerializedName("geozoneID")
    public String geozoneID;

    @SerializedName("minLatitude")
    public double minLatitude;

    @SerializedName("minLongitude")
    public double minLongitude;

    @SerializedName("maxLatitude")
    public double maxLatitude;

    @SerializedName("maxLongitude")
    public double maxLongitude;

    @SerializedName("description")
    public String description;

    @SerializedName("arrivalZone")
    public boolean arrivalZone;

    @SerializedName("departureZone")
    public boolean departureZone;

    @SerializedName("autoNotify")
    public boolean autoNotify;

    @SerializedName("zoomRegion")
    public boolean zoomRegion;

    @SerializedName("reverseGeocode")
    public boolean reverseGeocode;

    /**
     * An int, so Gson fails to parse a fractional number under this key; an absent key reads as 0.
     */
    @SerializedName("radius")
    public int radius;

    /**
     * latitude1 to latitude10 go with longitude1 to longitude10 by number; nothing here checks how
     * many of them are set.
     */
    @SerializedName("latitude1")
    public double latitude1;

    @SerializedName("latitude2")
    public double latitude2;

    @SerializedName("latitude3")
    public double latitude3;

    @SerializedName("latitude4")
    public double latitude4;

    @SerializedName("latitude5")
    public double latitude5;

    @SerializedName("latitude6")
    public double latitude6;

    @SerializedName("latitude7")
    public double latitude7;

    @SerializedName("latitude8")
    public double latitude8;

    @SerializedName("latitude9")
    public double latitude9;

    @SerializedName("latitude10")
    public double latitude10;

    @SerializedName("longitude1")
    public double longitude1;

    @SerializedName("longitude2")
    public double longitude2;

    @SerializedName("longitude3")
    public double longitude3;

    @SerializedName("longitude4")
    public double longitude4;

    @SerializedName("longitude5")
    public double longitude5;

    @SerializedName("longitude6")
    public double longitude6;

    @SerializedName("longitude7")
    public double longitude7;

    @SerializedName("longitude8")
    public double longitude8;

    @SerializedName("longitude9")
    public double longitude9;

    @SerializedName("longitude10")
    public double longitude10;

    public boolean isSelected = false;
}
