// Stand-in for TapTargetView's TapTargetView: a plain overlay over the whole window, in the target's
// outer-circle colour, showing its icon, title and description. Tapping it tells the listener and
// closes it. No circles are drawn.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TapTargetView extends LinearLayout {
    private final Listener listener;

    TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        if (target.outerCircleColor != 0) {
            int color = ContextCompat.getColor(context, target.outerCircleColor);
            setBackgroundColor(Color.argb(Math.round(target.outerCircleAlpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
        }
        if (target.icon != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(target.icon);
            addView(icon);
        }
        addView(text(context, target.title, target.titleTextSize, target.titleTextColor, target));
        addView(text(context, target.description, target.descriptionTextSize, target.descriptionTextColor, target));
        // Any tap on the overlay calls onTargetClick and then closes it, and cancelable is
        // ignored. In the library only a tap on the target calls onTargetClick, its default
        // onTargetClick is what dismisses, and a tap outside cancels when cancelable.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TapTargetView.this.listener.onTargetClick(TapTargetView.this);
                dismiss();
            }
        });
    }

    private static TextView text(Context context, CharSequence text, int sizeSp, int colorRes, TapTarget target) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        if (colorRes != 0) view.setTextColor(ContextCompat.getColor(context, colorRes));
        if (target.typeface != null) view.setTypeface(target.typeface);
        return view;
    }

    /** Lays the overlay over the activity's whole window. */
    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    public static class Listener {
        public void onTargetClick(TapTargetView view) {
        }
    }
}
