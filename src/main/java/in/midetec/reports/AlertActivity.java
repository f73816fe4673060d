/*
 * Shows stored vehicle alerts in a list and hands a tapped alert's licence, device category, date,
 * time, coordinates, speed and address to ReportMapsActivity. onCreate loads the alerts from
 * AlertDB, fills the shared status map from an asset if it is empty, and sets the first adapter.
 * The search box and the filter dialog each rebuild a list in place and swap in a new adapter
 * rather than changing the old one. Taps come back through the two setLock overloads: the int form
 * reads the full list, and the String form reads the search or filter list named in its argument.
 * Filter choices live in string fields that outlive the dialog, so reopening it restores the last
 * ticks.
 */
package in.midetec.reports;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import in.midetec.R;
import in.midetec.adapters.AlertTravelAdapter;
import in.midetec.interfaces.DeviceListener;
import in.midetec.interfaces.MapListener;
import in.midetec.mapview.AlertDB;
import in.midetec.models.DeviceModel;
import in.midetec.utils.ItemSetDecoration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static in.midetec.Utility.applyToDashboard;
import static in.midetec.Utility.convertTimeStampNew;
import static in.midetec.Utility.deviceDetails;
import static in.midetec.Utility.getStatusData;
import static in.midetec.Utility.map;

/**
 * Lists the alerts stored in AlertDB, narrows them by plate search and a status filter dialog, and
 * opens ReportMapsActivity for a tapped row. Three lists back the views: recyclerData holds every
 * stored alert, tempRecyclerData holds the last search result (every alert until a query is typed)
 * and searchRecyclerData holds the last filter result.
 */
public class AlertActivity extends AppCompatActivity implements DeviceListener, MapListener {

    /**
     * Given a new AlertTravelAdapter on every search keystroke, filter apply and delete; this
     * class never keeps or updates an adapter it has set.
     */
    private RecyclerView rv_travel_summary;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Reassigned, not refilled, in onCreate and after a delete; the adapter set at each of those
     * points is built over the new list.
     */
    List<DeviceModel> recyclerData = new ArrayList<>();
    /**
     * Filled in place by onQueryTextChange; the String setLock overload indexes it when its mode
     * part is "1".
     */
    List<DeviceModel> tempRecyclerData = new ArrayList<>();
    /**
     * Filled in place by the filter's apply button and indexed by the String setLock overload for
     * any mode other than "1".
     */
    List<DeviceModel> searchRecyclerData = new ArrayList<>();
    AlertDB db;
    /**
     * Index 0 is blank and indexes 1 to 15 hold the label for each number getStatus returns; for
     * example getStatus("AC On") gives 12, and title[12] is "AC On".
     */
    private String[] title = {
            "", "Running", "Stopped", "Overspeed", "SOS Activated"
            , "Detached", "Data Issues", "Ignition On", "Ignition Off",
            "Door Close", "Door Open", "SOS Released", "AC On",
            "AC Off", "Power Restored", "Idle"
    };
    /**
     * Both are overwritten by each tap and keep their last value between taps; category changes
     * only when deviceDetails has at least one entry.
     */
    String category = "", licenceNo = "Licence No";
    AlertDialog alertDialog;
    Button bt_apply_dialog, bt_close;
    ImageView img_clear;
    /**
     * Each holds "" until its checkbox is first toggled, then "true" or "false"; only "true",
     * ignoring case, turns a status group on when the filter is applied. door is reset with the
     * others, but no checkbox writes it.
     */
    String running = "", stopped = "", ac = "", ignition = "", power = "", door = "", detached = "", sos = "", overspeed = "";

    CheckBox ch_ac, ch_ignition, ch_power, ch_detached, ch_running, ch_stopped, ch_overspeed, ch_sos;

    /**
     * Wrapping the base context lets Calligraphy apply its configured fonts to the views this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(applyToDashboard("NOTIFICATIONS",this));
        db = new AlertDB(this);
        recyclerData = db.getAllAlerts();
        // Copies the references, so search results and the full list share the same DeviceModel
        // objects; without this step the filter, which reads tempRecyclerData, would match nothing
        // before a search is typed.
        tempRecyclerData.addAll(recyclerData);
        // map is a static field of Utility, so it outlives this activity; the asset is parsed only
        // while map is empty, and later visits reuse the loaded entries.
        if (map.isEmpty()) {
            addStatusCode();
        }
        intiComponents();
    }

    void intiComponents() {
        rv_travel_summary = (RecyclerView) findViewById(R.id.alert_recycle);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_travel_summary.setLayoutManager(mLayoutManager);
        rv_travel_summary.setItemAnimator(new DefaultItemAnimator());
        rv_travel_summary.addItemDecoration(new ItemSetDecoration(this, R.dimen.dimen_1dp));
        // The first adapter shows every stored alert with mode 0; search uses 1 and the filter
        // uses DailyTravel.SEARCH.
        rv_travel_summary.setAdapter(new AlertTravelAdapter(this, recyclerData, this, 0, this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alert_devices, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Connects the view to the searchable configuration declared for this activity, which
        // SearchView uses when a query is submitted.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; the list is
                // already narrowed on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // tempRecyclerData is rebuilt on each change, so every result comes from the full
                // list, never from the previous, narrower result.
                if (tempRecyclerData.size() > 0) {
                    tempRecyclerData.clear();
                }
                for (int i = 0; i < recyclerData.size(); i++) {
                    // Matching is a case-insensitive substring test on the plate: "ka01" keeps the
                    // plate "KA01AB1234", and empty text keeps every alert because every string
                    // contains "". A null plate throws here.
                    if (recyclerData.get(i).getDEVICE_PLATE().toUpperCase().contains(newText.toUpperCase())) {
                        tempRecyclerData.add(recyclerData.get(i));
                    }
                }
                // The new adapter gets mode 1, the same value that setLock(String) tests as "1" to
                // pick tempRecyclerData.
                rv_travel_summary.setAdapter(new AlertTravelAdapter(AlertActivity.this, tempRecyclerData, AlertActivity.this, 1, AlertActivity.this));
                return true;
            }
        });
        return true;
    }

    /**
     * Reads status_code.xml from the assets in one pass, hands the text to getStatusData and
     * merges the resulting entries into the shared map; on an IOException the trace is printed and
     * map keeps what it held.
     */
    void addStatusCode() {
        AssetManager assetManager = getBaseContext().getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("status_code.xml");
            // available() sets the buffer size and a single read fills it, so the whole asset is
            // taken from one read; new String(buffer) decodes with the platform default charset.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            String content = new String(buffer);
            map.putAll(getStatusData(content));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally releases the stream whether or not reading failed; an error
                // while closing is only printed.
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_delete) {
            // After the delete, the list is reloaded from the database, so it shows whatever
            // deleteAlert left stored.
            db.deleteAlert();
            recyclerData = db.getAllAlerts();
            // tempRecyclerData is emptied rather than reloaded and is rebuilt only on the next
            // search text change; until then the filter dialog works on an empty list.
            // searchRecyclerData is left as it was.
            tempRecyclerData.clear();
            rv_travel_summary.setAdapter(new AlertTravelAdapter(this, recyclerData, this, 0, this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the ReportMapsActivity request for a row of the full list. The licence starts as the
     * alert's plate, and a matching device replaces it with the first non-empty of registrationID
     * and description, or with "Licence No" if both are empty. A position outside recyclerData
     * throws IndexOutOfBoundsException.
     */
    @Override
    public void setLock(int position) {
        Intent intent = new Intent(this, ReportMapsActivity.class);
        String strStopTime, date[];
        licenceNo = recyclerData.get(position).getDEVICE_PLATE();
        // Each device whose ID differs sets category to "noData", and the loop stops at the first
        // match, so the result is the matching device's equipmentType or "noData". With an empty
        // deviceDetails neither happens, and category keeps its value from an earlier tap,
        // starting as "".
        for (int j = 0; j < deviceDetails.size(); j++) {
            if (recyclerData.get(position).getDEVICE_COLUMN().equals(deviceDetails.get(j).deviceID)) {
                category = deviceDetails.get(j).equipmentType;
                if (!deviceDetails.get(j).registrationID.equals(""))
                    licenceNo = deviceDetails.get(j).registrationID;
                else if (!deviceDetails.get(j).description.equals(""))
                    licenceNo = deviceDetails.get(j).description;
                else
                    licenceNo = "Licence No";
                break;
            } else {
                category = "noData";
            }
        }
        // The stored timestamp must be a decimal long; any other text throws NumberFormatException
        // before the activity is started.
        strStopTime = convertTimeStampNew(Long.parseLong(recyclerData.get(position).getTIMESTAMP()));
        // The formatted text is split at "-": the first piece becomes the date extra and the
        // second the time, so text without a "-" throws ArrayIndexOutOfBoundsException at date[1].
        date = strStopTime.split("-");
        intent.putExtra("licence", licenceNo);
        intent.putExtra("category", category);
        intent.putExtra("date", date[0]);
        // This overload appends ":00" to the time; the String overload passes the time on
        // unchanged.
        intent.putExtra("time", date[1].concat(":00"));
        // Latitude and longitude are joined with "/", so "12.97" and "77.59" become "12.97/77.59".
        intent.putExtra("geopoint", recyclerData.get(position).getLATITUDE().concat("/").concat(recyclerData.get(position).getLONGITUDE()));
        intent.putExtra("statusdesc", "");
        intent.putExtra("speed", recyclerData.get(position).getSPEED());
        intent.putExtra("address", recyclerData.get(position).getADDRESS());
        startActivity(intent);
    }

    /**
     * Builds the same request as setLock(int), but for the search or filter list. data is
     * "position/mode": "3/1" opens row 3 of tempRecyclerData and "3/0" opens row 3 of
     * searchRecyclerData. A string without "/" throws at split(...)[1], and a non-numeric position
     * throws NumberFormatException.
     */
    @Override
    public void setLock(String data) {
        int position;
        Intent intent;
        String strStopTime, date[];
        // Only a mode of exactly "1" selects the search list; any other value falls through to the
        // filter list.
        if (data.split("/")[1].equals("1")) {
            position = Integer.parseInt(data.split("/")[0]);
            intent = new Intent(this, ReportMapsActivity.class);

            licenceNo = tempRecyclerData.get(position).getDEVICE_PLATE();
            for (int j = 0; j < deviceDetails.size(); j++) {
                if (tempRecyclerData.get(position).getDEVICE_COLUMN().equals(deviceDetails.get(j).deviceID)) {
                    category = deviceDetails.get(j).equipmentType;
                    // Unlike setLock(int), the fallback goes straight from registrationID to
                    // "Licence No" without trying description.
                    if (!deviceDetails.get(j).registrationID.equals(""))
                        licenceNo = deviceDetails.get(j).registrationID;
                    else
                        licenceNo = "Licence No";
                    break;
                } else {
                    category = "noData";
                }
            }
            strStopTime = convertTimeStampNew(Long.parseLong(tempRecyclerData.get(position).getTIMESTAMP()));
            date = strStopTime.split("-");
            intent.putExtra("licence", licenceNo);
            intent.putExtra("category", category);
            intent.putExtra("date", date[0]);
            intent.putExtra("time", date[1]);
            intent.putExtra("geopoint", tempRecyclerData.get(position).getLATITUDE().concat("/").concat(tempRecyclerData.get(position).getLONGITUDE()));
            intent.putExtra("statusdesc", "");
            intent.putExtra("speed", tempRecyclerData.get(position).getSPEED());
            intent.putExtra("address", tempRecyclerData.get(position).getADDRESS());
            startActivity(intent);
        } else {
            // Same steps as the branch above, reading searchRecyclerData instead of
            // tempRecyclerData.
            position = Integer.parseInt(data.split("/")[0]);
            intent = new Intent(this, ReportMapsActivity.class);
            licenceNo = searchRecyclerData.get(position).getDEVICE_PLATE();
            for (int j = 0; j < deviceDetails.size(); j++) {
                if (searchRecyclerData.get(position).getDEVICE_COLUMN().equals(deviceDetails.get(j).deviceID)) {
                    category = deviceDetails.get(j).equipmentType;
                    if (!deviceDetails.get(j).registrationID.equals(""))
                        licenceNo = deviceDetails.get(j).registrationID;
                    else
                        licenceNo = "Licence No";
                    break;
                } else {
                    category = "noData";
                }
            }
            strStopTime = convertTimeStampNew(Long.parseLong(searchRecyclerData.get(position).getTIMESTAMP()));
            date = strStopTime.split("-");
            intent.putExtra("licence", licenceNo);
            intent.putExtra("category", category);
            intent.putExtra("date", date[0]);
            intent.putExtra("time", date[1]);
            intent.putExtra("geopoint", searchRecyclerData.get(position).getLATITUDE().concat("/").concat(searchRecyclerData.get(position).getLONGITUDE()));
            intent.putExtra("statusdesc", "");
            intent.putExtra("speed", searchRecyclerData.get(position).getSPEED());
            intent.putExtra("address", searchRecyclerData.get(position).getADDRESS());
            startActivity(intent);
        }
    }

    /**
     * Maps an alert status text to the title index whose label describes it. The text is trimmed
     * and compared ignoring case, so " ignition_on " gives 7, and title[7] is "Ignition On". Any
     * unlisted text, an empty one included, gives 6, "Data Issues", so 0 is never returned. A null
     * code throws NullPointerException.
     */
    public int getStatus(String code) {
        int sts = 0;
        if (code.trim().equalsIgnoreCase("Stop") || code.trim().equalsIgnoreCase("Stopped"))
            sts = 2;
        else if (code.trim().equalsIgnoreCase("InMotion")
                || code.trim().equalsIgnoreCase("Start")
                || code.trim().equalsIgnoreCase("Moving")
                || code.trim().equalsIgnoreCase("Running")
                || code.trim().equalsIgnoreCase("Started"))
            sts = 1;
        else if (code.trim().equalsIgnoreCase("Overspeed")
                || code.trim().equalsIgnoreCase("Speeding"))
            sts = 3;
        else if (code.trim().equalsIgnoreCase("Panic")
                || code.trim().equalsIgnoreCase("SOS Alert"))
            sts = 4;
        else if (code.trim().equalsIgnoreCase("InputOff_7")
                || code.trim().equalsIgnoreCase("Power_Off")
                || code.trim().equalsIgnoreCase("Detached"))
            sts = 5;
        else if (code.trim().equalsIgnoreCase("InputOn_6")
                || code.trim().equalsIgnoreCase("Ignition_On")
                || code.trim().equalsIgnoreCase("Ignition On"))
            sts = 7;
        else if (code.trim().equalsIgnoreCase("InputOff_6")
                || code.trim().equalsIgnoreCase("Ignition_Off")
                || code.trim().equalsIgnoreCase("Ignition Off"))
            sts = 8;
        else if (code.trim().equalsIgnoreCase("InputOn_4"))
            sts = 9;
        else if (code.trim().equalsIgnoreCase("InputOff_4"))
            sts = 10;
        else if (code.trim().equalsIgnoreCase("Panic_Off"))
            sts = 11;
        else if (code.trim().equalsIgnoreCase("InputOn_5") || code.trim().equalsIgnoreCase("AC On"))
            sts = 12;
        else if (code.trim().equalsIgnoreCase("InputOff_5") || code.trim().equalsIgnoreCase("AC Off"))
            sts = 13;
        else if (code.trim().equalsIgnoreCase("InputOn_7")
                || code.trim().equalsIgnoreCase("Power_On")
                || code.trim().equalsIgnoreCase("Power Restored"))
            sts = 14;
        else if (code.trim().equalsIgnoreCase("Idle"))
            sts = 15;
        else
            sts = 6;
        return sts;
    }

    /**
     * Inflates a new dialog view on every call, restores the checkboxes from the filter strings,
     * then ties each checkbox to its string; filtering happens only when the apply button is
     * pressed.
     */
    void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.layout_filter_others, null);
        builder.setView(view);
        bt_close = (Button) view.findViewById(R.id.bt_close);
        bt_apply_dialog = (Button) view.findViewById(R.id.bt_apply);
        ch_running = (CheckBox) view.findViewById(R.id.ch_running);
        ch_stopped = (CheckBox) view.findViewById(R.id.ch_stopped);
        ch_ignition = (CheckBox) view.findViewById(R.id.ch_ignition);
        ch_ac = (CheckBox) view.findViewById(R.id.ch_ac);
        ch_power = (CheckBox) view.findViewById(R.id.ch_power);
        ch_detached = (CheckBox) view.findViewById(R.id.ch_detached);
        ch_sos = (CheckBox) view.findViewById(R.id.ch_sos);
        ch_overspeed = (CheckBox) view.findViewById(R.id.ch_overspeed);
        img_clear = (ImageView) view.findViewById(R.id.img_clear);
        // Restoring runs before the listeners are attached, so these setChecked calls leave the
        // strings alone; a box whose string is still "" keeps its layout default.
        if (!running.equals(""))
            ch_running.setChecked(Boolean.valueOf(running));
        if (!stopped.equals(""))
            ch_stopped.setChecked(Boolean.valueOf(stopped));
        if (!ignition.equalsIgnoreCase(""))
            ch_ignition.setChecked(Boolean.valueOf(ignition));
        if (!ac.equalsIgnoreCase(""))
            ch_ac.setChecked(Boolean.valueOf(ac));
        if (!power.equalsIgnoreCase(""))
            ch_power.setChecked(Boolean.valueOf(power));
        if (!sos.equals(""))
            ch_sos.setChecked(Boolean.valueOf(sos));
        if (!detached.equals(""))
            ch_detached.setChecked(Boolean.valueOf(detached));
        if (!overspeed.equals(""))
            ch_overspeed.setChecked(Boolean.valueOf(overspeed));
        // Each listener stores "true" or "false" at once, so a tick is kept even when the dialog
        // is closed with img_clear without applying.
        ch_running.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                running = String.valueOf(isChecked);
            }
        });

        ch_stopped.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                stopped = String.valueOf(isChecked);
            }
        });

        ch_overspeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                overspeed = String.valueOf(isChecked);
            }
        });

        ch_sos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sos = String.valueOf(isChecked);
            }
        });

        ch_detached.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                detached = String.valueOf(isChecked);
            }
        });

        ch_ignition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ignition = String.valueOf(isChecked);
            }
        });

        ch_ac.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ac = String.valueOf(isChecked);
            }
        });

        ch_power.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                power = String.valueOf(isChecked);
            }
        });

        // Dismisses the dialog without filtering and without clearing the ticks, which reappear
        // the next time the dialog opens.
        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // Clears every choice but leaves the dialog open and the list unchanged.
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                running = "";
                stopped = "";
                ac = "";
                ignition = "";
                power = "";
                door = "";
                sos = "";
                detached = "";
                overspeed = "";
                // Unticking fires the listeners attached above, so each box that was ticked ends
                // with "false" instead of the "" set just before; the filter treats both as off.
                ch_ignition.setChecked(false);
                ch_ac.setChecked(false);
                ch_power.setChecked(false);
                ch_running.setChecked(false);
                ch_stopped.setChecked(false);
                ch_sos.setChecked(false);
                ch_detached.setChecked(false);
                ch_overspeed.setChecked(false);
            }
        });

        // Builds searchRecyclerData as the union of all ticked groups, taken over
        // tempRecyclerData.
        bt_apply_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter runs over tempRecyclerData, the last search result. Until a query is
                // typed that list holds every alert.
                if (searchRecyclerData.size() > 0)
                    searchRecyclerData.clear();
                for (int i = 0; i < tempRecyclerData.size(); i++) {
                    // The groups are tested one after another with no early exit, so an alert that
                    // fits two ticked groups is added twice; a "Detached" status fits both the
                    // detached and the power groups.
                    if (running.equalsIgnoreCase("true") && (tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("Running")
                            || tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("Started")))
                        searchRecyclerData.add(tempRecyclerData.get(i));
                    if (stopped.equalsIgnoreCase("true") && (tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("Stop")
                            || tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("Stopped")))
                        searchRecyclerData.add(tempRecyclerData.get(i));
                    if (sos.equalsIgnoreCase("true") && (tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("Panic")
                            || tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("SOS Alert")))
                        searchRecyclerData.add(tempRecyclerData.get(i));
                    if (overspeed.equalsIgnoreCase("true") && (tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("Overspeed")
                            || tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("Speeding")))
                        searchRecyclerData.add(tempRecyclerData.get(i));

                    if (detached.equalsIgnoreCase("true") && (tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("InputOff_7")
                            || tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("Detached")))
                        searchRecyclerData.add(tempRecyclerData.get(i));

                    // The ignition group takes both "Ignition On" and "Ignition Off", and the ac
                    // group below takes both AC states.
                    if (ignition.equalsIgnoreCase("true") && (tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("Ignition On")
                            || tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("Ignition Off")))
                        searchRecyclerData.add(tempRecyclerData.get(i));

                    if (ac.equalsIgnoreCase("true") && (tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("AC On")
                            || tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("AC Off")))
                        searchRecyclerData.add(tempRecyclerData.get(i));

                    if (power.equalsIgnoreCase("true") && (tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("Power Restored")
                            || tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("Detached")
                            || tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("Power On")
                            || tempRecyclerData.get(i).getSTATUS_CODE().trim().equalsIgnoreCase("Power Off")))
                        searchRecyclerData.add(tempRecyclerData.get(i));
                }
                // With no match, an adapter over the empty result replaces the current one.
                if (searchRecyclerData.size() == 0) {
                    try {
                        searchRecyclerData.clear();
                        rv_travel_summary.setAdapter(new AlertTravelAdapter(AlertActivity.this, searchRecyclerData, AlertActivity.this, DailyTravel.SEARCH, AlertActivity.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    rv_travel_summary.setAdapter(new AlertTravelAdapter(AlertActivity.this, searchRecyclerData, AlertActivity.this, DailyTravel.SEARCH, AlertActivity.this));
                // The dialog closes after the adapter is swapped, whether or not anything matched.
                alertDialog.dismiss();
            }
        });
        // alertDialog is assigned only here, after the listeners are set; they read the field when
        // clicked, so by then it refers to this dialog.
        alertDialog = builder.create();
        alertDialog.show();
    }
}
