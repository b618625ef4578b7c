// Stand-in for the maker's missing library lib.bluetooth.core.prefs: a section/key preference store.
package lib.bluetooth.core.prefs;

/**
 * A store of string values addressed by section and key. putValue stages a value; commit writes it.
 */
public interface Preferences {
    /** The stored value, or null when there is none. */
    String getValue(String section, String key);

    Preferences putValue(String section, String key, String value);

    boolean commit();
}
