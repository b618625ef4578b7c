// Stand-in for the maker's missing library app.util.prefs: preferences over Android's SharedPreferences.
package app.util.prefs;

import android.content.Context;

/**
 * The same one default store as lib.bluetooth.core.prefs.PreferencesEditor, so values saved by the
 * Bluetooth screens (SYSTEM/LAST_CONNECT_MAC) are read here.
 */
public class PreferencesEditor extends lib.bluetooth.core.prefs.PreferencesEditor implements Preferences {
    public PreferencesEditor(Context context) {
        super(context);
    }

    @Override
    public String getString(String section, String key) {
        return getValue(section, key);
    }

    public PreferencesEditor putString(String section, String key, String value) {
        putValue(section, key, value);
        return this;
    }
}
