package cn.ixbenix.instrument.bluetoothcommon;

/**
 * Holds the resource id that BluetoothApp.onCreate reads into debugLogging.
 */
public final class BoolRes
{
  public static final int configFlag = 2131034120;
}
