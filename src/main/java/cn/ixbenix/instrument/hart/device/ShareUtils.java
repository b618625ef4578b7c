/*
 * Holds helpers for user-facing actions: sharing a bundled QR code image through the system
 * chooser, and showing an OK alert, a plain progress dialog or an animated loading dialog.
 * shareQrCode copies the asset into the external cache so it can be attached by file URI. It
 * reuses an existing copy when its length equals the asset's available() count. The dialog helpers
 * build, show and return their dialogs, and their cancel listeners do nothing, so cancelling only
 * closes them.
 */
package cn.ixbenix.instrument.hart.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.ixbenix.instrument.bluetoothcommon.StringRes;
import cn.ixbenix.instrument.hart.StringIds;
import cn.ixbenix.instrument.hart.ui.base.AnimatedProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShareUtils {

    public static void shareQrCode(Context context) {
        InputStream inputStream = null;
        int length = 0;
        try {
            inputStream = context.getAssets().open("HARTLinkQRCode.png");
            // available() is taken as the full asset size; on IOException the length stays 0.
            length = inputStream.available();
            Log.i("Share", "QRCode file length is " + length + "");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        // Copy the asset into the external cache when it is missing or its size differs
        File file = new File(context.getExternalCacheDir(), "HARTLinkQRCode.png");
        boolean copy = false;
        if (file.exists()) {
            // Only the size is compared, so a cached file of the same length but different content
            // is kept.
            if (file.length() != length) {
                copy = true;
                Log.i("Share", "The two files' length are not equal.");
                // The stale copy is removed before it is rewritten below.
                file.delete();
            }
        } else {
            copy = true;
        }
        if (copy) {
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                // 创建byte类型的buffer字节数组，用于存放读取的本地文件数据
                byte[] buffer = new byte[1024];
                int count = 0;
                // 开始读取数据
                while ((count = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                }
                outputStream.flush();
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (inputStream != null) {
            // The cached copy is reused, so the asset stream opened for its length is closed here.
            try {
                inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // A file URI pointing into the external cache directory, which the receiving app reads
        // from that path.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(StringIds.shareText));

        // The chooser title is the shareTitle string followed directly by HARTLink, with no
        // separator added.
        context.startActivity(Intent.createChooser(intent, context.getString(StringIds.shareTitle) + "HARTLink"));
    }

    public static void showAlertDialog(int titleId, int messageId, Activity context) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(titleId));
        dialog.setMessage(context.getString(messageId));
        // The OK listener is empty, so clicking only closes the dialog through the builder's
        // default button behaviour.
        dialog.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.create().show();
    }

    /**
     * Show a dialog with a indefinitive animated progress bar
     *
     * @param context The context for the dialog
     * @param text    The text is to be displayed in the dialog
     */
    public static ProgressDialog showProgressDialog(Context context, String text) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        // A back press or a touch outside the dialog cancels it, and the listener below adds
        // nothing to that.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInface) {
            }
        });
        // A freshly built dialog is not showing yet, so this check always leads to show.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The caller receives the shown dialog and is responsible for dismissing it.
        return dialog;
    }

    public static ProgressDialog showLoadingDialog(Context context) {
        ProgressDialog dialog = new AnimatedProgressDialog(context);
        // Any failure while setting up or showing the dialog is printed and the dialog dismissed,
        // yet it is still returned.
        try {
            String text = context.getString(StringIds.loadingMessage);
            dialog.setMessage(text);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInface) {
                }
            });
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            dialog.dismiss();
        }
        return dialog;
    }
}
