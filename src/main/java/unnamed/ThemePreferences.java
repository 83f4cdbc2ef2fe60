/*
 * Keeps the chosen theme as an index under the THEME key in Settings and maps it to one of two
 * style resources.
 */
package unnamed;

import android.content.Context;

import com.solteria.R;
import com.solteria.Settings;

import javax.inject.Inject;

public class ThemePreferences {

    private final Settings prefs;

    private int[] themes = {R.style.Theme_ScrobleFM_Default, R.style.Theme_SolteRiaBlueGreyDark};

    public ThemePreferences(Context context) {
        this.prefs = new Settings(context);
    }

    @Inject
    public ThemePreferences(Settings prefs) {
        this.prefs = prefs;
    }

    /* ACCESSORS */
    public int getThemeIndex() {
        return prefs.getInt("THEME", 0);
    }

    public int getThemeResId() {
        // A stored index other than 0 or 1 throws ArrayIndexOutOfBoundsException here.
        return themes[getThemeIndex()];
    }

    public void setThemeIndex(int value) {
        prefs.putInt("THEME", value);
    }

    /* ACTIONS */
    public void toggleTheme() {
        // Any index other than 0, including an out-of-range one, toggles back to 0.
        setThemeIndex(getThemeIndex() == 0 ? 1 : 0);
    }

}
