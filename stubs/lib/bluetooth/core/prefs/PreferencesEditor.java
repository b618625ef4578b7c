// Stand-in for the maker's missing library lib.bluetooth.core.prefs: preferences over Android's SharedPreferences.
package lib.bluetooth.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps every section/key pair in the app's one default SharedPreferences store, under the key
 * "section.key" (the key the other preference stand-ins use too).
 */
public class PreferencesEditor implements Preferences, common.app.base.settings.Preferences {
    protected final SharedPreferences store;
    private SharedPreferences.Editor editor;

    public PreferencesEditor(Context context) {
        store = PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected static String keyOf(String section, String key) {
        return section + "." + key;
    }

    @Override
    public String getValue(String section, String key) {
        return store.getString(keyOf(section, key), null);
    }

    /** The stored int, or 0 when there is none. */
    @Override
    public int getInt(String section, String key) {
        return store.getInt(keyOf(section, key), 0);
    }

    @Override
    public Preferences putValue(String section, String key, String value) {
        edit().putString(keyOf(section, key), value);
        return this;
    }

    protected SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = store.edit();
        }
        return editor;
    }

    @Override
    public boolean commit() {
        if (editor == null) {
            return true;
        }
        boolean ok = editor.commit();
        editor = null;
        return ok;
    }
}
