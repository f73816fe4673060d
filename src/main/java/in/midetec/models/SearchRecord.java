/*
 * Holds one search result built directly in code. It has no Gson annotations, and its constructor
 * sets eight of the thirteen fields.
 */
package in.midetec.models;

public class SearchRecord {
    public String accountID;

    public String statusCode;

    public String deviceID;

    public double latitude;

    public double longitude;

    public double heading;

    public String licencePlate;

    public long timestamp;

    public String speedKPH;

    public String postalCode;

    public String stateProvince;

    public String country;

    public String streetAddress;

    /**
     * The parameters start with streetAddress and run in a different order from the fields.
     * latitude, longitude, heading, speedKPH and postalCode are not set here, so they stay 0.0 or
     * null until assigned directly.
     */
    public SearchRecord(String streetAddress, String accountID, String statusCode,
                        String deviceID, String licencePlate, long timestamp,
                        String stateProvince, String country) {
        this.accountID = accountID;
        this.statusCode = statusCode;
        this.deviceID = deviceID;
        this.timestamp = timestamp;
        this.licencePlate = licencePlate;
        this.country = country;
        this.stateProvince = stateProvince;
        this.streetAddress = streetAddress;
    }
}
