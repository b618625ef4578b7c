// Stand-in for the maker's missing library app.util.prefs: a section/key preference store.
package app.util.prefs;

/**
 * Reads string values by section and key; null when there is none.
 */
public interface Preferences {
    String getString(String section, String key);
}
