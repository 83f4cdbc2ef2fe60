// Stand-in for the net.droidlabs preference tools library (not served): a time preference stored
// as "H:mm", with the static hour and minute parsers the app calls.
package net.droidlabs.tools.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

public class TimePreference extends DialogPreference {

    private TimePicker picker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    public static int getMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        picker.setIs24HourView(true);
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        String time = getPersistedString("8:00");
        picker.setHour(getHour(time));
        picker.setMinute(getMinute(time));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            String time = picker.getHour() + ":" + String.format("%02d", picker.getMinute());
            if (callChangeListener(time)) {
                persistString(time);
            }
        }
    }
}
