package in.midetec.alerts;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Started by MapsActivity's repeating alarm; tells the open map to fetch the vehicle's status
 * again through the "refresh_status" local broadcast.
 */
public class RefreshService extends IntentService {

    public RefreshService() {
        super("RefreshService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh_status"));
    }
}
