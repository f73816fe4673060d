/*
 * Shows engine report rows with driving time, stop count, device name and a vehicle icon. Each
 * row's device ID is matched against Utility.deviceDetails to pick an icon keyed by equipment
 * type. The today and yesterday values are always shown as "0000".
 */
package in.midetec.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.midetec.R;
import in.midetec.Utility;
import in.midetec.models.EngineReport;

import java.util.List;
import java.util.Map;

public class EngineReportAdapter extends RecyclerView.Adapter<EngineReportAdapter.MyViewHolder>
{
    /**
     * Shared across binds and set again on each bind. When deviceDetails is empty the loop does
     * not run, so it keeps the previous row's value, or null before the first row.
     */
    String category = null;
    Context context;
    List<EngineReport> engineReportList;

    public EngineReportAdapter(Context context, List<EngineReport> engineReportList) {
        this.context = context;
        this.engineReportList = engineReportList;
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView engine_hours,title_today, title_yesterday, value_today,value_yesterday,tx_traveled_stops,deviceName;
        ImageView img_main,img_icon;

        MyViewHolder(View itemView) {
            super(itemView);
            this.title_today = (TextView) itemView.findViewById(R.id.tx_today);
            this.title_yesterday = (TextView) itemView.findViewById(R.id.tx_yesterday);
            this.tx_traveled_stops = (TextView) itemView.findViewById(R.id.tx_traveled_stops);
            this.value_today = (TextView) itemView.findViewById(R.id.value_today_distance);
            this.value_yesterday = (TextView) itemView.findViewById(R.id.value_yesterday_distance);
            this.engine_hours = (TextView) itemView.findViewById(R.id.engine_hours);
            this.deviceName = (TextView) itemView.findViewById(R.id.deviceName);
            this.img_icon = (ImageView) itemView.findViewById(R.id.img_vehicle);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_engine_hours_activity, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        holder.value_today.setText("0000");
        holder.value_yesterday.setText("0000");
        // An empty drivingelapse means no driving data, so both fields get zero defaults and
        // stopcount is not read.
        if(engineReportList.get(position).drivingelapse.equalsIgnoreCase("")){
            holder.engine_hours.setText("00:00:00");
            holder.tx_traveled_stops.setText("STOPS: 0");
        }else{
            holder.engine_hours.setText(engineReportList.get(position).drivingelapse);
            holder.tx_traveled_stops.setText("STOPS: ".concat(engineReportList.get(position).stopcount));
        }
        holder.deviceName.setText(engineReportList.get(position).devicedesc);

        try{
        // Finds the row's device by case-insensitive ID. Each entry that does not match first sets
        // category to "noData", and a row with an empty devicedesc is renamed "TOTAL" as soon as
        // one entry does not match.
        for(int i=0; i<Utility.deviceDetails.size();i++){
            if(engineReportList.get(position).deviceid.equalsIgnoreCase(Utility.deviceDetails.get(i).deviceID)){
                category = Utility.deviceDetails.get(i).equipmentType;
                break;
            }else{
                category = "noData";
                if(engineReportList.get(position).devicedesc.equals("")){
                    holder.deviceName.setText("TOTAL");
                }
            }
        }

        Map<String, Integer> vehicle_icons =  Utility.prepareTravel();
        // Key is category plus "_noData", e.g. "X_noData" for equipment type X, or "noData_noData"
        // when no device matched. A missing key makes get return null, which throws on unboxing
        // and is ignored, leaving the previous image.
        holder.img_icon.setImageResource(vehicle_icons.get(category+"_noData"));
        }catch (NullPointerException ignore){

        }
    }

    @Override
    public int getItemCount() {
        return engineReportList.size();
    }
}
