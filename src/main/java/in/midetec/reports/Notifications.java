/*
 * Declares an empty activity that adds no layout, state or behaviour.
 */
package in.midetec.reports;

import android.support.v7.app.AppCompatActivity;

public class Notifications extends AppCompatActivity {

}
