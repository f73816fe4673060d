/*
 * Feeds an eight-tile RecyclerView of vehicle status icons (GPS, ignition, AC, door, power, engine
 * cutoff, GSM signal, fuel tank) for one EventRecordMore. On each bind a tile is reset to its
 * default icon, a no-data tint and state code 2. The record's string field for that position is
 * then parsed as a number to pick a tint or a replacement icon and a new state code. The position
 * and state code travel in the icon's tag to a click listener, which shows a toast or, for engine
 * states of crane or excavator devices, opens EngineActivity. Device category comes from the
 * shared Utility.deviceDetails list.
 */
package in.midetec.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.midetec.R;
import in.midetec.Utility;
import in.midetec.models.EventRecordMore;
import in.midetec.reports.EngineActivity;

public class AdapterMapTop extends RecyclerView.Adapter<AdapterMapTop.MyViewHolder> {
    Context context;
    /**
     * Indexed both by adapter position and by the first part of each icon tag; the trailing space
     * in "Engine Cutoff " carries into its toasts.
     */
    String[] titles = {"GPS", "Ignition", "AC", "Door", "Power","Engine Cutoff ", "GSM Signal","Fuel Tank"};

    /**
     * Set during binding from the matching Utility.deviceDetails entry and shared by all tiles; it
     * decides whether the AC tile shows engine state instead.
     */
    public String category;

    /**
     * Copied from the matching device entry during binding, alongside category.
     */
    public double engineHours;

    /**
     * Default icon per position, in the same order as titles; each bind restores it first because
     * some states swap in other drawables.
     */
    int[] resources = {R.drawable.ic_map_acceleration, R.drawable.ic_map_ignition, R.drawable.ic_map_ac,
            R.drawable.ic_map_door, R.drawable.battery_dis,R.drawable.engine_off, R.drawable.signal_no, R.drawable.ic_map_sleep};

    /**
     * One record shared by all tiles; its fields are read during binding and again later when a
     * tile is clicked.
     */
    EventRecordMore eventRecordLess;

    public AdapterMapTop(EventRecordMore eventRecordLess, Context context) {
        this.eventRecordLess=eventRecordLess;
        this.context = context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_icons;
        TextView tx_titles;
        MyViewHolder(View itemView) {
            super(itemView);
            img_icons = itemView.findViewById(R.id.img_map_top_icons);
            tx_titles=itemView.findViewById(R.id.tx_titles);
        }
    }

    @Override
    public AdapterMapTop.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_top, parent, false);
        return new AdapterMapTop.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AdapterMapTop.MyViewHolder holder, final int position) {

        try {
            // Reset first because holders are recycled: a holder last bound with battery_on and
            // its filter cleared would otherwise keep that look for another tile.
            holder.img_icons.setImageResource(resources[position]);
            holder.img_icons.setColorFilter(ContextCompat.getColor(context, R.color.app_no_data), PorterDuff.Mode.SRC_IN);
            // tag format: "<title index>,<state code>", read back by the click listener
            holder.img_icons.setTag(String.valueOf(position + "," + 2));

            // Linear scan with no break, so if several entries share the device ID the last one
            // wins. With no match, category and engineHours keep whatever an earlier bind left.
            for(int i=0;i<Utility.deviceDetails.size();i++){
                if(Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(eventRecordLess.deviceID)){
                    this.category=Utility.deviceDetails.get(i).equipmentType;
                    this.engineHours=Utility.deviceDetails.get(i).lastEngineHours;
                }
            }

        // With no device ID every tile stays at the no-data default set above.
        if (eventRecordLess.deviceID!=null){

            // Each case parses a string field with Double.parseDouble. A null or non-numeric value
            // throws, the catch below logs it, and the rest of this bind, including the click
            // listener and title, is skipped. Values outside the tested ranges, such as a negative
            // acceleration, keep the default.
            switch (position){

                case 0:
                    // GPS: a positive acceleration gives green and code 13; exactly zero gives red
                    // and code 14.
                    if (Double.parseDouble(eventRecordLess.acceleration) > 0) {
                        holder.img_icons.setColorFilter(ContextCompat.getColor(context, R.color.app_green), PorterDuff.Mode.SRC_IN);
                        holder.img_icons.setTag(String.valueOf(position + "," + 13));
                    } else if (Double.parseDouble(eventRecordLess.acceleration) == 0) {
                        holder.img_icons.setColorFilter(ContextCompat.getColor(context, R.color.app_red), PorterDuff.Mode.SRC_IN);
                        holder.img_icons.setTag(String.valueOf(position + "," + 14));
                    }
                    break;

                case 1:
                    // Ignition uses the generic codes 1 and 0, which the listener shows as On and
                    // Off.
                    if (Double.parseDouble(eventRecordLess.ignition) > 0) {
                    holder.img_icons.setColorFilter(ContextCompat.getColor(context, R.color.app_green), PorterDuff.Mode.SRC_IN);
                    holder.img_icons.setTag(String.valueOf(position + "," + 1));
                    } else if (Double.parseDouble(eventRecordLess.ignition) == 0) {
                    holder.img_icons.setColorFilter(ContextCompat.getColor(context, R.color.app_red), PorterDuff.Mode.SRC_IN);
                    holder.img_icons.setTag(String.valueOf(position + "," + 0));
                     }
                    break;

                case 2:
                   // Crane and Excavator devices reuse the AC tile as an engine tile. The tint is
                   // cleared so the engine drawables show their own colors, and codes 18 and 17
                   // both open EngineActivity on click. Category is matched case-insensitively,
                   // and null matches neither.
                   if("Crane".equalsIgnoreCase(category) || "Excavator".equalsIgnoreCase(category)) {
                        if (Double.parseDouble(eventRecordLess.ac) > 0) {
                            holder.img_icons.clearColorFilter();
                            holder.img_icons.setImageResource(R.drawable.engine_on);
                            holder.img_icons.setTag(String.valueOf(position + "," + 18));
                        }else if (Double.parseDouble(eventRecordLess.ac) == 0) {
                            holder.img_icons.clearColorFilter();
                            holder.img_icons.setImageResource(R.drawable.engine_off);
                            holder.img_icons.setTag(String.valueOf(position + "," + 17));
                        }
                    }else{
                        // Other devices tint blue for AC on (code 1) and red for off (code 0).
                        if (Double.parseDouble(eventRecordLess.ac) > 0) {
                            holder.img_icons.setColorFilter(ContextCompat.getColor(context, R.color.app_blue), PorterDuff.Mode.SRC_IN);
                            holder.img_icons.setTag(String.valueOf(position + "," + 1));
                        } else if (Double.parseDouble(eventRecordLess.ac) == 0) {
                            holder.img_icons.setColorFilter(ContextCompat.getColor(context, R.color.app_red), PorterDuff.Mode.SRC_IN);
                            holder.img_icons.setTag(String.valueOf(position + "," + 0));
                        }
                    }
                    break;

                case 3:
                    // A positive door value gets red and code 11, which the listener reports as
                    // Closed; zero gets green and code 12, reported as Opened.
                    if (Double.parseDouble(eventRecordLess.door) > 0) {
                        holder.img_icons.setColorFilter(ContextCompat.getColor(context, R.color.app_red), PorterDuff.Mode.SRC_IN);
                        holder.img_icons.setTag(String.valueOf(position + "," + 11));
                    } else if (Double.parseDouble(eventRecordLess.door) == 0) {
                        holder.img_icons.setColorFilter(ContextCompat.getColor(context, R.color.app_green), PorterDuff.Mode.SRC_IN);
                        holder.img_icons.setTag(String.valueOf(position + "," + 12));
                    }
                    break;

                case 4:
                    // Power below 1 keeps the default drawable tinted red with code 3. Any value
                    // from 1 up swaps to an untinted battery_on with code 4. Both codes produce
                    // the same voltage toast.
                    if (Double.parseDouble(eventRecordLess.power) < 1) {
                        holder.img_icons.setColorFilter(ContextCompat.getColor(context, R.color.app_red), PorterDuff.Mode.SRC_IN);
                        holder.img_icons.setTag(String.valueOf(position + "," + 3));
                    } else {
                        holder.img_icons.clearColorFilter();
                        holder.img_icons.setImageResource(R.drawable.battery_on);
                        holder.img_icons.setTag(String.valueOf(position + "," + 4));
                    }
                    break;

                case 5:
                    // Only exactly 1 or 0 change this tile; any other value keeps the default
                    // engine_off drawable with the no-data tint and code 2.
                    if (Double.parseDouble(eventRecordLess.cputemp) == 1) {
                        holder.img_icons.clearColorFilter();
                        holder.img_icons.setImageResource(R.drawable.engine_on);
                        holder.img_icons.setTag(String.valueOf(position + "," + 5));
                    } else if (Double.parseDouble(eventRecordLess.cputemp) == 0) {
                        holder.img_icons.clearColorFilter();
                        holder.img_icons.setImageResource(R.drawable.engine_off);
                        holder.img_icons.setTag(String.valueOf(position + "," + 6));
                    }
                    break;


                case 6:
                    // Thresholds are tested top-down: 0 keeps the disabled look, 24 and up is
                    // excellent (code 8), 18 to under 24 is good (code 9), and above 0 but under
                    // 18 is poor (code 10). For example, 20 fails the first two tests and lands on
                    // signal_good. Negative values match nothing and keep the default.
                    if (eventRecordLess.signals!=null) {
                        if (Double.parseDouble(eventRecordLess.signals) == 0) {
                            holder.img_icons.setImageResource(resources[position]);
                            holder.img_icons.setColorFilter(ContextCompat.getColor(context, R.color.app_no_data), PorterDuff.Mode.SRC_IN);
                            holder.img_icons.setTag(String.valueOf(position + "," + 2));
                        } else if (Double.parseDouble(eventRecordLess.signals) >= 24) {
                            holder.img_icons.clearColorFilter();
                            holder.img_icons.setImageResource(R.drawable.signal_excellent);
                            holder.img_icons.setTag(String.valueOf(position + "," + 8));
                        } else if (Double.parseDouble(eventRecordLess.signals) >= 18) {
                            holder.img_icons.clearColorFilter();
                            holder.img_icons.setImageResource(R.drawable.signal_good);
                            holder.img_icons.setTag(String.valueOf(position + "," + 9));
                        } else if ((Double.parseDouble(eventRecordLess.signals) < 18) && Double.parseDouble(eventRecordLess.signals) > 0) {
                            holder.img_icons.clearColorFilter();
                            holder.img_icons.setImageResource(R.drawable.signal_poor);
                            holder.img_icons.setTag(String.valueOf(position + "," + 10));
                        }
                    }
                    break;
                case 7:
                    // The fuel tank tile reads the sleep field: zero gives red and code 15, and a
                    // positive value gives green and code 16; a null field keeps the default.
                    if (eventRecordLess.sleep!=null) {
                        if (Double.parseDouble(eventRecordLess.sleep) == 0) {
                            holder.img_icons.setImageResource(resources[position]);
                            holder.img_icons.setColorFilter(ContextCompat.getColor(context, R.color.app_red), PorterDuff.Mode.SRC_IN);
                            holder.img_icons.setTag(String.valueOf(position + "," + 15));
                        } else if (Double.parseDouble(eventRecordLess.sleep) > 0) {
                            holder.img_icons.setImageResource(resources[position]);
                            holder.img_icons.setColorFilter(ContextCompat.getColor(context, R.color.app_green), PorterDuff.Mode.SRC_IN);
                            holder.img_icons.setTag(String.valueOf(position + "," + 16));
                        }
                    }
                    break;
            }
        }


            // The listener reads position and state from the view's tag only when clicked, and the
            // record fields it prints are read at that moment too.
            holder.img_icons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Splitting gives the position and the code; for example, tag "6,9" shows "GSM
                    // Signal - Poor". A code with no case, such as 7, shows nothing.
                    String[] tags = view.getTag().toString().split(",");
                    String title = titles[Integer.parseInt(tags[0])];

                    switch (Integer.parseInt(tags[1])) {
                        case 0:
                            Toast.makeText(context, title.concat(" - Off"), Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(context, title.concat(" - On"), Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(context, title.concat(" - Disabled"), Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(context, "Voltage - ".concat(" " + eventRecordLess.batteryVolts
                                    + " ( " + eventRecordLess.battery +" "+"%"+ " ) "), Toast.LENGTH_SHORT).show();
                            break;
                        case 4:
                            Toast.makeText(context, "Voltage - ".concat(" " + eventRecordLess.batteryVolts
                                    + " ( " + eventRecordLess.battery +" "+"%"+  " ) "), Toast.LENGTH_SHORT).show();
                            break;
                        case 5:
                            Toast.makeText(context, title.concat(" - Enabled (Immobilised)"), Toast.LENGTH_SHORT).show();
                            break;
                        case 6:
                            Toast.makeText(context, title.concat(" - Disabled"), Toast.LENGTH_SHORT).show();
                            break;
                        case 8:
                            Toast.makeText(context, title.concat(" - Good"), Toast.LENGTH_SHORT).show();
                            break;
                        case 9:
                            Toast.makeText(context, title.concat(" - Poor"), Toast.LENGTH_SHORT).show();
                            break;
                        case 10:
                            Toast.makeText(context, title.concat(" - Very Poor"), Toast.LENGTH_SHORT).show();
                            break;
                        case 11:
                            Toast.makeText(context, title.concat(" - Closed"), Toast.LENGTH_SHORT).show();
                            break;
                        case 12:
                            Toast.makeText(context, title.concat(" - Opened"), Toast.LENGTH_SHORT).show();
                            break;
                        case 13:
                            // Integer.parseInt needs satelliteCount to be an integer string; a
                            // count above zero replaces the generic Available text.
                            if(Integer.parseInt(eventRecordLess.satelliteCount)>0){
                            Toast.makeText(context, "Satellite Count - " + eventRecordLess.satelliteCount, Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(context, title.concat(" - Available"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 14:
                            Toast.makeText(context, title.concat(" - Not fix"), Toast.LENGTH_SHORT).show();
                            break;
                        case 15:
                            // With a positive fuel level the toast adds litres and fuel multiplied
                            // by 100 as the percentage; otherwise it reports fuel as disabled.
                            if (eventRecordLess.fuelLevel > 0) {
                                Toast.makeText(context, title.concat(" - Opened / Fuel - ".concat(" " + eventRecordLess.fuelLevel
                                        + " litres ( " + eventRecordLess.fuel * 100 + " %" + " )")), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, title.concat(" - Opened / Fuel - Disabled "), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 16:
                            if (eventRecordLess.fuelLevel > 0) {
                                Toast.makeText(context, "Fuel Tank - Closed / Fuel - ".concat(" " +
                                        eventRecordLess.fuelLevel + " litres ( " + eventRecordLess.fuel * 100
                                        + " %" + " ) "), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "Fuel Tank - Closed / Fuel - Disabled", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 17:
                            // Codes 17 and 18 come only from the crane or excavator AC tile, and
                            // both open EngineActivity whatever the engine state.
                            Intent myIntent = new Intent(context, EngineActivity.class);
                            context.startActivity(myIntent);
                            break;

                        case 18:
                            Intent myIntent1 = new Intent(context, EngineActivity.class);
                            context.startActivity(myIntent1);
                            break;

                    }
                }
            });
            // The title is filled but then hidden, so tiles show only icons; the titles still feed
            // the toast text.
            holder.tx_titles.setText(titles[position]);

            holder.tx_titles.setVisibility(View.GONE);
    }catch (Exception e){
        // Errors are only logged, and the tile keeps whatever icon, tint and tag were set before
        // the failure.
        e.printStackTrace();
    }
    }

    @Override
    public int getItemCount() {
        // Fixed at 8 to match titles and resources; adding a tile means extending both arrays and
        // this count.
        return 8;
    }
}
