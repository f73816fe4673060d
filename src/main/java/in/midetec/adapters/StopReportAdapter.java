/*
 * Fills a list of per-vehicle stop reports, one row per entry in Utility.deviceDetails, pairing
 * each TravelModel record with its device to show a name, a vehicle icon and the running time,
 * stop time and distance. onBindViewHolder looks up the device by id, picks a label and an icon,
 * and writes the three figures with colored captions through colorText. It then hides rows whose
 * label does not contain the search text. A position past the end of the record list shows a
 * progress bar in place of the figures.
 */
package in.midetec.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.midetec.R;
import in.midetec.Utility;
import in.midetec.interfaces.DeviceListener;
import in.midetec.models.TravelModel;

import java.util.ArrayList;
import java.util.Map;

public class StopReportAdapter extends RecyclerView.Adapter<StopReportAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<TravelModel> eventRecord;
    private DeviceListener deviceListener;
    /**
     * Maps an equipment type to a drawable resource id; a type absent from the map falls back to
     * the launcher icon.
     */
    Map<String, Integer> vehicle_icons;
    String category = null;
    /**
     * An empty string turns the search filter off.
     */
    String search;

    public StopReportAdapter(Context ctx, DeviceListener listener, ArrayList<TravelModel> data, String strSearch) {
        context = ctx;
        eventRecord = data;
        deviceListener = listener;
        search = strSearch;
        vehicle_icons = Utility.prepareTravel();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_travel_summary, parent, false);
        MyViewHolder vhItem = new MyViewHolder(v);
        return vhItem;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // With no records at all, both the figures and the progress bar are hidden.
        if (eventRecord.size() > 0) {
            try {
                String licenceNo = "";
                // Scans every device for one whose id matches the record's id, ignoring case; if
                // several match, the last one sets the label and icon. The registration id is
                // preferred, and the description is used when the registration id is empty.
                for (int i = 0; i < Utility.deviceDetails.size(); i++) {
                    if (eventRecord.get(position).getDeviceId().equalsIgnoreCase(Utility.deviceDetails.get(i).deviceID)) {
                        if (!Utility.deviceDetails.get(i).registrationID.equalsIgnoreCase("")) {
                            licenceNo = Utility.deviceDetails.get(i).registrationID;
                        } else {
                            licenceNo = Utility.deviceDetails.get(i).description;
                        }
                        if (Utility.deviceDetails.get(i).equipmentType != null) {
                            String type = Utility.deviceDetails.get(i).equipmentType;
                            if (vehicle_icons.get(type) == null) {
                                holder.img_vehicle.setImageResource(R.mipmap.ic_launcher);
                            } else {
                                holder.img_vehicle.setImageResource(vehicle_icons.get(type));
                            }
                        }
                    }
                }
                if (!licenceNo.equalsIgnoreCase("")) {
                    holder.tx_vehichle_name.setText(licenceNo);
                }

                // Shown by default; the search check below may hide the row again.
                holder.progressBar.setVisibility(View.GONE);
                holder.ln_more_root.setVisibility(View.VISIBLE);
                // Each figure is the record's value, a newline, then a colored caption, so the
                // value sits on the line above its label.
                holder.tx_running.setText(eventRecord.get(position).getRunning() + "\n");
                holder.tx_running.append(colorText("Running", R.color.companyGreen));

                holder.tx_stop.setText(eventRecord.get(position).getStop() + "\n");
                holder.tx_stop.append(colorText("Stop", R.color.companyRed));

                holder.tx_alert.setText(eventRecord.get(position).getDistance() + "\n");
                holder.tx_alert.append(colorText("km", R.color.companyBlue));

                // A row stays visible when its label contains the search text ignoring case, e.g.
                // search ab matches KA01AB1234; otherwise both the figures and the progress bar
                // are hidden.
                if (!search.equalsIgnoreCase("")) {
                    if (licenceNo.toUpperCase().contains(search.toUpperCase())) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.ln_more_root.setVisibility(View.VISIBLE);
                    } else if (!search.equalsIgnoreCase("")) {
                        if (!licenceNo.contains(search)) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.ln_more_root.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // Reached when position is past the end of eventRecord, because the row count
                // follows Utility.deviceDetails; the row then shows the progress bar in place of
                // the figures.
                holder.ln_more_root.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ln_more_root.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the device list, not from eventRecord, so with 4 devices and 3
        // records the fourth row binds into the catch branch.
        return Utility.deviceDetails.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tx_vehichle_name, tx_running, tx_stop, tx_alert;
        LinearLayout ln_more_root;
        ProgressBar progressBar;
        ImageView img_vehicle;

        public MyViewHolder(View itemView) {
            super(itemView);

            tx_vehichle_name = (TextView) itemView.findViewById(R.id.tx_vehicle_name);
            tx_running = (TextView) itemView.findViewById(R.id.tx_running);
            tx_stop = (TextView) itemView.findViewById(R.id.tx_stop);
            tx_alert = (TextView) itemView.findViewById(R.id.tx_alert);

            ln_more_root = (LinearLayout) itemView.findViewById(R.id.ln_sub_view);
            progressBar = (ProgressBar) itemView.findViewById(R.id.no_data);
            img_vehicle = (ImageView) itemView.findViewById(R.id.img_vehicle);
        }
    }

    /**
     * Colors the whole text with the given color resource, resolved against the adapter's context.
     */
    SpannableString colorText(String strTex, int color) {
        SpannableString spannableString = new SpannableString(strTex);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
