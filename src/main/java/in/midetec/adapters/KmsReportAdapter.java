/*
 * Binds KmsReport rows into RecyclerView cards that show a device name, a monthly odometer delta
 * and an equipment icon. On each bind, the row's deviceid is matched against the shared
 * Utility.deviceDetails list to get an equipment type. Utility.prepareTravel() then maps that type
 * to a drawable. The today and yesterday cells are not filled from the report and always show
 * fixed text.
 */
package in.midetec.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.midetec.R;
import in.midetec.Utility;
import in.midetec.models.KmsReport;

import java.util.List;

public class KmsReportAdapter extends RecyclerView.Adapter<KmsReportAdapter.MyViewHolder> {

    Context context;
    /**
     * Backing rows, held by reference. getItemCount reads their size, so changes to this list need
     * an adapter notification before they show.
     */
    List<KmsReport> kmsReportList;
    /**
     * Holds the equipment type from the latest lookup. Because it is a field and not a local, its
     * value carries from one bind to the next until the loop overwrites it.
     */
    String category = null;

    public KmsReportAdapter(Context context, List<KmsReport> kmsReportList) {
        this.context = context;
        this.kmsReportList = kmsReportList;
    }

    @Override
    public KmsReportAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.items_kms_activity, parent, false);
        return new KmsReportAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(KmsReportAdapter.MyViewHolder holder, final int position) {

        holder.value_today.setText("0000");
        holder.value_yesterday.setText("0000");
        // An empty delta shows as "0" so the month cell is never blank. Any other text is shown as
        // given, with no number formatting.
        if (kmsReportList.get(position).odomdelta.equalsIgnoreCase("")) {
            holder.value_month.setText("0");
        } else {
            holder.value_month.setText(kmsReportList.get(position).odomdelta);
        }

        holder.deviceName.setText(kmsReportList.get(position).devicedesc);

        try {
            // Look up the equipment type of this device to pick its idle icon
            for (int i = 0; i < Utility.deviceDetails.size(); i++) {
                // IDs are compared ignoring case. Each miss sets "noData" and the first match
                // breaks out of the loop. So a device missing from deviceDetails ends with
                // category "noData", which is then passed to the icon lookup.
                if (kmsReportList.get(position).deviceid.equalsIgnoreCase(Utility.deviceDetails.get(i).deviceID)) {
                    category = Utility.deviceDetails.get(i).equipmentType;
                    break;
                } else {
                    category = "noData";
                }
            }
            // The idle icon is kept under the bare category. If the lookup yields null, unboxing
            // it throws NullPointerException, and the recycled icon is left unchanged.
            holder.img_icon.setImageResource(Utility.prepareTravel().get(category));


        } catch (NullPointerException e) {
            // Only a NullPointerException from the lookup or icon step is caught. The name and
            // distance text set above stays in place.
            Log.d(Utility.TAG, "Midetec Request failed");
        }

    }

    @Override
    public int getItemCount() {
        return kmsReportList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title_today, title_yesterday, title_month, value_today, value_yesterday, value_month, deviceName;
        ImageView img_icon;

        MyViewHolder(View itemView) {
            super(itemView);
            title_today = (TextView) itemView.findViewById(R.id.tx_today);
            title_yesterday = (TextView) itemView.findViewById(R.id.tx_yesterday);
            title_month = (TextView) itemView.findViewById(R.id.tx_month);
            value_today = (TextView) itemView.findViewById(R.id.value_today_distance);
            value_yesterday = (TextView) itemView.findViewById(R.id.value_yesterday_distance);
            value_month = (TextView) itemView.findViewById(R.id.value_month_distance);
            deviceName = (TextView) itemView.findViewById(R.id.deviceName);
            img_icon = (ImageView) itemView.findViewById(R.id.img_vehicle);
        }
    }

}
