/*
 * Shows a fixed list of five settings rows, each a title with its icon, and reports a tap by
 * passing the tapped row's position to the DeviceListener's setLock.
 */
package in.midetec.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.midetec.R;
import in.midetec.interfaces.DeviceListener;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.MyViewHolder>{

    Context context;
    /**
     * Titles and icons are parallel arrays read at the same position, so an entry added to one
     * needs a matching entry at the same index in the other.
     */
    String titles[] = {"Notification Settings", "Event Tones", "Change Password","Edit Profile","Privacy Policy"};
    int icons[] = {R.drawable.settings_notification, R.drawable.settings_event_tones, R.drawable.settings_password
            ,R.drawable.settings_edit_profile,R.drawable.settings_privacy_policy};

    DeviceListener listener;

    public SettingAdapter(Context context, DeviceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public SettingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_elements, parent, false);
        SettingAdapter.MyViewHolder vhItem = new SettingAdapter.MyViewHolder(v);
        return vhItem;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.tx_title.setText(titles[position]);
        holder.img_icons.setImageResource(icons[position]);
        // The position is stored as the view's tag so the click handler can read it back from the
        // clicked view; tapping the third row, for example, calls setLock(2).
        holder.ln_more.setTag(position);
        holder.ln_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setLock((int) v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at five to match the array lengths; a larger number would make onBindViewHolder
        // index past the end of both arrays and throw.
        return 5;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tx_title;
        ImageView img_icons;
        LinearLayout ln_more;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_icons = (ImageView) itemView.findViewById(R.id.imageView2);
            tx_title = (TextView) itemView.findViewById(R.id.textView2);
            ln_more = (LinearLayout) itemView.findViewById(R.id.ln_more);
        }
    }
}
