/*
 * Fills a sidebar list with one row per device in the shared Utility.deviceDetails list. Each row
 * shows the device's name, its latest dashboard status in a matching colour, and the time of its
 * last report. Utility.getVehicle_event finds the device's entry in Utility.eventDashboard, and
 * Utility.getStatus turns that entry's status code into an index into this adapter's title and
 * colors arrays. Tapping a row passes its position to the DeviceListener.
 */
package in.midetec.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.midetec.R;
import in.midetec.Utility;
import in.midetec.interfaces.DeviceListener;

public class MapSortAdapter extends RecyclerView.Adapter<MapSortAdapter.MyViewHolder> {
    /**
     * Indexed by the value from Utility.getStatus and paired by position with colors, so both
     * arrays must keep the same order and length (16 each). Index 0 is never shown, because status
     * 0 takes the branch that reads its text from Utility.map.
     */
    private String[] title = {"", "Running", "Stopped", "Overspeed", "SOS Activated",
            "Detached", "Data Issues", "Ignition On", "Ignition Off", "Door Close", "Door Open",
            "SOS Released", "AC On", "AC Off", "Power Restored", "Idle"};
    private int[] colors = {R.color.app_orange, R.color.app_green, R.color.app_red, R.color.app_orange,
            R.color.app_sos, R.color.app_violet, R.color.app_blue,
            R.color.app_green, R.color.app_red, R.color.app_green, R.color.app_red,
            R.color.app_green, R.color.app_blue, R.color.app_red, R.color.app_green, R.color.app_orange};
    private DeviceListener listener;
    /**
     * Scratch field rewritten on every bind. It holds the Utility.eventDashboard index for the row
     * being bound.
     */
    private int vehicle_event = 0;
    Context context;

    public MapSortAdapter(Context context, DeviceListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public MapSortAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.items_sidebar_combo_box, parent, false);
        return new MapSortAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The registration ID is preferred as the row name. An empty one falls back to the
        // description.
        if (!Utility.deviceDetails.get(position).registrationID.equalsIgnoreCase(""))
            holder.tx_device_name.setText(Utility.deviceDetails.get(position).registrationID);
        else
            holder.tx_device_name.setText(Utility.deviceDetails.get(position).description);

        vehicle_event = Utility.getVehicle_event(Utility.deviceDetails.get(position).deviceID);

        // A negative result means the device has no dashboard event. The indicator colour is
        // reset and the status and time text are cleared.
        if (vehicle_event >= 0) {
            int status = Utility.getStatus(Utility.eventDashboard.get(vehicle_event).statusCode);

            try {
                Utility.compareTimeStamps(Utility.eventDashboard.get(vehicle_event).timestamp, holder.tx_time_last_updated, context);
                // For example, status 3 shows "Overspeed" with app_orange for both the text and
                // the dot. mutate() gives this row its own drawable state, so recolouring its dot
                // leaves the dots in other rows unchanged.
                if (status != 0) {
                    holder.tx_status.setText(title[status]);
                    holder.tx_status.setTextColor(ContextCompat.getColor(context, colors[status]));
                    ((GradientDrawable) holder.tx_circle_indicator.getBackground().mutate()).setColor(ContextCompat.getColor(context, colors[status]));
                } else {
                    holder.tx_status.setText(Utility.map.get(Utility.eventDashboard.get(vehicle_event).statusCode).trim());
                    ((GradientDrawable) holder.tx_circle_indicator.getBackground().mutate()).setColor(ContextCompat.getColor(context, R.color.app_subtext));
                    holder.tx_status.setTextColor(ContextCompat.getColor(context, R.color.app_subtext));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((GradientDrawable) holder.tx_circle_indicator.getBackground().mutate()).setColor(ContextCompat.getColor(context, R.color.app_subtext));
            holder.tx_status.setText("");
            holder.tx_time_last_updated.setText("");
        }

        // The position is stored on the row view so the click handler reads it at tap time, not
        // from a captured variable. setLock receives an index into Utility.deviceDetails.
        holder.ln_main.setTag(position);

        holder.ln_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setLock((int) v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared Utility.deviceDetails list, the same list
        // onBindViewHolder indexes.
        return Utility.deviceDetails.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tx_time_last_updated, tx_device_name, tx_status, tx_circle_indicator;
        LinearLayout ln_main;

        MyViewHolder(View itemView) {
            super(itemView);
            tx_device_name = (TextView) itemView.findViewById(R.id.tx_device_name);
            tx_status = (TextView) itemView.findViewById(R.id.tx_status);
            tx_circle_indicator = (TextView) itemView.findViewById(R.id.tx_circle_indicator);
            tx_time_last_updated = (TextView) itemView.findViewById(R.id.tx_time_last_updated);
            ln_main = (LinearLayout) itemView.findViewById(R.id.ln_main);
        }
    }
}
