// Stand-in for the maker's missing library common.app.base.settings (read side of the app's preferences).
package common.app.base.settings;

/**
 * Values stored by section and key in the app's one preferences store.
 */
public interface Preferences {
    /** The stored int, or 0 when there is none. */
    int getInt(String section, String key);
}
