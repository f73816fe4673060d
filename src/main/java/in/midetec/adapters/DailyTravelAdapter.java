/*
 * Shows one device's daily travel records as RecyclerView rows built from the items_daily_travel
 * layout. The constructor looks the device up once in Utility.deviceDetails to fix the equipment
 * category and the label shown on every row. Each bind then formats the date and time, and maps
 * the free-text status through getStatus to an index into the parallel title and colors arrays. It
 * also picks the icon by category and shows the odometer. A click passes either the row position
 * to searchListener or the row's date and time to listener, depending on type.
 */
package in.midetec.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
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
import in.midetec.interfaces.DeviceListener;
import in.midetec.interfaces.MapListener;
import in.midetec.models.DailyTravelReport;
import in.midetec.reports.DailyTravel;

import java.util.List;

public class DailyTravelAdapter extends RecyclerView.Adapter<DailyTravelAdapter.MyViewHolder> {

    List<DailyTravelReport> dailyTravelReports;
    Context context;
    MapListener listener;
    String category=null;
    int type;
    DeviceListener searchListener;
    String deviceId;
    String licenceNo;

    /**
     * Utility.deviceDetails must be filled before this runs. With at least one entry, a null
     * deviceId throws. With an empty list, category and licenceNo both stay null.
     */
    public DailyTravelAdapter(Context context, List<DailyTravelReport> dailyTravelReports,String deviceId, MapListener listener, int type, DeviceListener searchListener){
        this.context = context;
        this.dailyTravelReports = dailyTravelReports;
        this.deviceId = deviceId;
        this.listener = listener;
        this.type = type;
        this.searchListener = searchListener;
        // Resolve equipment type and display label (registration or description) for the device
        for(int i=0;i<Utility.deviceDetails.size();i++){
            // Comparison ignores case. Non-matching entries before the match write "noData", which
            // the match then overwrites. A registrationID equal to "" falls back to the
            // description, while a null registrationID throws.
            if(deviceId.equalsIgnoreCase(Utility.deviceDetails.get(i).deviceID)){
                this.category = Utility.deviceDetails.get(i).equipmentType;
                if(!Utility.deviceDetails.get(i).registrationID.equalsIgnoreCase(""))
                    this.licenceNo = Utility.deviceDetails.get(i).registrationID;
                else
                    this.licenceNo = Utility.deviceDetails.get(i).description;
                break;
            }else
            {
                this.category = "noData";
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.items_daily_travel, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Built in two steps, so date "d" and time "t" give "Date: d / Time: t". A null date
        // throws here, outside any try block.
        holder.tx_date_time_daily.setText("Date: ".concat(dailyTravelReports.get(position).date.concat(" / Time: ")));
        holder.tx_date_time_daily.append(dailyTravelReports.get(position).time);

        // The label is fixed by the constructor, so every row shows the same one, and it is null
        // when no device matched.
        holder.tx_distance_daily.setText(licenceNo);

        // getStatus returns a value from 1 to 15 in every branch, so the index always lies inside
        // both arrays.
        int statusColor = getStatus(dailyTravelReports.get(position).statusdesc);
        holder.tx_speed_daily.setText(title[statusColor]);

        holder.tx_speed_daily.setTextColor(ContextCompat.getColor(context,colors[statusColor]));

        GradientDrawable drawable = (GradientDrawable) holder.tx_circle_indicator.getBackground().mutate();
        drawable.setColor(ContextCompat.getColor(context, colors[statusColor]));

        // Only an empty address gets the placeholder. A null address throws here, outside the try
        // block, and stops the bind.
        if(dailyTravelReports.get(position).address.equalsIgnoreCase(""))
            holder.tx_address_daily.setText("No address available");
        else
        holder.tx_address_daily.setText(dailyTravelReports.get(position).address);

        try {
            holder.linearLayout.setTag(position);
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With type SEARCH, the position goes to searchListener. Otherwise listener
                    // receives the row's date and time joined by one space, e.g. "d t". The record
                    // is fetched through the tag set on this bind, so recycled rows report their
                    // current record.
                    if (type == DailyTravel.SEARCH)
                        searchListener.setLock((Integer) view.getTag());
                    else
                        listener.setLock(dailyTravelReports.get((Integer) view.getTag()).date.concat(" " + dailyTravelReports.get((Integer) view.getTag()).time));

                }
            });

            // The icon is looked up by equipment type. A category absent from that map yields
            // null, unboxing it throws, and the odometer step below is skipped for this row.
            holder.img_vehicle.setImageResource(Utility.prepareTravel().get(category));

            // An empty odometer clears the distance view. Otherwise "125" is shown as "125 km".
            if(!dailyTravelReports.get(position).odometer.equalsIgnoreCase(""))
                holder.tx_distance_report.setText(dailyTravelReports.get(position).odometer.concat(" km"));
            else
                holder.tx_distance_report.setText("");

        }catch (NullPointerException e){

        }
    }

    /**
     * Colours the whole text companyBlue with one span from 0 to its length and returns it in a
     * new builder. An empty string gives an empty builder.
     */
    SpannableStringBuilder getBlueString(String text) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder();

        SpannableString blueSpannable = new SpannableString(text);
        blueSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                R.color.companyBlue)), 0, text.length(), 0);

        spanTxt.append(blueSpannable);


        return spanTxt;
    }

    @Override
    public int getItemCount() {
        return dailyTravelReports.size();
    }

    /**
     * Each row view is found once, when the row is created. tx_speed_daily is filled with the
     * status title, and linearLayout is the view that receives clicks.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView  tx_date_time_daily, tx_speed_daily, tx_distance_daily,
                tx_address_daily, tx_circle_indicator,tx_distance_report;
        ImageView img_vehicle;
        LinearLayout linearLayout;

        MyViewHolder(View itemView) {
            super(itemView);
            tx_date_time_daily = (TextView) itemView.findViewById(R.id.tx_date_time_daily);
            tx_speed_daily = (TextView) itemView.findViewById(R.id.tx_speed_daily);
            tx_distance_daily = (TextView) itemView.findViewById(R.id.tx_distance_daily);
            tx_address_daily = (TextView) itemView.findViewById(R.id.tx_address_daily);
            tx_circle_indicator = (TextView) itemView.findViewById(R.id.tx_circle_indicator);
            tx_distance_report = (TextView) itemView.findViewById(R.id.tx_distance_report);
            img_vehicle = (ImageView) itemView.findViewById(R.id.img_vehicle);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);

        }
    }

    /**
     * Trims the label, ignores case and accepts several aliases per status. For example, " moving
     * " gives 1 ("Running", app_green) and "InputOn_4" gives 9 ("Door Close"). Any unmatched
     * label, including "", gives 6 ("Data Issues"), 0 is never returned, and a null label throws.
     */
    public static int getStatus(String label){


        if(label.trim().equalsIgnoreCase("Stop") || label.trim().equalsIgnoreCase("Stopped"))
            return 2;
        else if(label.trim().equalsIgnoreCase("InMotion") || label.trim().equalsIgnoreCase("Start") ||
                label.trim().equalsIgnoreCase("Moving") || label.trim().equalsIgnoreCase("Running")
                || label.trim().equalsIgnoreCase("Started"))
            return 1;
        else if(label.trim().equalsIgnoreCase("Overspeed") || label.trim().equalsIgnoreCase("Speeding"))
            return 3;
        else if(label.trim().equalsIgnoreCase("Panic") || label.trim().equalsIgnoreCase("SOS Alert"))
            return 4;
        else if(label.trim().equalsIgnoreCase("InputOff_7") || label.trim().equalsIgnoreCase("Power_Off")
                || label.trim().equalsIgnoreCase("Detached"))
            return 5;
        else if(label.trim().equalsIgnoreCase("InputOn_6") || label.trim().equalsIgnoreCase("Ignition_On")
                || label.trim().equalsIgnoreCase("Ignition On"))
            return 7;
        else if(label.trim().equalsIgnoreCase("InputOff_6") || label.trim().equalsIgnoreCase("Ignition_Off")
                || label.trim().equalsIgnoreCase("Ignition Off"))
            return 8;
        else if(label.trim().equalsIgnoreCase("InputOn_4"))
            return 9;
        else if(label.trim().equalsIgnoreCase("InputOff_4"))
            return 10;
        else if(label.trim().equalsIgnoreCase("Panic_Off"))
            return 11;
        else if(label.trim().equalsIgnoreCase("InputOn_5") || label.trim().equalsIgnoreCase("AC On"))
            return 12;
        else if(label.trim().equalsIgnoreCase("InputOff_5") || label.trim().equalsIgnoreCase("AC Off"))
            return 13;
        else if(label.trim().equalsIgnoreCase("InputOn_7") || label.trim().equalsIgnoreCase("Power_On")
                || label.trim().equalsIgnoreCase("Power Restored"))
            return 14;
        else if(label.trim().equalsIgnoreCase("Idle"))
            return 15;
        else
        return 6;
    }


    /**
     * Parallel arrays: one index picks both the label and its colour, e.g. 6 gives "Data Issues"
     * in app_blue. colors holds one entry more than title, so both must be edited together to keep
     * their indices aligned.
     */
    private String title[] = { "", "Running", "Stopped", "Overspeed", "SOS Activated", "Detached", "Data Issues", "Ignition On",
            "Ignition Off", "Door Close", "Door Open", "SOS Released", "AC On", "AC Off",
            "Power Restored", "Idle" };
    private int colors[] = { R.color.app_orange, R.color.app_green, R.color.app_red, R.color.app_orange, R.color.app_sos, R.color.app_violet,
            R.color.app_blue, R.color.app_green, R.color.app_red, R.color.app_green, R.color.app_red,
            R.color.app_green, R.color.app_blue, R.color.app_red, R.color.app_green,  R.color.app_orange,R.color.app_yellow };
}
