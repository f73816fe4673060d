package in.midetec;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session and switch store. The session lives in the "Midetec" preferences that Utility and
 * AlertMessages read; the event switches and the ads flag live in a file of their own, so a
 * logout that clears "Midetec" leaves them as the user set them.
 */
public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "MidetecSettings";

    private static final String KEY_NOTIFICATION_RUNNING = "notificationRunning";
    private static final String KEY_NOTIFICATION_STOPPED = "notificationStopped";
    private static final String KEY_NOTIFICATION_OVERSPEED = "notificationOverspeed";
    private static final String KEY_NOTIFICATION_AC = "notificationAC";
    private static final String KEY_NOTIFICATION_IGNITION_ENGINE = "notificationIgnitionEngine";
    private static final String KEY_NOTIFICATION_POWER = "notificationPower";
    private static final String KEY_NOTIFICATION_DOOR_GEOFENCE = "notificationDoorGeofence";
    private static final String KEY_ADS_ENABLED = "adsEnabled";

    private static SharedPrefManager mInstance;
    private Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context.getApplicationContext();
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        // Bound to the application context; a new Application in the same VM (as a test runner
        // makes) gets a new instance.
        if (mInstance == null || mInstance.mCtx != context.getApplicationContext()) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    private SharedPreferences prefs() {
        return mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the session under the keys Utility.setCredentials reads back.
     */
    public boolean userLogin(String accountID, String userName, String password) {
        Utility.setCredentials(mCtx, accountID, userName, password, 0);
        return true;
    }

    // Every event switch is on until the user turns it off.
    private boolean getFlag(String key) {
        return prefs().getBoolean(key, true);
    }

    private void setFlag(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getNotificationRunning() {
        return getFlag(KEY_NOTIFICATION_RUNNING);
    }

    public void setNotificationRunning(boolean value) {
        setFlag(KEY_NOTIFICATION_RUNNING, value);
    }

    public boolean getNotificationStopped() {
        return getFlag(KEY_NOTIFICATION_STOPPED);
    }

    public void setNotificationStopped(boolean value) {
        setFlag(KEY_NOTIFICATION_STOPPED, value);
    }

    public boolean getNotificationOverspeed() {
        return getFlag(KEY_NOTIFICATION_OVERSPEED);
    }

    public void setNotificationOverspeed(boolean value) {
        setFlag(KEY_NOTIFICATION_OVERSPEED, value);
    }

    public boolean getNotificationAC() {
        return getFlag(KEY_NOTIFICATION_AC);
    }

    public void setNotificationAC(boolean value) {
        setFlag(KEY_NOTIFICATION_AC, value);
    }

    public boolean getNotificationIgnitionEngine() {
        return getFlag(KEY_NOTIFICATION_IGNITION_ENGINE);
    }

    public void setNotificationIgnitionEngine(boolean value) {
        setFlag(KEY_NOTIFICATION_IGNITION_ENGINE, value);
    }

    public boolean getNotificationPower() {
        return getFlag(KEY_NOTIFICATION_POWER);
    }

    public void setNotificationPower(boolean value) {
        setFlag(KEY_NOTIFICATION_POWER, value);
    }

    public boolean getNotificationDoorGeofence() {
        return getFlag(KEY_NOTIFICATION_DOOR_GEOFENCE);
    }

    public void setNotificationDoorGeofence(boolean value) {
        setFlag(KEY_NOTIFICATION_DOOR_GEOFENCE, value);
    }

    /**
     * Marks the Playback filter tutorial as seen. Playback reads the flag with getString, so it is
     * stored as the String "1".
     */
    public void tapTargetPlaybackFilter() {
        SharedPreferences tapTargets = mCtx.getSharedPreferences("TAP_TARGETS", Context.MODE_PRIVATE);
        tapTargets.edit().putString("TAP_TARGETS_PLAYBACK_FILTER", "1").apply();
    }

    public void enableAds() {
        prefs().edit().putBoolean(KEY_ADS_ENABLED, true).apply();
    }

    public void disableAds() {
        prefs().edit().putBoolean(KEY_ADS_ENABLED, false).apply();
    }
}
