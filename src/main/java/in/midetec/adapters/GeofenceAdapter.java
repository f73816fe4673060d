/*
 * Binds each geozone to a row that shows its ID and its radius in meters.
 */
package in.midetec.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import in.midetec.R;
import in.midetec.models.GeozoneModel;

import java.util.ArrayList;

public class GeofenceAdapter extends RecyclerView.Adapter<GeofenceAdapter.MyViewHolder>
{
    ArrayList<GeozoneModel> geozoneData = new ArrayList<>();
    Context context;

    public GeofenceAdapter(Context context, ArrayList<GeozoneModel> geozoneData) {
        this.context = context;
        // Replaces the empty list from the field initializer, so a null argument makes
        // getItemCount throw.
        this.geozoneData = geozoneData;
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView tx_lat, tx_long;
        RadioButton rb_items;
        MyViewHolder(View itemView) {
            super(itemView);
            rb_items = (RadioButton) itemView.findViewById(R.id.radioButton3);
            tx_lat = (TextView) itemView.findViewById(R.id.tx_lat);
            tx_long = (TextView) itemView.findViewById(R.id.tx_long);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_geofence_items, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        // The view named tx_lat shows the zone ID here, not a latitude.
        holder.tx_lat.setText(geozoneData.get(position).geozoneID);
        // The radius is joined to " m" first, so radius 250 gives "Radius 250 m".
        holder.tx_long.setText("Radius "+ String.valueOf(geozoneData.get(position).radius + " m"));
    }

    @Override
    public int getItemCount() {
        return geozoneData.size();
    }
}
