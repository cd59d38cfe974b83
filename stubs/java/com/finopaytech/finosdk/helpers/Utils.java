// Stand-in for the Fino card-reader SDK's helpers (the SDK is not served here).
package com.finopaytech.finosdk.helpers;

import android.app.AlertDialog;
import android.content.Context;

public class Utils {

    public static String replaceNewLine(String text) {
        return text.replace("\n", "").replace("\r", "");
    }

    public static void showOneBtnDialog(Context context, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
