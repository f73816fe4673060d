package in.midetec.models;

/**
 * One device's travel summary for TravelReportAdapter and StopReportAdapter: running and stop
 * durations as "HH:mm" and the distance in km, all kept as strings.
 */
public class TravelModel {

    private String deviceId;
    private String running;
    private String stop;
    private String distance;

    public TravelModel(String deviceId, String running, String stop, String distance) {
        this.deviceId = deviceId;
        this.running = running;
        this.stop = stop;
        this.distance = distance;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRunning() {
        return running;
    }

    public String getStop() {
        return stop;
    }

    public String getDistance() {
        return distance;
    }
}
