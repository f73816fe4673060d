/*
 * Lets the user turn seven event notification types on or off, and shows summaries for ringtone
 * and list settings. The activity only hosts a preference fragment. The fragment stores references
 * to the seven switches and their cached flags in the activity's fields, so the host must be this
 * activity. At creation the fragment reads every flag from SharedPrefManager, sets each switch
 * from it, and attaches a listener that writes the inverse of the cached flag and then rereads all
 * flags. A separate static listener fills in summaries for seven other keys from the default
 * shared preferences.
 */
package in.midetec.setting;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.MenuItem;

import in.midetec.R;
import in.midetec.SharedPrefManager;
import in.midetec.Utility;
import in.midetec.dashboard.AppCompatPreferenceActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotificationPreferences extends AppCompatPreferenceActivity {

    private static final String TAG = NotificationPreferences.class.getSimpleName();

    /**
     * Switches found by the fragment; each is paired with the value field of the same suffix
     * below.
     */
    SwitchPreference prefRunning, prefStopped, prefOverspeed, prefAC, prefIgnitionEngine, prefPower, prefDoorGeofence;

    /**
     * Cache of the stored flags, filled by loadValues and read both to set the switches and to
     * compute the next stored value in each toggle listener.
     */
    boolean valueRunning, valueStopped, valueOverspeed, valueAC, valueIgnitionEngine, valuePower, valueDoorGeofence;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the up arrow, whose presses reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment replaces whatever sits in the content area, so the activity needs no layout
        // of its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MainPreferenceFragment()).commit();

        getSupportActionBar().setTitle(Utility.applyToDashboard("EVENT TONES", this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen; every item, up included, still goes on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Works only inside NotificationPreferences, since every step casts getActivity() to it to
     * reach the shared fields.
     */
    public static class MainPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // Must run before any findPreference call, which returns null for keys that are not
            // yet inflated.
            addPreferencesFromResource(R.xml.pref_main);

            // Each call replaces the preference's change listener with the summary listener and
            // shows the current summary at once.
            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_notifications_new_message_ringtone)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_notifications_new_message_stopped)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_notifications_new_message_overspeed)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_notifications_new_message_ac)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_notifications_new_message_ignition)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_notifications_new_message_power)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_notifications_new_message_door)));


            // The application context is captured once and used for every SharedPrefManager
            // lookup, including those inside the listeners below.
            final Context context = ((NotificationPreferences) getActivity()).getApplicationContext();

            ((NotificationPreferences) getActivity()).prefRunning = (SwitchPreference) this.findPreference(getString(R.string.notifications_new_message));
            ((NotificationPreferences) getActivity()).prefStopped = (SwitchPreference) this.findPreference(getString(R.string.notifications_new_stopped));
            ((NotificationPreferences) getActivity()).prefOverspeed = (SwitchPreference) this.findPreference(getString(R.string.notifications_new_over_speed));
            ((NotificationPreferences) getActivity()).prefAC = (SwitchPreference) this.findPreference(getString(R.string.notifications_new_ac));
            ((NotificationPreferences) getActivity()).prefIgnitionEngine = (SwitchPreference) this.findPreference(getString(R.string.notifications_new_ignition));
            ((NotificationPreferences) getActivity()).prefPower = (SwitchPreference) this.findPreference(getString(R.string.notifications_new_power));
            ((NotificationPreferences) getActivity()).prefDoorGeofence = (SwitchPreference) this.findPreference(getString(R.string.notifications_new_door));

            // Must come before the setChecked calls, or each switch would show the field's default
            // of false instead of the stored flag.
            loadValues();


            ((NotificationPreferences) getActivity()).prefRunning.setChecked(((NotificationPreferences) getActivity()).valueRunning);
            ((NotificationPreferences) getActivity()).prefStopped.setChecked(((NotificationPreferences) getActivity()).valueStopped);
            ((NotificationPreferences) getActivity()).prefOverspeed.setChecked(((NotificationPreferences) getActivity()).valueOverspeed);
            ((NotificationPreferences) getActivity()).prefAC.setChecked(((NotificationPreferences) getActivity()).valueAC);
            ((NotificationPreferences) getActivity()).prefIgnitionEngine.setChecked(((NotificationPreferences) getActivity()).valueIgnitionEngine);
            ((NotificationPreferences) getActivity()).prefPower.setChecked(((NotificationPreferences) getActivity()).valuePower);
            ((NotificationPreferences) getActivity()).prefDoorGeofence.setChecked(((NotificationPreferences) getActivity()).valueDoorGeofence);


            ((NotificationPreferences) getActivity()).prefRunning.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Stores the opposite of the cached flag rather than newValue, then reloads
                    // the cache so the next toggle flips from the stored state. Example: cached
                    // true, the user taps, false is written, loadValues sets valueRunning to
                    // false, and returning true lets the switch show off.
                    SharedPrefManager.getInstance(context).setNotificationRunning(!((NotificationPreferences) getActivity()).valueRunning);
                    loadValues();
                    return true;
                }
            });
            ((NotificationPreferences) getActivity()).prefStopped.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Same write-inverse-then-reload pattern for the stopped flag; without the
                    // reload a second tap would write the same value again.
                    SharedPrefManager.getInstance(context).setNotificationStopped(!((NotificationPreferences) getActivity()).valueStopped);
                    loadValues();

                    return true;
                }
            });
            ((NotificationPreferences) getActivity()).prefOverspeed.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Inverts the stored overspeed flag from the cache, then refreshes the cache
                    // for the next tap.
                    SharedPrefManager.getInstance(context).setNotificationOverspeed(!((NotificationPreferences) getActivity()).valueOverspeed);
                    loadValues();
                    return true;
                }
            });
            ((NotificationPreferences) getActivity()).prefAC.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Inverts the stored AC flag and refreshes the cache.
                    SharedPrefManager.getInstance(context).setNotificationAC(!((NotificationPreferences) getActivity()).valueAC);
                    loadValues();

                    return true;
                }
            });
            ((NotificationPreferences) getActivity()).prefIgnitionEngine.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Inverts the stored ignition flag and refreshes the cache.
                    SharedPrefManager.getInstance(context).setNotificationIgnitionEngine(!((NotificationPreferences) getActivity()).valueIgnitionEngine);
                    loadValues();

                    return true;
                }
            });
            ((NotificationPreferences) getActivity()).prefPower.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Inverts the stored power flag and refreshes the cache.
                    SharedPrefManager.getInstance(context).setNotificationPower(!((NotificationPreferences) getActivity()).valuePower);
                    loadValues();

                    return true;
                }
            });

            ((NotificationPreferences) getActivity()).prefDoorGeofence.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Inverts the stored door flag and refreshes the cache; returning true lets
                    // the switch take its new checked state.
                    SharedPrefManager.getInstance(context).setNotificationDoorGeofence(!((NotificationPreferences) getActivity()).valueDoorGeofence);
                    loadValues();

                    return true;
                }
            });

        }

        /**
         * Rereads all seven flags on every call, even when only one toggle changed, keeping each
         * cached field equal to storage.
         */
        public void loadValues() {

            final Context context = ((NotificationPreferences) getActivity()).getApplicationContext();
            ((NotificationPreferences) getActivity()).valueRunning = SharedPrefManager.getInstance(context).getNotificationRunning();
            ((NotificationPreferences) getActivity()).valueStopped = SharedPrefManager.getInstance(context).getNotificationStopped();
            ((NotificationPreferences) getActivity()).valueOverspeed = SharedPrefManager.getInstance(context).getNotificationOverspeed();
            ((NotificationPreferences) getActivity()).valueAC = SharedPrefManager.getInstance(context).getNotificationAC();
            ((NotificationPreferences) getActivity()).valueIgnitionEngine = SharedPrefManager.getInstance(context).getNotificationIgnitionEngine();
            ((NotificationPreferences) getActivity()).valuePower = SharedPrefManager.getInstance(context).getNotificationPower();
            ((NotificationPreferences) getActivity()).valueDoorGeofence = SharedPrefManager.getInstance(context).getNotificationDoorGeofence();

        }


        /**
         * One static instance serves every bound preference; it only updates summaries, and for
         * types other than list and ringtone it leaves the summary as it is.
         */
        private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // The value arrives as whatever object the preference holds, so it is turned into
                // a string before any lookup.
                String stringValue = value.toString();

                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    // findIndexOfValue gives -1 when the value is not among the entry values, and
                    // the summary is then cleared to null. Example: values "a","b" with entries
                    // "One","Two" and stored "b" give index 1 and the summary "Two".
                    int prefIndex = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
                } else if (preference instanceof RingtonePreference) {
                    // An empty string, which is also what a missing key yields in
                    // bindPreferenceSummaryToValue, is shown with the silent text.
                    if (TextUtils.isEmpty(stringValue)) {
                        preference.setSummary(R.string.pref_ringtone_silent);
                    } else {
                        Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));
                        // getRingtone returns null when the URI cannot be resolved to a ringtone,
                        // and the summary then asks the user to choose one.
                        if (ringtone == null) {
                            preference.setSummary(R.string.summary_choose_ringtone);
                        } else {
                            String name = ringtone.getTitle(preference.getContext());
                            preference.setSummary(name);
                        }
                    }
                }
                // Returning true accepts the change so the preference keeps the new value.
                return true;
            }
        };

        /**
         * Calling the listener right after registering it fills the summary from the stored value,
         * so the summary is correct before any change. The value is read with getString and an
         * empty default, so each bound key must hold a string or be absent.
         */
        private static void bindPreferenceSummaryToValue(Preference preference) {
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
        }
    }

}
