/*
 * Shows two dashboard tiles, each with a device count, icon and colour, chosen from four
 * categories: running, stopped, overspeed and SOS. The constructor counts devices once from the
 * shared Utility.eventDashboard and Utility.map. currentPos selects which pair of categories this
 * instance shows. The instance built for the second pair also sends a local broadcast with a total
 * and a detached count. Tapping a tile hands its category index and count to the CategoryListener.
 */
package in.midetec.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.midetec.R;
import in.midetec.Utility;
import in.midetec.interfaces.CategoryListener;

public class RecycleDashboardAdapter extends RecyclerView.Adapter<RecycleDashboardAdapter.MyViewHolder> {
    private String[] title = {"RUNNING", "STOPPED", "OVERSPEED", "SOS ALERTS"};
    private int[] image = {R.drawable.running_ico, R.drawable.stopped_ico, R.drawable.speeding_ico, R.drawable.sos_ico};
    private int[] colors = {R.color.companyGreen, R.color.app_red, R.color.app_orange, R.color.app_yellow};
    /**
     * Slots hold counts in this order: running, stopped, overspeed, SOS, detached. Slots 0-3 line
     * up with title, image and colors. Slot 4 has no tile and only reaches the broadcast.
     */
    public int[] value = {0, 0, 0, 0, 0};
    private Context context;
    private CategoryListener listener;
    /**
     * left_value and value are filled once per instance, so build a new adapter to recount.
     */
    private int currentPos;
    private int left_value = 0;
    private int width = 0;

    public RecycleDashboardAdapter(Context context, CategoryListener clistener, int currentPos, int width) {
        this.listener = clistener;

        this.context = context;
        this.currentPos = currentPos;
        this.width = width;

        // Count devices per category; value[4] holds detached devices (no power or InputOff_7)
        for (int i = 0; i < Utility.eventDashboard.size(); i++) {
            // Events whose status code has no entry in Utility.map are not counted. The branches
            // are checked in order and each device lands in at most one slot. So zero power marks
            // a device detached even when its status is Overspeed or Panic.
            if (Utility.map.get(Utility.eventDashboard.get(i).statusCode) != null) {
                String status_code = Utility.map.get(Utility.eventDashboard.get(i).statusCode).trim();
                try {
                    if (Double.parseDouble(Utility.eventDashboard.get(i).power) == 0) {
                        value[4] += 1;
                    } else if (status_code.trim().equalsIgnoreCase("Overspeed") || status_code.trim().equalsIgnoreCase("Speeding")) {
                        value[2] += 1;
                    } else if (status_code.trim().equalsIgnoreCase("Panic") || status_code.trim().equalsIgnoreCase("SOS Alert")) {
                        value[3] += 1;
                    } else if (status_code.trim().equalsIgnoreCase("InputOff_7")) {
                        value[4] += 1;
                    } else if (Double.parseDouble(Utility.eventDashboard.get(i).speedKPH) == 0 && !status_code.trim().equalsIgnoreCase("")) {
                        value[1] += 1;
                    } else if (!Utility.compareTimeStamps(Utility.eventDashboard.get(i).timestamp, context) && Double.parseDouble(Utility.eventDashboard.get(i).speedKPH) > 0 && !status_code.trim().equalsIgnoreCase("")) {
                        value[0] += 1;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

        // Only the second-pair instance broadcasts. left_value sums all five slots, detached
        // included. With value {3, 1, 0, 0, 2}, the "nodata" intent carries values 6 and detached
        // 2.
        if (currentPos == 2) {
            for (int i : value) {
                left_value += i;
            }
            Intent intent = new Intent("nodata");
            intent.putExtra("values", left_value);
            intent.putExtra("detached", value[4]);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public RecycleDashboardAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.items_new_dashboard_top, parent, false);
        return new RecycleDashboardAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecycleDashboardAdapter.MyViewHolder holder, final int position) {

        // currentPos plus the row position picks the category. With currentPos 0 the tiles show
        // slots 0 and 1; with currentPos 2 they show slots 2 and 3. A currentPos above 2 would
        // index past the four-entry arrays.
        holder.tx_dashboard_title.setText(title[currentPos + position]);
        holder.tx_dashboard_vehicle_count.setTextColor(ContextCompat.getColor(context, colors[currentPos + position]));
        holder.img_icon.setImageResource(image[currentPos + position]);
        holder.tx_dashboard_vehicle_count.setText(String.valueOf(value[currentPos + position]));
        // The tag packs "count,index", for example "5,2". The click handler splits it and calls
        // setOption(2, 5), with the index first and the count second.
        holder.ln_more_root.setTag(String.valueOf(value[currentPos + position]).concat("," + (currentPos + position)));

        holder.ln_more_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String data[] = v.getTag().toString().split(",");
                listener.setOption(Integer.parseInt(data[1]), Integer.parseInt(data[0]));
            }
        });
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tx_dashboard_title, tx_dashboard_vehicle_count;
        ImageView img_icon;
        LinearLayout ln_more_root;

        MyViewHolder(View itemView) {
            super(itemView);

            tx_dashboard_title = (TextView) itemView.findViewById(R.id.tx_title_dashboard);
            tx_dashboard_vehicle_count = (TextView) itemView.findViewById(R.id.tx_dashboard_vehicle_count);
            // The inner holder uses the adapter's context, set in the constructor, to apply the
            // bold font to the title.
            Utility.CantarellBold(context, tx_dashboard_title);
            img_icon = (ImageView) itemView.findViewById(R.id.img_dashboard_vehicle_image);
            ln_more_root = (LinearLayout) itemView.findViewById(R.id.ln_more_root);

        }
    }
}
