/*
 * Shows one device's daily travel entries as rows with a time, a distance in kms, a red or green
 * dot and one vehicle icon. The constructor finds the device in Utility.deviceDetails once and
 * stores its equipment type and its name for display, which every row then shares. Each entry
 * string is split on "-" into a time and a distance.
 */
package in.midetec.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.midetec.R;
import in.midetec.Utility;

import java.util.List;
import java.util.Map;

public class DistanceTravelAdapter extends RecyclerView.Adapter<DistanceTravelAdapter.MyViewHolder>
{
    Context context;
    List<String> dailyTravelReports;
    String category = null,deviceId;
    String licenceNo;
    int type;

    /**
     * Scans for a case-insensitive ID match and stops at the first one. Every entry that does not
     * match sets category to "noData", so an ID with no match leaves "noData" and a null
     * licenceNo, while an empty deviceDetails leaves category null.
     */
    public DistanceTravelAdapter(Context context, List<String> dailyTravelReports, String deviceID) {
        this.context = context;
        this.dailyTravelReports = dailyTravelReports;
        this.deviceId = deviceID;

        for(int i=0; i<Utility.deviceDetails.size();i++){
            if(deviceID.equalsIgnoreCase(Utility.deviceDetails.get(i).deviceID)){
                category = Utility.deviceDetails.get(i).equipmentType;
                if (!Utility.deviceDetails.get(i).registrationID.equalsIgnoreCase("")){
                    licenceNo = Utility.deviceDetails.get(i).registrationID;
                }else{
                    licenceNo = Utility.deviceDetails.get(i).description;
                }
                break;
            }else{
                category = "noData";
            }
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView tx_device_name, tx_status, tx_circle_indicator, tx_time_last_updated;
        ImageView img_vehicle;
        LinearLayout ln_main;
        MyViewHolder(View itemView) {
            super(itemView);
            tx_device_name =  itemView.findViewById(R.id.tx_device_name);
            tx_status =  itemView.findViewById(R.id.tx_status);
            tx_circle_indicator =  itemView.findViewById(R.id.tx_circle_indicator);
            tx_time_last_updated =  itemView.findViewById(R.id.tx_time_last_updated);
            img_vehicle =  itemView.findViewById(R.id.img_vehicle);
            ln_main =  itemView.findViewById(R.id.ln_main);

            // Font applied once per holder, not on every bind.
            Utility.CantarellBold(context, tx_device_name);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_distance_box, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        // Same text on every row, because the adapter serves a single device.
        holder.tx_device_name.setText(licenceNo);
        try {
            ////////// Entry split on "-": first part is the time, second the distance (kept when empty)
            holder.tx_status.setText(dailyTravelReports.get(position).split("-", -1)[1]);
            holder.tx_time_last_updated.setText(dailyTravelReports.get(position).split("-")[0]);
            if(!dailyTravelReports.get(position).split("-", -1)[1].equalsIgnoreCase("")){
                if(Double.parseDouble(dailyTravelReports.get(position).split("-")[1]) <= 0){
                    ///////// Indicator color red
                    GradientDrawable bgShape = (GradientDrawable)holder.tx_circle_indicator.getBackground().mutate();
                    bgShape.setColor(ContextCompat.getColor(context,R.color.app_red));
                }else{
                    ///////// Indicator color green
                    GradientDrawable bgShape = (GradientDrawable)holder.tx_circle_indicator.getBackground().mutate();
                    bgShape.setColor(ContextCompat.getColor(context, R.color.app_green));
                }
                holder.tx_status.append(" kms");
            }else {
                holder.tx_status.append("0 kms");
            }

            // The key is the raw category without a suffix. A missing key yields null, which
            // throws on unboxing and is swallowed, leaving the holder's previous image.
            Map<String, Integer> vehicle_icons =  Utility.prepareTravel();
            holder.img_vehicle.setImageResource(vehicle_icons.get(category));
        }catch (NullPointerException e){

        }

    }

    @Override
    public int getItemCount() {
        return dailyTravelReports.size();
    }
}
