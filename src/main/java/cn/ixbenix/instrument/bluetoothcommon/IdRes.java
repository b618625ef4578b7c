/*
 * Copies the generated R.id values of the Bluetooth screens into public constants, so other code
 * and the tests, such as IdRes.saveButton, reach them through one class.
 */
package cn.ixbenix.instrument.bluetoothcommon;

/**
 * View and menu item ids of the Bluetooth screens.
 */
public final class IdRes
{
  /**
   * Each field name must match an existing R.id entry; renaming or removing that id in a layout or
   * menu stops this line from compiling.
   */
  public static final int backButton = R.id.backButton;
  public static final int deviceBond = R.id.deviceBond;
  public static final int deviceList = R.id.deviceList;
  public static final int deviceMac = R.id.deviceMac;
  public static final int deviceName = R.id.deviceName;
  public static final int menuScan = R.id.menuScan;
  public static final int menuShowBonded = R.id.menuShowBonded;
  public static final int menuShowOther = R.id.menuShowOther;
  public static final int progressBar = R.id.progressBar;
  public static final int saveButton = R.id.saveButton;
  public static final int statusText = R.id.statusText;
  public static final int titleBarLayout = R.id.titleBarLayout;
  public static final int titleView = R.id.titleView;
}
