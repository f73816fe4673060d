/*
 * Turns a list of daily travel reports into RecyclerView rows for a playback history. Each row
 * shows the device name, the speed in Kmph, the address, the first five characters of the date
 * followed by a highlighted time, and a status label whose colour and icon depend on the status
 * text. The first and last rows get start and finish icons, which replace the status icon. Tapping
 * a row sends its position to the DeviceListener through setLock, and the item count is read live
 * from the shared report list.
 */
package in.midetec.adapters;

import android.content.Context;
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
import in.midetec.interfaces.DeviceListener;
import in.midetec.interfaces.MapListener;
import in.midetec.models.DailyTravelReport;

import java.util.ArrayList;
import java.util.Random;

/**
 * [Class is responsible for setting information in playback]
 */
public class AdapterPlaybackHistory extends RecyclerView.Adapter<AdapterPlaybackHistory.MyViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list, so a null argument makes
     * getItemCount and binding throw NullPointerException.
     */
    ArrayList<DailyTravelReport> travelReports = new ArrayList<DailyTravelReport>();
    String deviceName;
    DeviceListener searchListener;
    Context context;


    @Override
    public AdapterPlaybackHistory.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself; the
        // parent is still passed so the layout params from the XML apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_playback, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * The list is kept by reference, not copied, so the caller's later changes to it show up in
     * getItemCount and binding once the adapter is notified.
     */
    public AdapterPlaybackHistory(Context context, String deviceName, ArrayList<DailyTravelReport> travelReports, MapListener listener, DeviceListener searchListener) {
        this.travelReports = travelReports;
        this.deviceName = deviceName;
        this.context = context;
        this.searchListener = searchListener;
    }

    @Override
    public void onBindViewHolder(AdapterPlaybackHistory.MyViewHolder holder, int position) {

              // This icon choice is overwritten by the switch below and applied again after it;
              // only the rotation set here lasts past the switch.
              if (position == 0) {
            holder.img_icon.setImageResource(R.mipmap.history_start);
        }
       else if (position == travelReports.size() - 1) {
            holder.img_icon.setImageResource(R.mipmap.history_finish);
        }else {
            holder.img_icon.setImageResource(R.mipmap.n_stopped);
            // nextFloat returns a value from 0 up to but not including 1, so the rotation is
            // always under one degree.
            holder.img_icon.setRotation(new Random().nextFloat());

        }
        holder.name.setText(deviceName);
        // A null speedh throws NullPointerException here, because concat is called on it.
        holder.speed.setText(travelReports.get(position).speedh.concat(" Kmph"));
        holder.address.setText(travelReports.get(position).address);
        // Takes characters 0 to 4 of the date; a date shorter than five characters throws
        // StringIndexOutOfBoundsException.
        holder.time.setText(travelReports.get(position).date.substring(0,5).concat(" | "));
        // The time is passed as both origin and target, so the colour span covers the whole time
        // text.
        holder.time.append(getGreenString(travelReports.get(position).time, travelReports.get(position).time));
        // trim removes surrounding whitespace so that a value such as "Stop " still matches its
        // exact case label below.
        String status = travelReports.get(position).statusdesc.trim();
        holder.code.setText(status);
        // The tag records the position at bind time, and the click handler reads it back, so
        // setLock receives the position of this row's most recent bind.
        holder.linearLayout.setTag(position);
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchListener.setLock((Integer) view.getTag());
            }
        });
        // Raw input codes are shown with the readable status they stand for
        switch (status) {
            // A switch on a String compares with equals, so matching is exact and case-sensitive;
            // "stop" falls through to default.
            case "Stop":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_red));
                holder.img_icon.setImageResource(R.mipmap.n_stopped);
                break;
            case "Running":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_green));
                holder.img_icon.setImageResource(R.mipmap.n_inside_running);
                break;
            case "Started Running":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_green));
                holder.img_icon.setImageResource(R.mipmap.n_running);
                break;
            case "Started":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_green));
                holder.img_icon.setImageResource(R.mipmap.n_running);
                break;
            case "Overspeed":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_orange));
                holder.img_icon.setImageResource(R.mipmap.n_overspeed);
                break;
            case "Idle":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_orange));
                holder.img_icon.setImageResource(R.mipmap.n_idle);
                break;
            // Cases with raw input codes replace the label with readable text; cases that are
            // already readable keep the trimmed status text set earlier.
            case "InputOff_6":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_red));
                holder.img_icon.setImageResource(R.mipmap.n_ignition_off);
                holder.code.setText("Ignition Off");
                break;
            case "InputOn_6":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_green));
                holder.img_icon.setImageResource(R.mipmap.n_ignition_on);
                holder.code.setText("Ignition On");
                break;
            case "Ignition Off":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_red));
                holder.img_icon.setImageResource(R.mipmap.n_ignition_off);
                break;
            case "Ignition On":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_green));
                holder.img_icon.setImageResource(R.mipmap.n_ignition_on);
                break;
            case "InputOff_7":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_violet));
                holder.img_icon.setImageResource(R.mipmap.n_detached);
                holder.code.setText("Detached");
                break;
            case "InputOn_7":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_green));
                holder.img_icon.setImageResource(R.mipmap.n_power_on);
                holder.code.setText("Power Restored");
                break;
            case "Detached":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_violet));
                holder.img_icon.setImageResource(R.mipmap.n_detached);
                break;
            case "Power Restored":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_green));
                holder.img_icon.setImageResource(R.mipmap.n_power_on);
                break;
            case "InputOff_5":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_red));
                holder.img_icon.setImageResource(R.mipmap.n_ac_off);
                holder.code.setText("AC Off");
                break;
            case "InputOn_5":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_blue));
                holder.img_icon.setImageResource(R.mipmap.n_ac_on);
                holder.code.setText("AC On");
                break;
            case "AC Off":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_red));
                holder.img_icon.setImageResource(R.mipmap.n_ac_off);
                break;
            case "AC On":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_blue));
                holder.img_icon.setImageResource(R.mipmap.n_ac_on);
                break;
            case "InputOff_4":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_red));
                holder.img_icon.setImageResource(R.mipmap.n_door_open);
                holder.code.setText("Door Open");
                break;
            case "InputOn_4":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_green));
                holder.img_icon.setImageResource(R.mipmap.n_door_close);
                holder.code.setText("Door Close");
                break;
            case "Door Open":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_red));
                holder.img_icon.setImageResource(R.mipmap.n_door_open);
                break;
            case "Door Close":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_green));
                holder.img_icon.setImageResource(R.mipmap.n_door_close);
                break;
            case "SOS Alert":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_red));
                holder.img_icon.setImageResource(R.mipmap.n_sos);
                break;
            // Panic_Off and Panic_On both show the same red SOS Alert label and icon as "SOS
            // Alert".
            case "Panic_Off":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_red));
                holder.img_icon.setImageResource(R.mipmap.n_sos);
                holder.code.setText("SOS Alert");
                break;

            case "Panic_On":
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_red));
                holder.img_icon.setImageResource(R.mipmap.n_sos);
                holder.code.setText("SOS Alert");
                break;

            // Any unmatched status keeps its own trimmed text and gets the subtext colour and the
            // stopped icon.
            default:
                holder.code.setTextColor(ContextCompat.getColor(context, R.color.app_subtext));

                holder.img_icon.setImageResource(R.mipmap.n_stopped);
                break;
        }
        // Runs after the switch because every switch branch sets an icon; without this, the first
        // and last rows would show status icons instead of start and finish. With a single report,
        // position 0 is also the last row, and it gets the start icon because this branch is
        // tested first.
        if (position == 0) {
            holder.img_icon.setImageResource(R.mipmap.history_start);
        }
       else if (position == travelReports.size() - 1) {
            holder.img_icon.setImageResource(R.mipmap.history_finish);
        }
    }
    /**
     * Colours the first occurrence of target inside origin with companyText and returns it in a
     * new builder. If target is not in origin, indexOf returns -1 and setSpan throws on the
     * negative start.
     */
    SpannableStringBuilder getGreenString(String origin, String target) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString str1 = new SpannableString(origin);

        // The end index is that start plus target's length. For example, with origin equal to
        // target, the span covers 0 to origin.length(). The flag value 0 passes no span flags.
        str1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.companyText)), origin.indexOf(target), origin.indexOf(target) + target.length(), 0);
        ssb.append(str1);
        return ssb;
    }
    @Override
    public int getItemCount() {
        // Reads the size of the shared list on every call, so RecyclerView must be notified after
        // that list changes.
        return travelReports.size();
    }

    /**
     * Looks up the row's views once when the view is created, so later binds of recycled rows
     * reuse the same references instead of calling findViewById again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, code, time, address, speed;
        ImageView img_icon;
        LinearLayout linearLayout;

        MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tx_history_name);
            address = view.findViewById(R.id.tx_history_location);
            time = view.findViewById(R.id.tx_history_time);
            speed = view.findViewById(R.id.tx_history_speed);
            code = view.findViewById(R.id.tx_history_code);
            img_icon = view.findViewById(R.id.img_history_icons);
            linearLayout = view.findViewById(R.id.linearLayoutPlayback);

        }
    }

}
