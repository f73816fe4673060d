/*
 * Shows a list of device alerts as RecyclerView rows built from the items_notifications layout.
 * For each DeviceModel, onBindViewHolder does four things. It splits the formatted timestamp into
 * a plain date and a blue time, and fills in the plate and the address. It turns the status code
 * into one index shared by the parallel title and colors arrays, and the chosen title then picks
 * the row icon. Finally, a click reports the row's position to one of two listeners, chosen by the
 * type given to the constructor.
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
import in.midetec.models.DeviceModel;
import in.midetec.reports.DailyTravel;

import java.util.List;

public class AlertTravelAdapter extends RecyclerView.Adapter<AlertTravelAdapter.MyViewHolder> {

    /**
     * Kept by reference and read at every bind and count, so after changing this list the caller
     * must notify the adapter before the rows reflect it.
     */
    List<DeviceModel> alerts;
    Context context;
    MapListener listener;
    /**
     * Shared by all rows and null until the first bind; after any bind it holds the result for
     * whichever row was bound last.
     */
    String category=null;
    /**
     * Chooses the click behaviour. 0 sends the position to searchListener, 1 and
     * DailyTravel.SEARCH send a "position/suffix" string to listener, and any other value makes
     * clicks do nothing.
     */
    int type;
    DeviceListener searchListener;
    String deviceId;
    String licenceNo;

    public AlertTravelAdapter(Context context,List<DeviceModel> alerts, MapListener listener, int type,DeviceListener searchListener){
        this.context = context;
        this.alerts = alerts;
        this.listener = listener;
        this.type = type;
        this.searchListener = searchListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent supplies layout params, and attachToRoot is false because
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.items_notifications, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        try {

            // The formatted timestamp must contain a "-". The first dash-separated piece is shown
            // as the date, and the second piece is appended in blue after two spaces. A
            // non-numeric TIMESTAMP throws NumberFormatException, and a string without a dash
            // makes index 1 throw. Both are caught by the outer handler, which skips the rest of
            // the row.
            String[] date = Utility.convertTimeStampNewSeconds(Long.parseLong(alerts.get(position).getTIMESTAMP())).split("-");
            holder.tx_date_time_daily.setText(date[0].concat("  "));
            holder.tx_date_time_daily.append(getBlueString(Utility.convertTimeStampNewSeconds(Long.parseLong(alerts.get(position).getTIMESTAMP())).split("-")[1]));



            // Find the equipment type of the device this alert belongs to
            for(int i=0;i<Utility.deviceDetails.size();i++){

                // Stops at the first device with an equal id. Each non-matching entry before it
                // writes "noData", so that value survives only when nothing matches. An empty
                // deviceDetails leaves the previous row's value.
                if(alerts.get(position).getDEVICE_COLUMN().equals(Utility.deviceDetails.get(i).deviceID)){
                    this.category = Utility.deviceDetails.get(i).equipmentType;
                    break;
                }else
                {
                    this.category = "noData";
                }
            }

            holder.tx_distance_daily.setText(alerts.get(position).getDEVICE_PLATE().trim());
            

            // The returned index is used directly on both 16-entry arrays, so any value outside
            // 0..15 throws here and ends this row's bind.
            int statusColor = Utility.getStatus(alerts.get(position).getSTATUS_CODE());

            holder.tx_notification_status.setText(title[statusColor]);
            holder.tx_notification_status.setTextColor(ContextCompat.getColor(context, colors[statusColor]));

            // The indicator's background must be a GradientDrawable or the cast throws. Its fill
            // is recoloured on every bind, on this row's own copy of the shared drawable.
            GradientDrawable drawable = (GradientDrawable) holder.tx_circle_indicator.getBackground().mutate();
            // The indicator uses the same colour as the status text, so both always agree for a
            // given index.
            drawable.setColor(ContextCompat.getColor(context, colors[statusColor]));

            holder.tx_address_daily.setText(alerts.get(position).getADDRESS());

            try {
                // The icon is chosen by the title text, not by the status code, and matching is
                // case-sensitive. Titles with no case of their own ("", "Stopped", "Data Issues",
                // "SOS Released") fall to the default stopped icon. A new status therefore needs
                // its exact title added as a case.
                switch (title[statusColor]) {
                    case "Running":
                        holder.img_vehicle.setImageResource(R.mipmap.n_running);
                        break;
                    case "Stop":
                        holder.img_vehicle.setImageResource(R.mipmap.n_stopped);
                        break;

                    case "Idle":
                        holder.img_vehicle.setImageResource(R.mipmap.n_idle);
                        break;

                    case "Overspeed":
                        holder.img_vehicle.setImageResource(R.mipmap.n_overspeed);
                        break;
                    case "Started":
                        holder.img_vehicle.setImageResource(R.mipmap.n_running);
                        break;
                    case "Started Running":
                        holder.img_vehicle.setImageResource(R.mipmap.n_running);
                        break;
                    case "SOS Activated":
                        holder.img_vehicle.setImageResource(R.mipmap.n_sos);
                        break;
                    case "Detached":
                        holder.img_vehicle.setImageResource(R.mipmap.n_detached);
                        break;
                    case "InputOff_7":
                        holder.img_vehicle.setImageResource(R.mipmap.n_detached);
                        break;
                    case "Power Restored":
                        holder.img_vehicle.setImageResource(R.mipmap.n_power_on);
                        break;
                    case "InputOn_5":
                        holder.img_vehicle.setImageResource(R.mipmap.n_ac_on);
                        break;
                    case "AC On":
                        holder.img_vehicle.setImageResource(R.mipmap.n_ac_on);
                        break;
                    case "InputOff_5":
                        holder.img_vehicle.setImageResource(R.mipmap.n_ac_off);
                        break;

                    case "AC Off":
                        holder.img_vehicle.setImageResource(R.mipmap.n_ac_off);
                        break;
                    case "InputOn_7":
                        holder.img_vehicle.setImageResource(R.mipmap.n_power_on);
                        break;

                    case "Ignition On":
                        holder.img_vehicle.setImageResource(R.mipmap.n_ignition_on);
                        break;

                    case "InputOn_6":
                        holder.img_vehicle.setImageResource(R.mipmap.n_ignition_on);
                        break;

                    case "Ignition Off":
                        holder.img_vehicle.setImageResource(R.mipmap.n_ignition_off);
                        break;
                    case "InputOff_6":
                        holder.img_vehicle.setImageResource(R.mipmap.n_ignition_off);
                        break;
                    case "InputOn_4":
                        holder.img_vehicle.setImageResource(R.mipmap.n_door_close);
                        break;
                    case "InputOff_4":
                        holder.img_vehicle.setImageResource(R.mipmap.n_door_open);
                        break;
                    case "Panic_Off":
                        holder.img_vehicle.setImageResource(R.mipmap.n_sos);
                        break;

                    case "Panic_On":
                        holder.img_vehicle.setImageResource(R.mipmap.n_sos);
                        break;

                    case "Door Close":
                        holder.img_vehicle.setImageResource(R.mipmap.n_door_close);
                        break;

                    case "Door Open":
                        holder.img_vehicle.setImageResource(R.mipmap.n_door_open);
                        break;

                    default:
                        holder.img_vehicle.setImageResource(R.mipmap.n_stopped);
                        break;
                }

            }catch (NullPointerException e){
                e.printStackTrace();
            }



            // The position is rewritten as the tag on every bind, so a recycled row reports the
            // position it currently shows rather than the one it was first created for.
            holder.linearLayout.setTag(position);
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: a click on row 3 with type 1 calls listener.setLock("3/1"). With
                    // type DailyTravel.SEARCH it would send "3/2", but only if SEARCH differs from
                    // 0 and 1, because those branches are tested first.
                    if(type == 0)
                        searchListener.setLock((Integer) view.getTag());
                    else if(type==1)
                        listener.setLock(String.valueOf(view.getTag()).concat("/").concat("1"));
                    else if(type == DailyTravel.SEARCH)
                        listener.setLock(String.valueOf(view.getTag()).concat("/").concat("2"));
                }
            });
        }catch (Exception e){
            // Any exception is only logged. Views not yet set in this bind keep whatever the row
            // they were recycled from left in them.
            e.printStackTrace();
        }
    }

    /**
     * Wraps the whole text in a single companyBlue foreground span from 0 to its length, and
     * returns it as a builder so it can be appended to a TextView with the colour kept. An empty
     * string yields an empty builder.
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
        // The row count follows the list passed in, so an empty list shows no rows and
        // onBindViewHolder is never called.
        return alerts.size();
    }

    /**
     * Each view is looked up once, when the row is created, so binding does no view searches.
     * img_vehicle is read from the img_notifications id, and linearLayout is the view that
     * receives clicks.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView  tx_date_time_daily,tx_notification_status, tx_distance_daily,
                tx_address_daily, tx_circle_indicator,tx_distance_report;
        ImageView img_vehicle;
        LinearLayout linearLayout;

        MyViewHolder(View itemView) {
            super(itemView);
            tx_date_time_daily = (TextView) itemView.findViewById(R.id.tx_date_time_daily);
            tx_notification_status= (TextView) itemView.findViewById(R.id.tx_notification_status);
            tx_distance_daily = (TextView) itemView.findViewById(R.id.tx_distance_daily);
            tx_address_daily = (TextView) itemView.findViewById(R.id.tx_address_daily);
            tx_circle_indicator = (TextView) itemView.findViewById(R.id.tx_circle_indicator);
            tx_distance_report = (TextView) itemView.findViewById(R.id.tx_distance_report);
            img_vehicle = (ImageView) itemView.findViewById(R.id.img_notifications);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);

        }
    }

    /**
     * title and colors are parallel: one status index gives both the label and its colour, e.g.
     * index 2 gives "Stopped" in app_red. Both hold 16 entries and must keep the same length and
     * order, or labels and colours drift apart.
     */
    private String title[] = { "", "Running", "Stopped", "Overspeed", "SOS Activated", "Detached", "Data Issues", "Ignition On",
            "Ignition Off", "Door Close", "Door Open", "SOS Released", "AC On", "AC Off",
            "Power Restored", "Idle" };
    private int colors[] = { R.color.app_orange, R.color.app_green, R.color.app_red, R.color.app_orange, R.color.app_sos, R.color.app_violet,
            R.color.app_blue, R.color.app_green, R.color.app_red, R.color.app_green, R.color.app_red,
            R.color.app_green, R.color.app_blue, R.color.app_red, R.color.app_green,  R.color.app_orange };
}
