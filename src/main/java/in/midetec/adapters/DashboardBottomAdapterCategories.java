/*
 * Lists every device in Utility.deviceDetails but expands only the rows whose latest event falls
 * in the one category chosen at construction, and collapses the rest, so a list of fixed size acts
 * as a filtered view. For each row, Utility.getVehicle_event gives an index into
 * Utility.eventDashboard. That event's status code, speed, power, address and timestamp decide
 * whether the row matches and what it shows. When the category test fails, categories 5 and 6
 * still show rows under their own Detached and Data Issues rules. A shown row gets a nested
 * 8-column grid fed by AdapterMapTop, a colored status dot, a vehicle icon, and a click that sends
 * the device ID to the MapListener.
 */
package in.midetec.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import java.util.Map;

public class DashboardBottomAdapterCategories extends RecyclerView.Adapter<DashboardBottomAdapterCategories.MyViewHolder>
{
    /**
     * Status labels indexed by value_status, parallel to colors, with an empty entry at index 0.
     * The image switch compares against these exact strings, so renaming "Running", "Stopped" or
     * "Overspeed" changes which icon a row gets.
     */
    private String[] title = {"","Running","Stopped","Overspeed","SOS Activated","Detached","No data","Ignition On","Ignition Off","Door Close","Door Open","SOS Released","AC On","AC Off","Power Restored","Idle"};
    /**
     * Must keep the same length (16) and order as title, because both are read with the same
     * value_status index. Entries 5 (violet) and 6 (blue) match the colors hard-coded by the
     * Detached and Data Issues branches.
     */
    private int[] colors = {R.color.app_orange,R.color.app_green,R.color.app_red,R.color.app_orange,R.color.app_sos,R.color.app_violet,R.color.app_blue,R.color.app_green,R.color.app_red,R.color.app_green,R.color.app_red,R.color.app_green,R.color.app_blue,R.color.app_red,R.color.app_green,R.color.app_orange};
    /**
     * Overwritten on every bind and shared by all rows, so it is only meaningful inside the
     * onBindViewHolder call that set it.
     */
    private int value_status;
    /**
     * Index into Utility.eventDashboard for the row being bound. A negative value means the device
     * has no event and the row is collapsed.
     */
    private int vehicle_event = 0;
    boolean dataIssue = false;
    private int values;
    private Context context;
    private MapListener listener;
    /**
     * Layout outside the list. This adapter only ever sets it to GONE, as soon as any row of the
     * chosen category is bound.
     */
    private LinearLayout linearLayout;
    /**
     * Icon table built once per adapter. Keys are the device's equipmentType plus a suffix such as
     * "_inMotion", "_stop" or "_overspeed".
     */
    Map<String,Integer> vehicle_icons;

    /**
     * The caller's value is shifted by one so that it lines up with the result of
     * Utility.getCategoryStatus and with the title indexes. For example, value 4 gives values 5,
     * which also enables the Detached rule in onBindViewHolder.
     */
    public DashboardBottomAdapterCategories(Context mContext, int value, MapListener mListener, LinearLayout linearLayout) {
        this.context = mContext;
        this.values = value + 1;
        this.listener = mListener;
        this.linearLayout = linearLayout;
        this.vehicle_icons = Utility.prepareTravel();
    }

    /**
     * Not static, so it can read the adapter's context. Each holder owns a nested grid whose
     * layout manager and decoration are set once here; only its adapter is replaced on each bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView tx_vehicle_plate,tx_vehicle_location, tx_vehicle_status, tx_time_last_updated, tx_circle_indicator, tx_line;
        ImageView img_vehicle;
        RecyclerView rv_functions;
        LinearLayout ln_more_root, ln_more_value;

        RecyclerView.LayoutManager mLayoutManagerTop;

        MyViewHolder(View itemView) {
            super(itemView);
            //Defining UI elements
            tx_vehicle_plate =  itemView.findViewById(R.id.tx_vehicle_plate);
            tx_vehicle_location =  itemView.findViewById(R.id.tx_vehicle_location);
            tx_vehicle_status =  itemView.findViewById(R.id.tx_vehicle_status);
            tx_time_last_updated =  itemView.findViewById(R.id.tx_time_last_updated);
            tx_circle_indicator =  itemView.findViewById(R.id.tx_circle_indicator);
            tx_line =  itemView.findViewById(R.id.tx_line);
            img_vehicle =  itemView.findViewById(R.id.img_vehicle);
            ln_more_root =  itemView.findViewById(R.id.ln_more_root);
            ln_more_value =  itemView.findViewById(R.id.ln_more_value);
            rv_functions =  itemView.findViewById(R.id.rv_dashboard_bottom);

            //Recyclerview manager
            mLayoutManagerTop = new GridLayoutManager(context, 8);

            //REcycler view parameters
            rv_functions.setLayoutManager(mLayoutManagerTop);
            rv_functions.setItemAnimator(new DefaultItemAnimator());
            // Added once per holder rather than in onBindViewHolder, because every
            // addItemDecoration call stacks another decoration on a recycled holder.
            rv_functions.addItemDecoration(new ItemSetDecoration(context, R.dimen.dimen_1dp));
            // Lets the inner grid move with the outer list instead of scrolling on its own.
            rv_functions.setNestedScrollingEnabled(false);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_dashboard_new_bottom, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        // Any parse or lookup failure aborts the rest of this binding. The stack trace is printed
        // and the row is collapsed.
        try{
            // The row position indexes deviceDetails, not eventDashboard; the two lists are joined
            // only through this device-ID lookup.
            vehicle_event = Utility.getVehicle_event(Utility.deviceDetails.get(position).deviceID);
            // A recycled holder may have been collapsed for another device.
            holder.ln_more_root.setVisibility(View.VISIBLE);
            if(vehicle_event >= 0){
                holder.ln_more_value.setVisibility(View.VISIBLE);
                // The result indexes title and colors, which only hold 0 to 15. Those reads happen
                // inside the inner try blocks, so an index out of range ends in the fallback image
                // there.
                value_status = Utility.getStatus(Utility.eventDashboard.get(vehicle_event).statusCode);

                // A row matches when the category worked out from its status code and speed equals
                // values and its power is above zero. Rows with power 0 never match here, which
                // leaves them for the Detached rule below. For example, with values 2, an event
                // whose category is 2 and whose power is "12.5" is shown with its own
                // title[value_status] label.
                if(Utility.getCategoryStatus(Utility.eventDashboard.get(vehicle_event).statusCode, Double.parseDouble(Utility.eventDashboard.get(vehicle_event).speedKPH)) == values && Double.parseDouble(Utility.eventDashboard.get(vehicle_event).power) > 0){
                    linearLayout.setVisibility(View.GONE);
                    // Only this branch shows the line; every other path hides it at the end of the
                    // else block, because holders are recycled.
                    holder.tx_line.setVisibility(View.VISIBLE);

                    // Plate text prefers registrationID and falls back to description only when
                    // registrationID is empty.
                    if (!Utility.deviceDetails.get(position).registrationID.equalsIgnoreCase("")){
                        holder.tx_vehicle_plate.setText(Utility.deviceDetails.get(position).registrationID);
                    }else if (!Utility.deviceDetails.get(position).description.equalsIgnoreCase("")) {
                        holder.tx_vehicle_plate.setText(Utility.deviceDetails.get(position).description);
                    }

                    if (!Utility.eventDashboard.get(vehicle_event).address.equalsIgnoreCase("")){
                        holder.tx_vehicle_location.setText(Utility.eventDashboard.get(vehicle_event).address);
                    }

                    String vType = Utility.deviceDetails.get(position).equipmentType;
                    try{
                        ////////// Format last updated time
                        Utility.compareTimeStamps(Utility.eventDashboard.get(vehicle_event).timestamp, holder.tx_time_last_updated ,context);

                        /////// Set event Devices based on devices
                        holder.rv_functions.setAdapter(new AdapterMapTop(Utility.eventDashboard.get(vehicle_event), context));
                        holder.tx_vehicle_status.setText(title[value_status]);
                        holder.tx_vehicle_status.setTextColor(ContextCompat.getColor(context, colors[value_status]));
                        /////// Indicator
                        GradientDrawable bgShape = (GradientDrawable)holder.tx_circle_indicator.getBackground().mutate();
                        bgShape.setColor(ContextCompat.getColor(context, colors[value_status]));
                        ///////// Row position kept as tag for the click
                        holder.ln_more_root.setTag(position);
                        // A fresh listener is set on each bind. It reads the tag when clicked, so
                        // it looks up the device at the row's last bound position in the current
                        // deviceDetails.
                        holder.ln_more_root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //Passing the device ID based on the position
                                listener.setLock(Utility.deviceDetails.get((Integer) view.getTag()).deviceID);
                            }
                        });
                        ///////// SET VEHICLE IMAGE
                        switch (title[value_status]){
                            case "Running":
                                // When the key is missing, get returns null, and unboxing it
                                // throws; that exception is caught below and the fallback image is
                                // used.
                                holder.img_vehicle.setImageResource(vehicle_icons.get(vType + "_inMotion"));
                                break;
                            case "Stopped":
                                holder.img_vehicle.setImageResource(vehicle_icons.get(vType + "_stop"));
                                break;
                            case "Overspeed":
                                holder.img_vehicle.setImageResource(vehicle_icons.get(vType + "_stop"));
                                holder.img_vehicle.setImageResource(vehicle_icons.get(vType + "_overspeed"));
                                break;
                        }
                    }catch(Exception e){
                        // Fallback for any failure in this block, including an icon key that is
                        // missing or a value_status outside the title range.
                        holder.img_vehicle.setImageResource(R.mipmap.truck_inactive);
                    }
                }else{
                    // Detached rule: applies only when the chosen category is 5 and power parses
                    // to exactly 0, whatever the status code says.
                    if(values == 5 && Double.parseDouble(Utility.eventDashboard.get(vehicle_event).power) == 0){
                        linearLayout.setVisibility(View.GONE);

                        if (!Utility.deviceDetails.get(position).registrationID.equalsIgnoreCase("")){
                            holder.tx_vehicle_plate.setText(Utility.deviceDetails.get(position).registrationID);
                        }else if (!Utility.deviceDetails.get(position).description.equalsIgnoreCase("")) {
                            holder.tx_vehicle_plate.setText(Utility.deviceDetails.get(position).description);
                        }

                        if (!Utility.eventDashboard.get(vehicle_event).address.equalsIgnoreCase("")){
                            holder.tx_vehicle_location.setText(Utility.eventDashboard.get(vehicle_event).address);
                        }
                        try{
                            ////////// Format last updated time
                            Utility.compareTimeStamps(Utility.eventDashboard.get(vehicle_event).timestamp, holder.tx_time_last_updated ,context);

                            /////// Set event Devices based on devices
                            holder.rv_functions.setAdapter(new AdapterMapTop(Utility.eventDashboard.get(vehicle_event), context));
                            // Label and color are written out here instead of read from the
                            // tables, although they equal title[5] and colors[5].
                            holder.tx_vehicle_status.setText("Detached");
                            holder.tx_vehicle_status.setTextColor(ContextCompat.getColor(context, R.color.app_violet));
                            /////// Indicator
                            GradientDrawable bgShape = (GradientDrawable)holder.tx_circle_indicator.getBackground().mutate();
                            bgShape.setColor(ContextCompat.getColor(context, R.color.app_violet));
                            ///////// Row position kept as tag for the click
                            holder.ln_more_root.setTag(position);
                            holder.ln_more_root.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //Passing the device ID based on the position
                                    listener.setLock(Utility.deviceDetails.get((Integer) view.getTag()).deviceID);
                                }
                            });
                            ///////// SET VEHICLE IMAGE
                            String vType = Utility.deviceDetails.get(position).equipmentType;
                            // The icon still follows value_status from the raw status code, not
                            // the Detached label, and only Running and Stopped set an image here.
                            switch (title[value_status]){
                                case "Running":
                                    holder.img_vehicle.setImageResource(vehicle_icons.get(vType + "_inMotion"));
                                    break;
                                case "Stopped":
                                    holder.img_vehicle.setImageResource(vehicle_icons.get(vType + "_stop"));
                                    break;
                            }
                        }catch(Exception e){
                            // In this branch the fallback is the launcher icon, not the
                            // truck_inactive image used for matching rows.
                            holder.img_vehicle.setImageResource(R.mipmap.ic_launcher);
                        }
                    }else if(values == 6 && Utility.compareTimeStamps(Utility.eventDashboard.get(vehicle_event).timestamp, context) &&  Float.parseFloat(Utility.eventDashboard.get(vehicle_event).speedKPH) > 0){
                        linearLayout.setVisibility(View.GONE);

                        if (!Utility.deviceDetails.get(position).registrationID.equalsIgnoreCase("")){
                            holder.tx_vehicle_plate.setText(Utility.deviceDetails.get(position).registrationID);
                        }else if (!Utility.deviceDetails.get(position).description.equalsIgnoreCase("")) {
                            holder.tx_vehicle_plate.setText(Utility.deviceDetails.get(position).description);
                        }

                        if (!Utility.eventDashboard.get(vehicle_event).address.equalsIgnoreCase("")){
                            holder.tx_vehicle_location.setText(Utility.eventDashboard.get(vehicle_event).address);
                        }

                        try{
                            ////////// Format last updated time
                            Utility.compareTimeStamps(Utility.eventDashboard.get(vehicle_event).timestamp, holder.tx_time_last_updated ,context);

                            /////// Set event Devices based on devices
                            holder.rv_functions.setAdapter(new AdapterMapTop(Utility.eventDashboard.get(vehicle_event), context));
                            // This label differs from title[6], which reads "No data".
                            holder.tx_vehicle_status.setText("Data Issues");
                            holder.tx_vehicle_status.setTextColor(ContextCompat.getColor(context, R.color.app_blue));
                            /////// Indicator
                            GradientDrawable bgShape = (GradientDrawable)holder.tx_circle_indicator.getBackground().mutate();
                            bgShape.setColor(ContextCompat.getColor(context,R.color.app_blue));
                            ///////// Row position kept as tag for the click
                            holder.ln_more_root.setTag(position);
                            holder.ln_more_root.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //Passing the device ID based on the position
                                    listener.setLock(Utility.deviceDetails.get((Integer) view.getTag()).deviceID);
                                }
                            });
                            ///////// SET VEHICLE IMAGE
                            String vType = Utility.deviceDetails.get(position).equipmentType;
                            switch (title[value_status]){
                                case "Running":
                                    holder.img_vehicle.setImageResource(vehicle_icons.get(vType + "_inMotion"));
                                    break;
                                case "Stopped":
                                    holder.img_vehicle.setImageResource(vehicle_icons.get(vType + "_stop"));
                                    break;
                            }
                        }catch(Exception e){
                            holder.img_vehicle.setImageResource(R.mipmap.ic_launcher);
                        }
                    }else{
                        // Rows outside the chosen category are collapsed, not removed, so the item
                        // count never changes.
                        holder.ln_more_root.setVisibility(View.GONE);
                    }
                    // Runs for every row that fails the first match test, including rows that were
                    // just collapsed.
                    holder.tx_line.setVisibility(View.GONE);
                }
            }else{
                holder.ln_more_root.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
            holder.ln_more_root.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts every device; the category filter works only through visibility in
        // onBindViewHolder.
        return Utility.deviceDetails.size();
    }

}
