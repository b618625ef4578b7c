/*
 * Copies the R.layout values of the Bluetooth screens into public constants; each name must match
 * a layout file or this class fails to compile.
 */
package cn.ixbenix.instrument.bluetoothcommon;

/**
 * Layout ids of the Bluetooth screens.
 */
public final class LayoutRes
{
  public static final int activityDiscovery = R.layout.activity_discovery;
  public static final int deviceItem = R.layout.device_item;
  public static final int editTitleBar = R.layout.edit_title_bar;
  public static final int listSpacer = R.layout.list_spacer;
}
