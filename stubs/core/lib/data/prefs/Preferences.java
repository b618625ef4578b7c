// Stand-in for the maker's missing library core.lib.data (preferences store). The app only declares
// a field of this type and never uses it, so the class is empty.
package core.lib.data.prefs;

public class Preferences {
}
