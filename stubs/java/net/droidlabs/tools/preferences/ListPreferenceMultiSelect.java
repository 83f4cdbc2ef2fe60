// Stand-in for the net.droidlabs preference tools library (not served): a list preference with
// several choices, stored as the chosen values joined by commas; parseStoredValue parses it
// (null when nothing is chosen).
package net.droidlabs.tools.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListPreferenceMultiSelect extends ListPreference {

    private static final String SEPARATOR = ",";
    private boolean[] checked;

    public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static String[] parseStoredValue(String value) {
        if (value == null || value.isEmpty()) return null;
        return value.split(SEPARATOR);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] values = getEntryValues();
        String[] stored = parseStoredValue(getPersistedString(""));
        List<String> chosen = stored == null ? new ArrayList<>() : Arrays.asList(stored);
        checked = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            checked[i] = chosen.contains(values[i].toString());
        }
        builder.setMultiChoiceItems(getEntries(), checked, (dialog, which, isChecked) -> checked[which] = isChecked);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult || checked == null) return;
        List<String> chosen = new ArrayList<>();
        CharSequence[] values = getEntryValues();
        for (int i = 0; i < values.length; i++) {
            if (checked[i]) chosen.add(values[i].toString());
        }
        String value = TextUtils.join(SEPARATOR, chosen);
        if (callChangeListener(value)) {
            persistString(value);
        }
    }
}
