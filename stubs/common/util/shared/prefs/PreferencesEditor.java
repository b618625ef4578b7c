// Stand-in for the maker's missing library common.util.shared.prefs (preferences over SharedPreferences).
package common.util.shared.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes ints by section and key in the app's default SharedPreferences; the key stored
 * is section + "." + key.
 */
public class PreferencesEditor {
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PreferencesEditor(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String section, String key, int def) {
        return prefs.getInt(section + "." + key, def);
    }

    /** Stages the value; commit writes it. */
    public PreferencesEditor putInt(String section, String key, int value) {
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putInt(section + "." + key, value);
        return this;
    }

    public boolean commit() {
        return editor == null || editor.commit();
    }
}
