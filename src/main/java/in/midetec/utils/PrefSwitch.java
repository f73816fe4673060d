/*
 * A SwitchPreference subclass whose three standard constructors pass straight to the parent, so it
 * can be inflated from preference XML; it adds no behaviour.
 */
package in.midetec.utils;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class PrefSwitch extends SwitchPreference {
    public PrefSwitch(Context context) {
        super(context);
    }

    public PrefSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrefSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
