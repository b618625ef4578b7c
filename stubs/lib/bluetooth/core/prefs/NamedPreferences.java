// Stand-in for the maker's missing library lib.bluetooth.core.prefs: the application's named preferences.
package lib.bluetooth.core.prefs;

import android.content.Context;

/**
 * The application's preferences. The name only labels them: all stand-ins share the one default
 * store, so what one writes the others read.
 */
public class NamedPreferences extends PreferencesEditor {
    public NamedPreferences(Context context, String name) {
        super(context);
    }
}
