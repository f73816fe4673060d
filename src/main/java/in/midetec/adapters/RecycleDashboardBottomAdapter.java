/*
 * Binds one dashboard row for each entry of the shared Utility.deviceDetails list. For each row it
 * looks up that device's latest entry in Utility.eventDashboard to fill in the location,
 * last-update time, status label, colour dot and vehicle icon. The status comes from getStatus on
 * the event's statusCode and indexes the parallel title and colors arrays. Two later checks can
 * override it: a zero power reading gives Detached, and a compareTimeStamps hit with positive
 * speed gives Data Issues. Each row also gets a nested grid of AdapterMapTop cells for the event,
 * and tapping the row sends the device's ID to the MapListener.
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

import static in.midetec.Utility.compareTimeStamps;
import static in.midetec.Utility.deviceDetails;
import static in.midetec.Utility.eventDashboard;
import static in.midetec.Utility.getStatus;
import static in.midetec.Utility.getVehicle_event;
import static in.midetec.Utility.map;

import java.text.ParseException;
import java.util.Map;

public class RecycleDashboardBottomAdapter extends RecyclerView.Adapter<RecycleDashboardBottomAdapter.MyViewHolder> {

    private Context context;
    /**
     * Index into eventDashboard for the row being bound; it is overwritten on every bind, so it
     * only means something inside onBindViewHolder.
     */
    private int vehicle_event = 0;
    /**
     * Maps keys built as equipmentType plus a suffix such as "_inMotion" or "_stop" to drawable
     * resource IDs, filled once in the constructor.
     */
    private Map<String, Integer> vehicle_icons;
    private MapListener listener;
    /**
     * Labels indexed by the value getStatus returns; index 0 is empty, so status 0 reaches the
     * switch default and shows the no-data icon.
     */
    private String[] title =  {"","Running","Stopped","Overspeed","SOS Activated","Detached","Inactive","Ignition On","Ignition Off","Door Close","Door Open","SOS Released","AC On","AC Off","Power Restored","Idle"};
    /**
     * Colour resources matched to title by index, so a status picks its label and colour from the
     * same position.
     */
    private int[] colors ={R.color.app_orange, R.color.app_green, R.color.app_red, R.color.app_orange, R.color.app_sos,  R.color.app_violet,  R.color.app_subtext, R.color.app_green,   R.color.app_red,   R.color.app_green, R.color.app_red,   R.color.app_green, R.color.app_blue, R.color.app_red,  R.color.app_green,  R.color.app_orange,  R.color.app_orange};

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
            img_vehicle = (ImageView) view.findViewById(R.id.img_vehicle_recycle_dashboard);
            ln_more_root = (LinearLayout) view.findViewById(R.id.ln_more_root);
            ln_more_value = (LinearLayout) view.findViewById(R.id.ln_more_value);
            rv_functions = (RecyclerView) view.findViewById(R.id.rv_dashboard_bottom);
            // context here is the enclosing adapter's field, which MyViewHolder can read because
            // it is an inner class; the constructor has already set it before any holder is
            // created.
            mLayoutManagerTop = new GridLayoutManager(context, 8);
            rv_functions.setLayoutManager(mLayoutManagerTop);
            rv_functions.setItemAnimator(new DefaultItemAnimator());
            rv_functions.addItemDecoration(new ItemSetDecoration(context, R.dimen.dimen_1dp));
            rv_functions.setNestedScrollingEnabled(false);
        }
    }

    public RecycleDashboardBottomAdapter(Context context, MapListener listener) {
        this.context = context;
        this.listener = listener;
        // Built once per adapter and reused for every row's icon lookup.
        vehicle_icons = Utility.prepareTravel();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_dashboard_new_bottom, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A negative result means the device has no event, which sends the row to the cleared
        // branch below.
        vehicle_event = getVehicle_event(deviceDetails.get(position).deviceID);

        try {
             // The description is used only when registrationID is empty; if both are empty, the
             // plate keeps whatever text a recycled holder already had.
             if (!deviceDetails.get(position).registrationID.equalsIgnoreCase("")) {
                 holder.tx_vehicle_plate.setText(deviceDetails.get(position).registrationID);
             }
            else if (!deviceDetails.get(position).description.equalsIgnoreCase("")) {
                holder.tx_vehicle_plate.setText(deviceDetails.get(position).description);
            }

            String equipmentType = deviceDetails.get(position).equipmentType;

            // A null equipmentType becomes "Lorrey" so the icon key becomes, for example,
            // "Lorrey_stop"; an empty one is handled later inside the inner try.
            if (equipmentType == null) {
                equipmentType = "Lorrey";
            }
                ((GradientDrawable) holder.tx_circle_indicator.getBackground().mutate()).setColor(ContextCompat.getColor(context, R.color.app_orange));
                holder.tx_vehicle_status.setTextColor(ContextCompat.getColor(context, R.color.app_orange));

            // The position goes in the view's tag, and the click reads the tag back, so the
            // listener always uses the position from the latest bind of this recycled view.
            holder.ln_more_root.setTag(position);

            holder.ln_more_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.setLock(deviceDetails.get((Integer) view.getTag()).deviceID);

                }
            });
            // With no event for the device, the value panel is hidden and the time, status and
            // icon are cleared, so a recycled row shows nothing of another device.
            if(vehicle_event >= 0){
                holder.ln_more_value.setVisibility(View.VISIBLE);

                if (!eventDashboard.get(vehicle_event).address.equalsIgnoreCase("")) {

                    holder.tx_vehicle_location.setText(eventDashboard.get(vehicle_event).address);

                }

                long eventTime = eventDashboard.get(vehicle_event).timestamp;
                // This overload writes the formatted time into the TextView. A ParseException from
                // a call in the outer try is caught at the bottom and leaves the rest of the row
                // as it is.
                compareTimeStamps(eventTime, holder.tx_time_last_updated, context);

                int status = getStatus(eventDashboard.get(vehicle_event).statusCode);

                if (Integer.toString(status).equalsIgnoreCase(null)) {
                    status = 61715;
                }

                // Each bind creates a new nested adapter for the event, replacing the recycled one
                // from the previous device.
                holder.rv_functions.setAdapter(new AdapterMapTop(eventDashboard.get(vehicle_event), context));

                // The inner try catches any exception from here on, which skips the remaining
                // steps for this row. That includes an out-of-range status indexing title or
                // colors, a number-parse failure, or a missing icon key.
                try {
                    // A positive status takes its label and colour from the arrays. Otherwise the
                    // raw statusCode is looked up in Utility.map and shown in orange.
                    if (status > 0) {

                        holder.tx_vehicle_status.setText(title[status]);
                        holder.tx_vehicle_status.setTextColor(ContextCompat.getColor(context, colors[status]));

                        ((GradientDrawable) holder.tx_circle_indicator.getBackground().mutate()).setColor(ContextCompat.getColor(context, colors[status]));

                    } else {

                        holder.tx_vehicle_status.setText(map.get(eventDashboard.get(vehicle_event).statusCode).trim());
                        ((GradientDrawable) holder.tx_circle_indicator.getBackground().mutate()).setColor(ContextCompat.getColor(context, R.color.app_orange));
                        holder.tx_vehicle_status.setTextColor(ContextCompat.getColor(context, R.color.app_orange));

                    }

                    if(equipmentType.equals("")){
                        equipmentType = "Lorrey";
                    }

                    // The label picks the icon suffix. For example, status 1 gives "Running", so
                    // the key is equipmentType + "_inMotion"; any label with no case, such as "SOS
                    // Released", shows truck_nodata.
                    switch (title[status]) {
                        case "Ignition On":
                        case "Running":
                            holder.img_vehicle.setImageResource(vehicle_icons.get(equipmentType + "_inMotion"));

                            break;
                        case "Ignition Off":
                        case "Engine Stop":
                        case "Door Open":
                        case "Stopped":
                        case "AC Off":
                        case "SOS Activated":

                            holder.img_vehicle.setImageResource(vehicle_icons.get(equipmentType + "_stop"));

                            break;
                        case "Depart":
                        case "AC On":
                        case "Arrived":
                            holder.img_vehicle.setImageResource(vehicle_icons.get(equipmentType + "_inactive"));
                            break;
                        case "Engine Start":
                        case "Door Close":
                            holder.img_vehicle.setImageResource(vehicle_icons.get(equipmentType + "_inMotion"));

                            break;
                        case "Idle":
                        case "Speeding":
                        case "Overspeed":
                            holder.img_vehicle.setImageResource(vehicle_icons.get(equipmentType + "_overspeed"));

                            break;
                        case "Detached":
                            holder.img_vehicle.setImageResource(vehicle_icons.get(equipmentType + "_inactive"));
                            break;
                        default:
                            holder.img_vehicle.setImageResource(R.mipmap.truck_nodata);
                    }

                    // A power reading that parses to exactly 0 overrides the label and colour with
                    // a violet Detached, but the icon chosen above is kept.
                    if (Double.parseDouble(eventDashboard.get(vehicle_event).power) == 0) {
                        holder.tx_vehicle_status.setText("Detached");
                        holder.tx_vehicle_status.setTextColor(ContextCompat.getColor(context, R.color.app_violet));

                        ((GradientDrawable) holder.tx_circle_indicator.getBackground().mutate()).setColor(ContextCompat.getColor(context, R.color.app_violet));
                    }

                    // This is the boolean overload. When it returns true and the parsed speed is
                    // above 0, the label, colour and icon are all replaced with the blue Data
                    // Issues state, after the Detached check, so it wins over Detached.
                    if (compareTimeStamps(eventDashboard.get(vehicle_event).timestamp, context)) {

                        if(Float.parseFloat(eventDashboard.get(vehicle_event).speedKPH)>0) {

                            holder.tx_vehicle_status.setText("Data Issues");
                            holder.tx_vehicle_status.setTextColor(ContextCompat.getColor(context, R.color.app_blue));

                            ((GradientDrawable) holder.tx_circle_indicator.getBackground().mutate()).setColor(ContextCompat.getColor(context, R.color.app_blue));

                            holder.img_vehicle.setImageResource(vehicle_icons.get(equipmentType + "_inactive"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else{
                holder.ln_more_value.setVisibility(View.GONE);
                holder.tx_time_last_updated.setText("");
                holder.tx_vehicle_status.setText("");
                holder.img_vehicle.setImageDrawable(null);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            holder.img_vehicle.setImageResource(R.mipmap.truck_nodata);
        }
    }

    @Override
    public int getItemCount() {

        // The count is read straight from the shared list, so changes to deviceDetails must be
        // followed by a notify call on this adapter.
        return deviceDetails.size();

    }
}
