/*
 * Runs one background read loop on the app's DevicePort and turns received bytes into Handler
 * messages. start() gets the port, preferences and debug flag from HartApplication. If the port is
 * connected, it gives the port to HartFrameProcessor and queues a ReceiveTask. The loop polls for
 * data, reads each batch and feeds it to the driver one byte at a time in Niya or HART mode. When
 * the driver reports a complete frame, its command is checked, decoded and posted to the handler.
 * sendCommand, transmit and readStatus write through the same driver. The loop ends on stop(),
 * when the connection drops, or when a newer task is queued.
 */
package cn.ixbenix.instrument.hart.device;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import common.app.base.io.DevicePort;
import common.app.base.settings.Preferences;
import app.util.hex.HexUtil;
import cn.ixbenix.instrument.hart.HartApplication;
import cn.ixbenix.instrument.hart.ReturnCodes;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HartReceiver {
	/**
	 * Static with one thread, so it is shared by every receiver. A newly queued task waits until
	 * the running loop exits, and that loop exits because receiveTask no longer points to it.
	 */
	protected static ExecutorService receiveExecutor = Executors.newFixedThreadPool(1);

	Handler handler;
	protected DevicePort port = null;
	protected Preferences settings = null;
	protected static final String[] lineSeparators = new String[] { "\r\n", "\n" };
	protected ArrayList<String> pendingLines = new ArrayList<String>();
	/**
	 * Written on the caller's thread and read by the loop thread, which is why it is volatile.
	 */
	protected volatile boolean stopped = false;
	/** The task start queued last; an earlier task's loop ends once a later one is queued. */
	private volatile ReceiveTask receiveTask = null;
	private static String logTag = "HART";

	/**
	 * Takes effect on the loop's next pass. A later start() clears it again through onPreExecute.
	 */
	public void stop() {
		stopped = true;
	}

	// 响应设备请求，发送Niya指令或者Poll指令
	public int sendCommand(int commandId) {
		// Ids from 400 to 500 inclusive go through transmit; all others are sent as HART commands.
		// For example, 450 goes to transmit and 3 goes to the HART path.
		if (commandId < 400 || commandId > 500) {
			driver.startHartCommand(commandId);
			return driver.sendCommand(port, commandId);
		} else {
			return transmit(commandId);
		}
	}

	/**
	 * Starts a driver session, then sends the poll and returns the driver's result.
	 */
	public int readStatus() {
		driver.startSession();
		return driver.sendPoll();
	}

	private boolean debug = false;
	/**
	 * Prepares the driver for the command before writing it to the port, the same two-step order
	 * sendCommand uses for HART commands.
	 */
	public int transmit(int commandId) {
		driver.startNiyaCommand(commandId);
		return driver.sendNiyaCommand(port, commandId);
	}

	/**
	 * Shared by the sending methods on the caller's thread and by the receive loop on the executor
	 * thread.
	 */
	HartFrameProcessor driver = new HartFrameProcessor();

	public HartFrameProcessor getDriver() {
		return driver;
	}

	/**
	 * Returns false and queues nothing when there is no port or it is disconnected. The handler is
	 * stored before the task is queued, so every message the loop posts reaches it.
	 */
	public boolean start(Handler handler) {
		port = (DevicePort) HartApplication.getHartInstance().getConnection();
		settings = (Preferences) HartApplication.getHartInstance().storage;
		debug = HartApplication.getHartInstance().isDebugLogging();
		this.handler = handler;

		if (port != null && port.isConnected()) {
			driver.setDataChannel(port);
			// The loop checks driver.isNiyaMode() on every read to choose between Niya and HART
			// header parsing.
			receiveTask = new ReceiveTask();
			// executeOnExecutor runs onPreExecute on the calling thread before queuing, so stopped
			// is already false when the loop starts.
			receiveTask.executeOnExecutor(receiveExecutor);
			return true;
		} else {
			return false;
		}
	}

	public static byte inputMode = 2;
	public static byte outputMode = 2;
	/**
	 * Needs start() to have run first, because settings and port are set there. A stored 0 becomes
	 * the default 2; for example, input_mode 0 and output_mode 1 give modes 2 and 1.
	 */
	public void loadIoModes() {
		inputMode = (byte) settings.getInt("key_io_mode", "input_mode");
		if (inputMode == 0)
			inputMode = 2;
		outputMode = (byte) settings.getInt("key_io_mode", "output_mode");
		if (outputMode == 0)
			outputMode = 2;

		port.setInputMode(inputMode);
		port.setOutputMode(outputMode);
	}

	private class ReceiveTask extends AsyncTask<String, String, Integer> {

		/**
		 * A positive code that fails the version check is an error unless it is LESS_DATA, which
		 * is only logged while more bytes are awaited. Errors post what -3 with the pair
		 * [commandId, code]. A result of -1 posts an empty message 0. Anything else posts
		 * what=commandId, with the code attached when it is positive.
		 */
		private void dispatchResult(int commandId) {
			final int strResId;
			strResId = driver.decodeHartFrame(commandId);
			boolean supportedVersion = DeviceUtils.isSupportedVersion(strResId);
			if (strResId > 0 && !supportedVersion) {
				if (strResId == ReturnCodes.LESS_DATA) {
					Log.i(logTag, "Receive less data , continue recieve process...:");
				} else {
					Message errorMessage = new Message();
					errorMessage.what = -3;
					Integer[] commandAndResult = new Integer[2];
					commandAndResult[0] = commandId;// 数组对象1,commandId
					commandAndResult[1] = strResId;// 数组对象2,strResId
					errorMessage.obj = commandAndResult;
					handler.sendMessage(errorMessage);
				}
			} else {
				if (strResId == -1) {// 接收完成
					handler.sendEmptyMessage(0);
				} else {
					Message resultMessage = new Message();
					resultMessage.what = commandId;
					if (strResId > 0) {
						resultMessage.obj = strResId;
					}
					handler.sendMessage(resultMessage);

				}
			}
		}

		/**
		 * Same outcomes as dispatchResult but without the version check, and a success message
		 * carries no code.
		 */
		private void dispatchBytes(int commandId) {
			final int strResId = driver.decodeNiyaFrame(commandId);
			if (strResId > 0) {
				if (strResId == ReturnCodes.LESS_DATA) {
					Log.i(logTag, "Receive less data , continue recieve process...:");
				} else {
					Message errorMessage = new Message();
					errorMessage.what = -3;
					Integer[] commandAndResult = new Integer[2];
					commandAndResult[0] = commandId;// 数组对象1,commandId
					commandAndResult[1] = strResId;// 数组对象2,strResId
					errorMessage.obj = commandAndResult;
					handler.sendMessage(errorMessage);
				}
			} else {
				if (strResId == -1) {// 接收完成
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(commandId);
				}
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			port.startReceiving();
			byte[] buffer = null;
			if (debug) {
				Log.i(logTag, "===receiveTask start!!! ");
			}
			int receiveCount = 0;
			while (!stopped && receiveTask == this) {
				if (port.isConnected()) {
					receiveCount = port.available();
					if (receiveCount > 0) {

						if (debug) {
							Log.i(logTag, "===receiving===== ");
						}
						
						// Waits 40 ms before readAll so that more of a frame has arrived and is
						// read in the same batch.
						SystemClock.sleep(40);//延迟一段时间

						buffer = port.readAll();
						// The mode is read once per batch, so all bytes of one read are parsed in
						// the same mode.
						if (driver.isNiyaMode()) {
							if (debug) {
								for (int m = 0; m < buffer.length; m++) {
									Log.i(logTag, "receive Niya byte at " + m + "  is "
											+ Integer.toHexString(buffer[m] & 0xff));
								}
							}
							// 继续查找
							for (int i = 0; i < buffer.length; i++) {
								int returnCommandId = driver.receiveNiyaByte(buffer[i]);
								// A value of -1 or less means the frame is not complete yet.
								if (returnCommandId > -1) {// 缓存区满，可以开始解析
									if (debug)
										Log.i(logTag, "TEST_NIYA_FRAME_Length returnCommandId  " + returnCommandId);
									int commandId = driver.checkCommand(returnCommandId);
									if (commandId >= 0) {
										dispatchBytes(commandId);// 处理收到的Niya指令广播
									} else {
										// A rejected command clears the driver's partial frame
										// state so that parsing can start again on the next frame.
										driver.resetReceiver();
									}
								}
							}
						} else {
							if (debug) {
								Log.e(logTag, HexUtil.toHexString(buffer,buffer.length));
							}
							// 继续查找
							for (int i = 0; i < buffer.length; i++) {
								int returnCommandId = driver.receiveHartByte(buffer[i]);
								if (returnCommandId > -1) {// 缓存区满，可以开始解析
									int commandId = driver.checkCommand(returnCommandId);
									if (commandId >= 0) {
										dispatchResult(commandId);// 处理解析结果
										if (debug) {
											Log.i(logTag, "decode is done for command:" + commandId + ", strResId is "
													+ -1);
										}
									} else {
										driver.resetReceiver();
									}
								}

							}
						}
					} else {
						// Idle poll interval when no bytes are waiting.
						SystemClock.sleep(20);
					}
				} else {// 断开连接
					if (debug) {
						Log.i(logTag, "===receiving,but connect lost!!! ");
					}
					return 1;
				}
			}
			return 2;
		}

		@Override
		public void onProgressUpdate(String... progress) {
		}

		@Override
		public void onPreExecute() {
			stopped = false;
		}

		@Override
		public void onPostExecute(Integer result) {
			// The result only chooses the log line; the handler gets no message when the loop
			// ends.
			if (1 == result)
				Log.i(logTag, "===receive finish because of connect lost. ");
			else
				Log.i(logTag, "===receive done========. ");
		}
	}
}
