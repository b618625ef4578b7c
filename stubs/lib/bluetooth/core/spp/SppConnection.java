// Stand-in for the maker's missing library lib.bluetooth.core.spp (only named in a field declaration).
package lib.bluetooth.core.spp;

public class SppConnection {
}
