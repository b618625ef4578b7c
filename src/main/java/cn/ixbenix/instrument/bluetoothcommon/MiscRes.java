package cn.ixbenix.instrument.bluetoothcommon;

/**
 * Resource id constants. getLogoResId returns appLogo.
 */
public final class MiscRes
{
  public static final int statusDisconnected = 2131230835;
  public static final int statusConnected = 2131230836;
  public static final int appLogo = 2131230882;
}
