// Stand-in for the maker's missing library common.util.shared.prefs (preferences over SharedPreferences).
package common.util.shared.prefs;

import android.content.Context;

/**
 * Reads and writes ints by section and key in the one preferences store of
 * lib.bluetooth.core.prefs.PreferencesEditor.
 */
public class PreferencesEditor extends lib.bluetooth.core.prefs.PreferencesEditor {

    public PreferencesEditor(Context context) {
        super(context);
    }

    public int getInt(String section, String key, int def) {
        return store.getInt(keyOf(section, key), def);
    }

    /** Stages the value; commit writes it. */
    public PreferencesEditor putInt(String section, String key, int value) {
        edit().putInt(keyOf(section, key), value);
        return this;
    }
}
