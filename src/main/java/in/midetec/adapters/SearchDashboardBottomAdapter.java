/*
 * Builds the same dashboard rows as the main bottom adapter, but filters and highlights them from
 * a search string and a set of status flags given to the constructor. Each bind first highlights
 * the search match in the plate or location, then uses the device's eventDashboard entry to choose
 * visibility from the status flags. It then sets the status label and colour and a Running or
 * Stopped icon. Rows are hidden by setting ln_more_root and tx_line to GONE rather than by
 * changing the item count, so every device in deviceDetails still gets a position.
 */
package in.midetec.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.midetec.R;
import in.midetec.Utility;
import in.midetec.interfaces.MapListener;
import in.midetec.utils.ItemSetDecoration;

import static in.midetec.Utility.compareTimeStamps;
import static in.midetec.Utility.deviceDetails;
import static in.midetec.Utility.eventDashboard;
import static in.midetec.Utility.getStatus;
import static in.midetec.Utility.getVehicle_event;

import java.util.Map;

public class SearchDashboardBottomAdapter extends RecyclerView.Adapter<SearchDashboardBottomAdapter.MyViewHolder> {

    private Context context;
    private int vehicle_event = 0;
    /**
     * Each flag turns on its status filter only when it equals "true", ignoring case. searchString
     * is the text highlighted in red and must not be null.
     */
    String running,detached,sos,stopped,searchString,overspeed;
    Map<String, Integer> vehicle_icons;
    private MapListener listener;
    /**
     * Same index scheme as the main adapter's labels, except that index 6 reads "Data Issues" here
     * instead of "Inactive".
     */
    private String[] title =  {"","Running","Stopped","Overspeed","SOS Activated","Detached","Data Issues","Ignition On","Ignition Off","Door Close","Door Open","SOS Released","AC On","AC Off","Power Restored","Idle"};
    /**
     * Parallel to title by index. Index 6 is blue, matching the Data Issues colour the main
     * adapter uses.
     */
    private int[] colors ={R.color.app_orange, R.color.app_green, R.color.app_red, R.color.app_orange, R.color.app_sos, R.color.app_violet, R.color.app_blue, R.color.app_green, R.color.app_red, R.color.app_green, R.color.app_red, R.color.app_green, R.color.app_blue, R.color.app_red,  R.color.app_green,  R.color.app_orange};

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tx_vehicle_plate, tx_vehicle_location, tx_vehicle_status, tx_time_last_updated, tx_circle_indicator, tx_line;
        ImageView img_vehicle;
        LinearLayout ln_more_root,ln_more_value;
        RecyclerView rv_functions;
        RecyclerView.LayoutManager mLayoutManagerTop;

        MyViewHolder(View view) {
            super(view);
            tx_vehicle_plate = (TextView) view.findViewById(R.id.tx_vehicle_plate);
            tx_vehicle_location = (TextView) view.findViewById(R.id.tx_vehicle_location);
            tx_vehicle_status = (TextView) view.findViewById(R.id.tx_vehicle_status);
            tx_time_last_updated = (TextView) view.findViewById(R.id.tx_time_last_updated);
            tx_circle_indicator = (TextView) view.findViewById(R.id.tx_circle_indicator);
            tx_line = (TextView) view.findViewById(R.id.tx_line);
            img_vehicle = (ImageView) view.findViewById(R.id.img_vehicle);
            ln_more_root = (LinearLayout) view.findViewById(R.id.ln_more_root);
            // context is the outer adapter's field, which is already set because holders are
            // created only after the constructor runs.
            mLayoutManagerTop = new GridLayoutManager(context, 8);
            ln_more_value = (LinearLayout) view.findViewById(R.id.ln_more_value);
            rv_functions = (RecyclerView) view.findViewById(R.id.rv_dashboard_bottom);
            rv_functions.setLayoutManager(mLayoutManagerTop);
            rv_functions.setItemAnimator(new DefaultItemAnimator());
            rv_functions.addItemDecoration(new ItemSetDecoration(context, R.dimen.dimen_1dp));
            rv_functions.setNestedScrollingEnabled(false);
        }
    }

    public SearchDashboardBottomAdapter(Context context, MapListener listener, String running, String stopped, String sos,
                                        String detached, String searchString,String overspeed) {
        this.context = context;
        this.listener = listener;
        this.running = running;
        this.detached = detached;
        this.sos = sos;
        this.stopped = stopped;
        this.searchString = searchString;
        this.overspeed = overspeed;
        vehicle_icons = Utility.prepareTravel();


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_dashboard_new_bottom, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A non-empty registrationID is tried first, and description only when it is empty. The
        // match is case-insensitive because both sides are upper-cased. An empty searchString
        // matches every row.
        // A recycled holder's location belongs to another vehicle; this row's is set below.
        holder.tx_vehicle_location.setText("");
        if (!deviceDetails.get(position).registrationID.equalsIgnoreCase("")) {
            holder.tx_vehicle_plate.setText(deviceDetails.get(position).registrationID);
            if(deviceDetails.get(position).registrationID.toUpperCase().contains(searchString.toUpperCase())) {
                holder.tx_vehicle_plate.setText(getString(deviceDetails.get(position).registrationID, searchString.toUpperCase()), TextView.BufferType.SPANNABLE);
                holder.ln_more_root.setVisibility(View.VISIBLE);
                holder.tx_line.setVisibility(View.VISIBLE);
            }
            else if(holder.tx_vehicle_location.getText().toString().toUpperCase().contains(searchString.toUpperCase())){
                holder.tx_vehicle_location.setText(getString(holder.tx_vehicle_location.getText().toString(), searchString.toUpperCase()), TextView.BufferType.SPANNABLE);
                holder.ln_more_root.setVisibility(View.VISIBLE);
                holder.tx_line.setVisibility(View.VISIBLE);
            }

        }
        else if (deviceDetails.get(position).description.toUpperCase().contains(searchString.toUpperCase())) {
            holder.tx_vehicle_plate.setText(getString(deviceDetails.get(position).description, searchString.toUpperCase()), TextView.BufferType.SPANNABLE);
            holder.ln_more_root.setVisibility(View.VISIBLE);
            holder.tx_line.setVisibility(View.VISIBLE);
        }

        // This field is overwritten on every bind; a negative value skips all status filtering and
        // styling, leaving the row as the search step set it.
        vehicle_event = getVehicle_event(deviceDetails.get(position).deviceID);

        if(vehicle_event >= 0){
            holder.ln_more_value.setVisibility(View.VISIBLE);

            if (!eventDashboard.get(vehicle_event).address.equalsIgnoreCase("")) {

                // The event's address also gets the search term highlighted, so a match on
                // location shows in red even when the row was made visible by a plate match.
                holder.tx_vehicle_location.setText(getString(eventDashboard.get(vehicle_event).address, searchString.toUpperCase()), TextView.BufferType.SPANNABLE);

            }


            try {
                long eventTime = eventDashboard.get(vehicle_event).timestamp;
                compareTimeStamps(eventTime, holder.tx_time_last_updated, context);

                // Any exception in this try, such as an out-of-range status or a parse failure, is
                // ignored. The later steps for this row are skipped, and the row keeps whatever
                // visibility and text it had.
                int status = getStatus(eventDashboard.get(vehicle_event).statusCode);

                holder.rv_functions.setAdapter(new AdapterMapTop(eventDashboard.get(vehicle_event), context));
                // A Running row is shown only when the event does not fit the main adapter's Data
                // Issues rule, that is, when compareTimeStamps is false or the speed is not above
                // 0.
                if(running.equalsIgnoreCase("true") && (title[status].equalsIgnoreCase("Running"))
                        && (!compareTimeStamps(eventDashboard.get(vehicle_event).timestamp, context) || !(Float.parseFloat(eventDashboard.get(vehicle_event).speedKPH) > 0))){
                    holder.ln_more_root.setVisibility(View.VISIBLE);
                    holder.tx_line.setVisibility(View.VISIBLE);
                }
                else if(stopped.equalsIgnoreCase("true") && (title[status].equalsIgnoreCase("Stopped"))){
                    holder.ln_more_root.setVisibility(View.VISIBLE);
                    holder.tx_line.setVisibility(View.VISIBLE);
                }

                else if(sos.equalsIgnoreCase("true") && (title[status].equalsIgnoreCase("SOS Activated"))){
                    holder.ln_more_root.setVisibility(View.VISIBLE);
                    holder.tx_line.setVisibility(View.VISIBLE);
                }
                else if(detached.equalsIgnoreCase("true") && (title[status].equalsIgnoreCase("Detached"))){
                    holder.ln_more_root.setVisibility(View.VISIBLE);
                    holder.tx_line.setVisibility(View.VISIBLE);
                }
                else if(overspeed.equalsIgnoreCase("true") && (title[status].equalsIgnoreCase("Overspeed") || (title[status].equalsIgnoreCase("Speeding")))){
                    holder.ln_more_root.setVisibility(View.VISIBLE);
                    holder.tx_line.setVisibility(View.VISIBLE);
                }
                 else if((!stopped.equalsIgnoreCase("")) || (!running.equalsIgnoreCase(""))){
                    holder.ln_more_root.setVisibility(View.GONE);
                    holder.tx_line.setVisibility(View.GONE);
                }

                // Status 0 has an empty label, so the text and dot are hidden instead of showing a
                // blank coloured entry.
                if(status != 0) {
                    holder.tx_vehicle_status.setVisibility(View.VISIBLE);
                    holder.tx_circle_indicator.setVisibility(View.VISIBLE);
                    holder.tx_vehicle_status.setText(title[status]);
                    holder.tx_vehicle_status.setTextColor(ContextCompat.getColor(context, colors[status]));
                    ((GradientDrawable)holder.tx_circle_indicator.getBackground().mutate()).setColor(ContextCompat.getColor(context, colors[status]));

                }
                else{
                    holder.tx_vehicle_status.setVisibility(View.GONE);
                    holder.tx_circle_indicator.setVisibility(View.GONE);

                }

                String equipmentType = deviceDetails.get(position).equipmentType;

                // The launcher icon is the default, which stays for every label other than Running
                // and Stopped.
                holder.img_vehicle.setImageResource(R.mipmap.ic_launcher);

                switch (title[status]) {
                    case "Running":
                        // A missing key gives a null Integer, whose unboxing throws and is
                        // swallowed by the catch below.
                        holder.img_vehicle.setImageResource(vehicle_icons.get(equipmentType + "_inMotion"));

                        break;
                    case "Stopped":
                        holder.img_vehicle.setImageResource(vehicle_icons.get(equipmentType + "_stop"));

                        break;
                }
            } catch (Exception ignored) {

            }

        }
    }

    @Override
    public int getItemCount() {

        return deviceDetails.size();

    }


    // Colours the first occurrence of searchString (already upper-cased) in red
    SpannableStringBuilder getString(String text, String searchString) {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        int startIndexOfLink = text.toUpperCase().indexOf(searchString);
        // The end is the length added to the same index. For text "ka01ab" and "01", the
        // upper-case form "KA01AB" gives start 2 and end 4, so characters 2 and 3 turn red.
        int endIndexOfLink = searchString.length() + text.toUpperCase().indexOf(searchString);

        SpannableString spannableString = new SpannableString(text);
        // A miss gives start -1, so no span is set and the text is returned unstyled. An empty
        // search string gives start 0 and end 0, a span of zero length.
        if (startIndexOfLink >= 0 && endIndexOfLink >= 0) {

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            spannableString.setSpan(foregroundColorSpan, startIndexOfLink, endIndexOfLink, 0);
        }
        builder.append(spannableString);
        return builder;
    }


}
