/*
 * Shows the devices in Utility.deviceDetails as a vertical list. Each row shows the registration
 * ID (or the description), a coloured status and address taken from matching
 * Utility.eventDashboard events, and a vehicle image. Typing in the action bar search box rebuilds
 * searchRecord with case-insensitive substring matches and swaps in a new adapter over it. A row
 * tap sends its position back through DeviceListener.setLock, which reads the device from
 * searchRecord when that list is non-empty and from the full list otherwise, then starts
 * DailyTravel for that device.
 */
package in.midetec.reports;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.midetec.R;
import in.midetec.Utility;
import in.midetec.interfaces.DeviceListener;
import in.midetec.models.DeviceRecord;
import in.midetec.utils.ItemSetDecoration;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DailyTravelMain extends AppCompatActivity implements DeviceListener {

    private RecyclerView rv_main_layout;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Holds the current search matches and stays empty until the first query change; setLock reads
     * an empty list as meaning no filter is applied.
     */
    List<DeviceRecord> searchRecord = new ArrayList<>();
    TextView tx_vehicle_name;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_travel_main);

        getSupportActionBar().setTitle(Utility.applyToDashboard("JOURNEY DETAILS", DailyTravelMain.this));
        // The up arrow arrives as android.R.id.home, which onOptionsItemSelected handles by
        // finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv_main_layout = (RecyclerView) findViewById(R.id.rv_main_layout);
        mLayoutManager = new LinearLayoutManager(DailyTravelMain.this, LinearLayoutManager.VERTICAL, false);
        rv_main_layout.setLayoutManager(mLayoutManager);
        rv_main_layout.setItemAnimator(new DefaultItemAnimator());
        rv_main_layout.addItemDecoration(new ItemSetDecoration(this, R.dimen.dimen_1dp));
        // Starts with the unfiltered list, and this activity receives row taps through setLock.
        rv_main_layout.setAdapter(new VehicleAdapter(this, Utility.deviceDetails, this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.devices, menu);
        // The action_search item's action view must be a support SearchView, or this cast throws.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens only on text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The list is rebuilt from scratch on every change, so no stale matches from an
                // earlier query remain.
                if (searchRecord.size() > 0) {
                    searchRecord.clear();
                }
                for (int i = 0; i < Utility.deviceDetails.size(); i++) {
                    // Both sides are lowercased first, so the query "12ab" matches registration
                    // "MH12AB". An empty query matches every record, which restores the full list
                    // in its original order.
                    if (Utility.deviceDetails.get(i).registrationID.toLowerCase().contains(newText.toLowerCase()) ||
                            Utility.deviceDetails.get(i).description.toLowerCase().contains(newText.toLowerCase())) {
                        searchRecord.add(Utility.deviceDetails.get(i));
                    }
                }
                // A fresh adapter is built over searchRecord instead of notifying the old one;
                // returning true marks the change as handled.
                rv_main_layout.setAdapter(new VehicleAdapter(DailyTravelMain.this, searchRecord, DailyTravelMain.this));
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The search item opens its action view itself, so there is nothing more to do here.
            case R.id.action_search:
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setLock(int position) {
        Intent daily_intent = new Intent(DailyTravelMain.this, DailyTravel.class);
        // The position is an index into whichever list the current adapter shows, so the lookup
        // must use that same list. The device ID and description travel under the keys deviceId
        // and description.
        if (searchRecord.size() == 0) {
            daily_intent.putExtra("deviceId", Utility.deviceDetails.get(position).deviceID);
            daily_intent.putExtra("description", Utility.deviceDetails.get(position).description);
        } else {
            daily_intent.putExtra("deviceId", searchRecord.get(position).deviceID);
            daily_intent.putExtra("description", searchRecord.get(position).description);
        }
        startActivity(daily_intent);
    }

    class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.MyViewHolder> {
        Context context;
        List<DeviceRecord> searchRecord;
        /**
         * Indices match getStatus's return values (1 to 15), and index 0 is never returned. Each
         * colors entry pairs with the title at the same index.
         */
        private String[] title = {"", "Running", "Stopped", "Overspeed", "SOS Activated", "Detached", "Data Issues", "Ignition On", "Ignition Off",
                "Door Close", "Door Open", "SOS Released", "AC On", "AC Off", "Power Restored", "Idle"};
        private int[] colors = {R.color.app_orange, R.color.app_green, R.color.app_red, R.color.app_orange, R.color.app_sos,
                R.color.app_violet, R.color.app_blue, R.color.app_green, R.color.app_red, R.color.app_green, R.color.app_red, R.color.app_green, R.color.app_blue,
                R.color.app_red, R.color.app_green, R.color.app_orange, R.color.app_yellow};
        DeviceListener deviceListener;

        public VehicleAdapter(Context context_, List<DeviceRecord> record, DeviceListener deviceListenerVal) {
            searchRecord = record;
            context = context_;
            deviceListener = deviceListenerVal;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.items_main_daily_element, viewGroup, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {


            // Rows with an empty registration ID are titled by their description instead.
            if (!searchRecord.get(position).registrationID.equalsIgnoreCase("")) {
                holder.tx_title.setText(searchRecord.get(position).registrationID);
            } else {
                holder.tx_title.setText(searchRecord.get(position).description);
            }
            // Every dashboard event for this device is applied in turn, so when several match, the
            // last one's status and address stay on screen. With none, the row shows no status.
            holder.tx_status_code.setText("");
            holder.tx_location.setText("");
            // View holders are recycled, so the status text, address and indicator background are
            // reset on every bind. Without this, a row with no matching event would keep the
            // status of the device it last showed.
            holder.tx_circle_indicator.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_indicator));
            for (int i = 0; i < Utility.eventDashboard.size(); i++) {
                if (Utility.eventDashboard.get(i).deviceID.equalsIgnoreCase(searchRecord.get(position).deviceID)) {
                    // Utility.map turns the event's raw status code into text, and getStatus turns
                    // that text into an index. For example, "Moving" gives 1, which shows
                    // "RUNNING" in app_green.
                    int pos = getStatus(Utility.map.get(Utility.eventDashboard.get(i).statusCode).trim());
                    holder.tx_status_code.setText(title[pos].toUpperCase());
                    holder.tx_status_code.setTextColor(ContextCompat.getColor(context, colors[pos]));
                    // The indicator's background must be a GradientDrawable, or this cast throws. It
                    // is mutated so the colour stays on this row's drawable alone.
                    GradientDrawable status_code_color = (GradientDrawable) holder.tx_circle_indicator.getBackground().mutate();
                    status_code_color.setColor(ContextCompat.getColor(context, colors[pos]));
                    holder.tx_location.setText(Utility.eventDashboard.get(i).address);
                }
            }
            try {
                // The image key is the equipment type plus "_inMotion"; type "X" gives
                // "X_inMotion". A missing key or any other failure is printed and the row shows
                // the layout's image.
                holder.img_daily_travel.setImageResource((Integer) Utility.prepareTravel().get(searchRecord.get(position).equipmentType + "_inMotion"));
            } catch (Exception e) {
                e.printStackTrace();
                // If the lookup or the cast fails, the row falls back to the car_idle image.
                holder.img_daily_travel.setImageResource(R.mipmap.car_idle);
            }
            // The tag holds the position at bind time, and the click reads it back so the listener
            // gets an index into this adapter's list.
            holder.ln_main.setTag(position);
            holder.ln_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceListener.setLock((Integer)v.getTag());
                }
            });

        }

        @Override
        public int getItemCount() {
            // The count follows the list given to this adapter, so a filtered adapter shows only
            // the matches.
            return searchRecord.size();
        }

        // Maps a status text to an index into title and colors; unknown values fall back to "Data Issues".
        public int getStatus(String status) {
            // Each comparison trims and ignores case, so " stopped " gives 2. A null status would
            // throw here. The accepted strings do not overlap, so the order of the checks does not
            // change the result. Raw input names map to paired states: "InputOff_7" gives 5
            // (Detached) and "InputOn_7" gives 14 (Power Restored).
            if (status.trim().equalsIgnoreCase("Stop") || status.trim().equalsIgnoreCase("Stopped")) {
                return 2;
            } else if (status.trim().equalsIgnoreCase("InMotion") || status.trim().equalsIgnoreCase("Start") || status.trim().equalsIgnoreCase("Moving") ||
                    status.trim().equalsIgnoreCase("Running") || status.trim().equalsIgnoreCase("Started")) {
                return 1;
            } else if (status.trim().equalsIgnoreCase("Overspeed") || status.trim().equalsIgnoreCase("Speeding")) {
                return 3;
            } else if (status.trim().equalsIgnoreCase("Panic") || status.trim().equalsIgnoreCase("SOS Alert")) {
                return 4;
            } else if (status.trim().equalsIgnoreCase("InputOff_7") || status.trim().equalsIgnoreCase("Power_Off") ||
                    status.trim().equalsIgnoreCase("Detached")) {
                return 5;
            } else if (status.trim().equalsIgnoreCase("InputOn_6") || status.trim().equalsIgnoreCase("Ignition_On") || status.trim().equalsIgnoreCase("Ignition On")) {
                return 7;
            } else if (status.trim().equalsIgnoreCase("InputOff_6") || status.trim().equalsIgnoreCase("Ignition_Off") || status.trim().equalsIgnoreCase("Ignition Off")) {
                return 8;
            } else if (status.trim().equalsIgnoreCase("InputOn_4")) {
                // InputOn_4 and InputOff_4 have no readable alias and map straight to the door
                // states, 9 and 10.
                return 9;
            } else if (status.trim().equalsIgnoreCase("InputOff_4")) {
                return 10;
            } else if (status.trim().equalsIgnoreCase("Panic_Off")) {
                return 11;
            } else if (status.trim().equalsIgnoreCase("InputOn_5") || status.trim().equalsIgnoreCase("AC On")) {
                return 12;
            } else if (status.trim().equalsIgnoreCase("InputOff_5") || status.trim().equalsIgnoreCase("AC Off")) {
                return 13;
            } else if (status.trim().equalsIgnoreCase("InputOn_7") || status.trim().equalsIgnoreCase("Power_On") ||
                    status.trim().equalsIgnoreCase("Power Restored")) {
                return 14;
            } else if (status.trim().equalsIgnoreCase("Idle")) {
                return 15;
            } else {
                // Any unrecognised text, including an empty one, lands on index 6, "Data Issues",
                // shown in app_blue.
                return 6;
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView img_daily_travel;
            TextView tx_title, tx_status_code, tx_location, tx_circle_indicator;
            LinearLayout ln_main;

            /**
             * tx_title is bound to the tx_vehicle_name view. tx_circle_indicator is a TextView
             * used only for its coloured circular background, and ln_main is the row root that
             * takes clicks.
             */
            MyViewHolder(View view) {
                super(view);
                img_daily_travel = (ImageView) view.findViewById(R.id.img_daily_travel);
                tx_title = (TextView) view.findViewById(R.id.tx_vehicle_name);
                tx_status_code = (TextView) view.findViewById(R.id.tx_status_code);
                tx_location = (TextView) view.findViewById(R.id.tx_location);
                tx_circle_indicator = (TextView) view.findViewById(R.id.tx_circle_indicator);
                ln_main = (LinearLayout) view.findViewById(R.id.ln_daily_main_root);
            }
        }
    }

}
