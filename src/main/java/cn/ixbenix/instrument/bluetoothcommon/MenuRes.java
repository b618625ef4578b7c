package cn.ixbenix.instrument.bluetoothcommon;

/**
 * Menu resource inflated by actDiscovery.onCreateOptionsMenu.
 */
public final class MenuRes
{
  public static final int menuResId = 2131492866;
}
