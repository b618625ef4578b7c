// Stand-in for the maker's missing library core.lib.data (database helper). The app only declares a
// field of this type and never uses it, so the class is empty.
package core.lib.data.db;

public class DataHelper {
}
