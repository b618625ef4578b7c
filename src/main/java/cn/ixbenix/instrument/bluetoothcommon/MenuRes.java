/*
 * Holds the menu resource id that actDiscovery inflates as its options menu.
 */
package cn.ixbenix.instrument.bluetoothcommon;

public final class MenuRes
{
  public static final int discoveryMenu = 2131492866;
}
