/*
 * Activity that only inflates the activity_notification layout when it is created and holds no
 * state of its own.
 */
package in.midetec.alerts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.midetec.R;

public class Notification extends AppCompatActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
    }
}
