/*
 * Exports every stored device record to a tab-separated text file with a .csv extension on
 * external storage. exportDevices reads all records from ParamDatabase and hands the list to
 * writeCsv. If a path comes back, it passes that path to BaseUIUtil.scanFile. writeCsv builds the
 * file path from a localized folder name and a timestamp, writes a localized header line and then
 * one UTF-16 line per device, and returns the absolute path or null.
 */
package cn.ixbenix.instrument.hart.device;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.hart.StringIds;
import cn.ixbenix.instrument.hart.database.DeviceInfo;
import cn.ixbenix.instrument.hart.database.ParamDatabase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 设备信息导出到.csv文件的公用类
 */
public class CsvExporter {
    /**
     * Log tag shared by every log call in this class: the path of each export attempt is logged at
     * info level, and each caught exception at error level.
     */
    private static String TAG = "ExortUtil";

    /**
     * 导出设备信息CSV文件
     */
    public static String exportDevices(Activity activity) {
        // writeCsv returns null when writing failed; only a written file is scanned.
        String target = writeCsv(ParamDatabase.getInstance(activity).getAllParams(), activity);
        if (target != null) {
            BaseUIUtil.scanFile(activity, target);
        }
        return target;
    }

    /**
     * 写入Csv文件
     *
     * @return 生成的文件名，含路径; null when the file could not be written
     */
    public static String writeCsv(List<DeviceInfo> list, Activity mActivity) {
        // Names are precise only to the second. A second export in the same second reuses the same
        // file and replaces its content.
        Date date = new Date();
        // The pattern gives fourteen digits, from year down to second, so a name is HartDevice
        // followed by those digits and .csv; a new SimpleDateFormat uses the device's default time
        // zone.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = df.format(date);
        /// CSV文件路径
        String relativePath = mActivity.getString(StringIds.exportFolder)
                + File.separator
                + "HartDevice" + timestamp
                + ".csv";

        // The relative path is resolved against the external storage root, so the folder named by
        // the localized exportFolder string sits directly under that root.
        File csvFile = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), relativePath);

        Log.i(TAG, csvFile.getAbsolutePath());

        // mkdirs reports failure only through its ignored return value; if the folder cannot be
        // created, createNewFile below throws and is logged, then the FileOutputStream throws,
        // which sends control to the outer catch and makes the method return null.
        File parent = csvFile.getParentFile();
        parent.mkdirs();

        // An existing file is kept here and truncated by the non-appending stream below; a failed
        // creation is only logged because opening the stream either creates the file anyway or
        // fails on its own.
        if (!csvFile.exists()) {
            try {
                csvFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
        BufferedWriter bWriter = null;
        try {
            // The file is written from its start, so it holds one byte-order mark (Java's UTF-16
            // encoder starts each stream with one) and one header.
            bWriter = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(csvFile, false), "UTF-16"));
            /* 写入需要导出的表头清单 */
            int count = list.size();
            StringBuffer head = new StringBuffer();
            // Header labels are read from string resources through the activity, so their text
            // follows the app's current language; fields are separated by tab characters rather
            // than commas and the line ends with CRLF.
            head.append(mActivity.getString(StringIds.deviceName)).append("\t")
                    .append(mActivity.getString(StringIds.deviceModel)).append("\t")
                    .append(mActivity.getString(StringIds.deviceTag)).append("\t")
                    .append(mActivity.getString(StringIds.pollingAddress)).append("\t")
                    .append(mActivity.getString(StringIds.statusByte)).append("\t")
                    .append(mActivity.getString(StringIds.commandCount)).append("\t")
                    .append(mActivity.getString(StringIds.deviceVariableCode))
                    .append("\t").append(mActivity.getString(StringIds.bodyLength)).append("\t")
                    .append(mActivity.getString(StringIds.deviceTag)).append("\t")
                    .append(mActivity.getString(StringIds.descriptor))
                    .append("\t").append(mActivity.getString(StringIds.finalAssemblyNumber)).append("\t")
                    .append(mActivity.getString(StringIds.configChanged))
                    .append("\t").append(mActivity.getString(StringIds.message)).append("\t")
                    .append(mActivity.getString(StringIds.date)).append("\t")
                    .append(mActivity.getString(StringIds.serialNumber)).append("\t")
                    .append(mActivity.getString(StringIds.userMessage)).append("\t")
                    .append(mActivity.getString(StringIds.lowerRange)).append("\t").append(mActivity.getString(StringIds.upperRange))
                    .append("\t").append(mActivity.getString(StringIds.minimumSpan))
                    .append("\t").append(mActivity.getString(StringIds.damping))
                    .append("\t").append(mActivity.getString(StringIds.quaternaryValue))
                    .append("\t").append(mActivity.getString(StringIds.model2)).append("\t")
                    .append(mActivity.getString(StringIds.secondaryValue)).append("\t")
                    .append(mActivity.getString(StringIds.primaryValue)).append("\t")
                    .append(mActivity.getString(StringIds.tertiaryValue)).append("\t")
                    .append(mActivity.getString(StringIds.manufacturerName)).append("\t")
                    .append(mActivity.getString(StringIds.hardwareRevision)).append("\t")
                    .append(mActivity.getString(StringIds.softwareRevision))
                    .append("\t").append(mActivity.getString(StringIds.units)).append("\t")
                    .append(mActivity.getString(StringIds.createTime)).append("\t")
                    .append(mActivity.getString(StringIds.updateTime))
                    .append("\t")
                    .append("\r\n");
            bWriter.append(head.toString());
            // One formatter serves every row's create and update times, giving year-month-day
            // followed by a 24-hour time with seconds.
            DateFormat timeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // With an empty list only the header is written, and the method still returns the
            // file's path.
            for (int i = 0; i < count; i++) {
                StringBuffer buff = new StringBuffer();
                // If any getter or format call throws (e.g. a null create or update time), the
                // part built so far is still written, ended with its CRLF, so the next device
                // starts a line of its own.
                try {
                    DeviceInfo info = list.get(i);
                    // %.3f rounds to three decimals using the default locale, e.g. 12.34567
                    // becomes "12.346", and some locales write a comma. A write-protect code
                    // above zero is written as "true".
                    buff.append(info.getModel())
                            .append("\t").append(info.getDeviceId())
                            .append("\t").append(info.getTag())
                            .append("\t").append(info.getUniversalRevision())
                            .append("\t").append(info.getPreambleCount()).append("\t").append(info.getDeviceRevision())
                            .append("\t").append(info.getSoftwareRevision()).append("\t").append(info.getHardwareRevision())
                            .append("\t").append(info.getTag()).append("\t").append(info.getDescriptor()).append("\t").append(info.getFinalAssemblyNumber())
                            .append("\t").append(info.getWriteProtect()>0?"true":"false").append("\t").append(info.getMessage())
                            .append("\t").append(info.getDate()).append("\t").append(info.getSerialNumber())
                            .append("\t").append(info.getSensorLimitUnit())
                            .append("\t").append(String.format("%.3f",info.getSensorLowerLimit())).append("\t").append(String.format("%.3f",info.getSensorUpperLimit()))
                            .append("\t").append(String.format("%.3f",info.getMinimumSpan())).append("\t").append(String.format("%.3fmA",info.getLoopCurrent()))
                            .append("\t").append(String.format("%.3f",info.getPvValue())).append("\t").append(info.getPvUnit())
                            .append("\t").append(String.format("%.3f",info.getLowerRangeValue())).append("\t").append(String.format("%.3f",info.getUpperRangeValue()))
                            .append("\t").append(String.format("%.3f",info.getDamping())).append("\t")
                            .append(info.getTransferFunction()).append("\t").append(info.getAlarmType())
                            .append("\t").append(info.getLocalDisplay())
                            .append("\t").append(info.getSensorType())
                            .append("\t").append(timeFormat.format(info.getCreateTime()))//设备添加时间
                            .append("\t").append(timeFormat.format(info.getUpdateTime()))//设备更新时间
                            .append("\r\n");
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    buff.append("\r\n");
                } finally {
                    // An IOException thrown by this append is not caught by the inner catch, which
                    // covers only the row-building block, so the loop is abandoned, the remaining
                    // devices are not written, and the outer catch makes the method return null.
                    bWriter.append(buff.toString());
                }
            }
            // Flushing before the return makes a write failure surface here, inside the try, so it
            // leads to a null result rather than being lost in close.
            bWriter.flush();
            return csvFile.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            // close runs on success and failure alike, and any error from it is ignored, so once
            // the flush has succeeded the returned path stands.
            if (bWriter != null) {
                try {
                    bWriter.close();
                } catch (Throwable t) {
                }
            }
        }
        // Reached only after an IOException: the rows were not written.
        return null;
    }
}
