/*
 * Holds one device row as fourteen private String fields. They are set either all at once through
 * the full constructor or one at a time through setters, and read back through matching getters.
 * Nothing is validated or converted, so every value, numbers and coordinates included, comes out
 * exactly as the caller passed it in.
 */
package in.midetec.models;

public class DeviceModel {
    private String ID_COLUMN;
    private String DEVICE_COLUMN;
    private String DEVICE_PLATE;
    private String STATUS_CODE;
    /**
     * Latitude, longitude and speed are kept as text, so a caller must parse them before using
     * them as numbers and must handle a null or non-numeric value itself.
     */
    private String LATITUDE;
    private String LONGITUDE;
    private String SPEED;
    private String ADDRESS;
    private String TIMESTAMP;

    /**
     * The five state fields from here on have only a plain getter and setter each, so any string,
     * null included, is accepted.
     */
    private String AC;
    private String POWER;
    private String IGNITION;
    private String SIGNAL;
    private String DOOR;

    /**
     * Leaves every field null, so callers fill them through the setters one by one.
     */
    public DeviceModel() {
    }

    /**
     * Takes all fourteen values as Strings in a fixed order: id, device, plate, status code,
     * latitude, longitude, speed, address, timestamp, then AC, power, ignition, signal and door.
     * Because every parameter has the same type, swapping two arguments still compiles and
     * silently stores values in the wrong fields.
     */
    public DeviceModel(String ID_COLUMN, String DEVICE_COLUMN, String DEVICE_PLATE, String STATUS_CODE, String LATITUDE, String LONGITUDE, String SPEED, String ADDRESS, String TIMESTAMP,String AC,String POWER,String IGNITION,String SIGNAL,String DOOR) {
        this.ID_COLUMN = ID_COLUMN;
        this.DEVICE_COLUMN = DEVICE_COLUMN;
        this.DEVICE_PLATE = DEVICE_PLATE;
        this.STATUS_CODE = STATUS_CODE;
        this.LATITUDE = LATITUDE;
        this.LONGITUDE = LONGITUDE;
        this.SPEED = SPEED;
        this.ADDRESS = ADDRESS;
        this.TIMESTAMP = TIMESTAMP;
        this.AC = AC;
        this.POWER = POWER;
        this.IGNITION = IGNITION;
        this.SIGNAL = SIGNAL;
        this.DOOR = DOOR;

    }

    public String getAC() {
        return AC;
    }

    public void setAC(String AC) {
        this.AC = AC;
    }

    public String getPOWER() {
        return POWER;
    }

    public void setPOWER(String POWER) {
        this.POWER = POWER;
    }

    public String getIGNITION() {
        return IGNITION;
    }

    public void setIGNITION(String IGNITION) {
        this.IGNITION = IGNITION;
    }

    public String getSIGNAL() {
        return SIGNAL;
    }

    public void setSIGNAL(String SIGNAL) {
        this.SIGNAL = SIGNAL;
    }

    public String getDOOR() {
        return DOOR;
    }

    public void setDOOR(String DOOR) {
        this.DOOR = DOOR;
    }

    public String getTIMESTAMP() {
        return TIMESTAMP;
    }

    public void setTIMESTAMP(String TIMESTAMP) {
        this.TIMESTAMP = TIMESTAMP;
    }

    public String getID_COLUMN() {
        return ID_COLUMN;
    }

    public void setID_COLUMN(String ID_COLUMN) {
        this.ID_COLUMN = ID_COLUMN;
    }

    public String getDEVICE_COLUMN() {
        return DEVICE_COLUMN;
    }

    public void setDEVICE_COLUMN(String DEVICE_COLUMN) {
        this.DEVICE_COLUMN = DEVICE_COLUMN;
    }

    public String getDEVICE_PLATE() {
        return DEVICE_PLATE;
    }

    public void setDEVICE_PLATE(String DEVICE_PLATE) {
        this.DEVICE_PLATE = DEVICE_PLATE;
    }

    public String getSTATUS_CODE() {
        return STATUS_CODE;
    }

    public void setSTATUS_CODE(String STATUS_CODE) {
        this.STATUS_CODE = STATUS_CODE;
    }

    public String getLATITUDE() {
        return LATITUDE;
    }

    public void setLATITUDE(String LATITUDE) {
        this.LATITUDE = LATITUDE;
    }

    public String getLONGITUDE() {
        return LONGITUDE;
    }

    public void setLONGITUDE(String LONGITUDE) {
        this.LONGITUDE = LONGITUDE;
    }

    public String getSPEED() {
        return SPEED;
    }

    public void setSPEED(String SPEED) {
        this.SPEED = SPEED;
    }

    public String getADDRESS() {
        return ADDRESS;
    }

    public void setADDRESS(String ADDRESS) {
        this.ADDRESS = ADDRESS;
    }

}
