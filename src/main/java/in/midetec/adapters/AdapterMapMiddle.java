/*
 * Feeds a two-row RecyclerView with a vehicle's current speed and odometer from one
 * EventRecordMore. Each row has a gray-tinted icon, an upper-cased title and a reading followed by
 * its unit. The title and icon arrays are indexed by adapter position, so position 0 is speed and
 * 1 is odometer, and getItemCount ties the row count to the title array.
 */
package in.midetec.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.midetec.R;
import in.midetec.models.EventRecordMore;

import java.text.DecimalFormat;

public class AdapterMapMiddle extends RecyclerView.Adapter<AdapterMapMiddle.MyViewHolder>{
    Context context;
    /**
     * Parallel to icons: index i of each array belongs to row i, so both must keep the same length
     * and order.
     */
    private String[] title = {"Speed", "Odometer"};
    private int[] icons={R.drawable.ic_map_speeedometer,R.drawable.ic_map_odometer};
    EventRecordMore eventRecordLess;

    public AdapterMapMiddle(Context context, EventRecordMore eventRecordLess) {
        this.context = context;
        this.eventRecordLess=eventRecordLess;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_map_middle;
        TextView tx_map_middle_title,tx_map_middle_value;

        MyViewHolder(View itemView) {
            super(itemView);
            img_map_middle = itemView.findViewById(R.id.img_middle_root_icon);
            tx_map_middle_title=itemView.findViewById(R.id.tx_map_middle_title);
            tx_map_middle_value=itemView.findViewById(R.id.tx_map_middle_reading);
        }
    }

    @Override
    public AdapterMapMiddle.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_map_middle, parent, false);
        return new AdapterMapMiddle.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AdapterMapMiddle.MyViewHolder holder, int position) {
        holder.tx_map_middle_title.setText(title[position].toUpperCase());
        holder.img_map_middle.setImageResource(icons[position]);
        holder.img_map_middle.setColorFilter(Color.parseColor("#a0a0a0"), PorterDuff.Mode.SRC_IN);

        // Without a device ID the value falls back to 0, while the title, icon and unit still
        // show, giving for example "0 Km/h".
        if (eventRecordLess.deviceID==null){
            holder.tx_map_middle_value.setText(String.valueOf(0));
        }else {

        switch (position) {
               case 0:
                holder.tx_map_middle_value.setText(String.valueOf(eventRecordLess.speedKPH).trim());
                break;
            case 1:
                // "#.00" prints two decimals but no leading zero, so 1244.5 shows as 1244.50 and
                // 0.5 as .50.
                DecimalFormat df = new DecimalFormat("#.00");

                // odometer reading plus the device's configured offset
                holder.tx_map_middle_value.setText(df.format(eventRecordLess.odometerKM + eventRecordLess.OffsetKM));

                break;
        }
        }
        // The unit is appended after the value is set, so it also follows the 0 placeholder;
        // appending it before setText would let setText overwrite it.
        if (position==1) {
            holder.tx_map_middle_value.append(" km");
    }else if (position==0){
            holder.tx_map_middle_value.append(" Km/h");
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the title array, so icons needs at least as many entries.
        return title.length;
    }
}
