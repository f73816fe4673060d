/*
 * Draws three indicator dots and fills the one whose index was given at construction.
 */
package in.midetec.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.midetec.R;

public class IntroAdapter extends RecyclerView.Adapter<IntroAdapter.MyViewHolder>
{
    /**
     * Set only by the constructor, so the filled dot never changes for this adapter instance.
     */
    int positions = 0;
    Context context;
    public IntroAdapter(Context context, int position) {
        this.positions = position;
        this.context = context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView;

        MyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_circle);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_notify, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        // Exactly one dot is filled when positions is 0 to 2; any other value leaves all three
        // unfilled.
        if(position == positions){
            holder.imageView.setImageResource(R.drawable.selecteditem_dot);
        }else{
            holder.imageView.setImageResource(R.drawable.selecteditem_no_dot);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at three dots, whatever positions holds.
        return 3;
    }

}
