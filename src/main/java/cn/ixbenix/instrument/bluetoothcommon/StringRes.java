/*
 * Copies R.string values of the Bluetooth screens into public constants. Each is a resource id,
 * not text, and needs a Context lookup such as getString to become the shown string. A field whose
 * name matches no string resource stops compilation.
 */
package cn.ixbenix.instrument.bluetoothcommon;

/**
 * String resource ids of the Bluetooth screens.
 */
public final class StringRes
{
  /**
   * The constant name differs from the resource: alertTitle reads R.string.prompt, so search for
   * prompt when changing this text.
   */
  public static final int alertTitle = R.string.prompt;
  public static final int bluetoothDisabled = R.string.bluetoothDisabled;
  public static final int bonded = R.string.bonded;
  public static final int cancel = R.string.cancel;
  /**
   * cancel and cancelLabel, like confirm and confirmLabel below, point at separate resources, so
   * changing one text leaves the other as it was.
   */
  public static final int cancelLabel = R.string.cancelLabel;
  public static final int confirm = R.string.confirm;
  public static final int confirmLabel = R.string.confirmLabel;
  public static final int connect = R.string.connect;
  public static final int connectFailed = R.string.connectFailed;
  public static final int connectSucceeded = R.string.connectSucceeded;
  public static final int connecting = R.string.connecting;
  public static final int deviceTypeClassic = R.string.deviceTypeClassic;
  public static final int deviceTypeDual = R.string.deviceTypeDual;
  public static final int deviceTypeLe = R.string.deviceTypeLe;
  /**
   * dialogTitle and dialog_title are two distinct resources with near-equal names; use the exact
   * field for the resource meant.
   */
  public static final int dialogTitle = R.string.dialogTitle;
  public static final int dialog_title = R.string.dialog_title;
  public static final int disconnect = R.string.disconnect;
  public static final int disconnected = R.string.disconnected;
  public static final int doneLabel = R.string.doneLabel;
  public static final int enableFailedMessage = R.string.enableFailedMessage;
  public static final int enableFailedTitle = R.string.enableFailedTitle;
  public static final int enablingBluetooth = R.string.enablingBluetooth;
  public static final int lastDeviceFound = R.string.lastDeviceFound;
  public static final int legacyStatusMessage = R.string.legacyStatusMessage;
  public static final int loading = R.string.loading;
  /**
   * logTag and preferencesName are resource ids too, so code using them as a log tag or
   * preferences name must first resolve them to strings.
   */
  public static final int logTag = R.string.logTag;
  public static final int msgWriteFailed = R.string.msgWriteFailed;
  public static final int msgWriteTimeout = R.string.msgWriteTimeout;
  public static final int noDeviceFound = R.string.noDeviceFound;
  public static final int noDeviceHint = R.string.noDeviceHint;
  public static final int noDeviceSelected = R.string.noDeviceSelected;
  public static final int noDeviceTitle = R.string.noDeviceTitle;
  public static final int notBonded = R.string.notBonded;
  public static final int ok = R.string.ok;
  public static final int otherDevicesFound = R.string.otherDevicesFound;
  public static final int pair = R.string.pair;
  public static final int pairConfirm = R.string.pairConfirm;
  public static final int pairFailed = R.string.pairFailed;
  public static final int pairSucceeded = R.string.pairSucceeded;
  public static final int pairing = R.string.pairing;
  public static final int pairingRequired = R.string.pairingRequired;
  public static final int preferencesName = R.string.preferencesName;
  public static final int rescan = R.string.rescan;
  public static final int scanCompleted = R.string.scanCompleted;
  public static final int scanning = R.string.scanning;
  public static final int selectDevicePrompt = R.string.selectDevicePrompt;
  public static final int showBonded = R.string.showBonded;
  /**
   * Fields are in name order, so their position says nothing about where or when a string appears.
   */
  public static final int timeout = R.string.timeout;
  public static final int unpair = R.string.unpair;
  public static final int unpairConfirm = R.string.unpairConfirm;
}
