package cn.ixbenix.instrument.bluetoothcommon;

/**
 * Resource id constants. getDefaultResultCode returns thirdResId.
 */
public final class MiscRes
{
  public static final int firstResId = 2131230835;
  public static final int secondResId = 2131230836;
  public static final int thirdResId = 2131230882;
}
