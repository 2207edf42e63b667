package com.app.classes;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Simple dialogs: a Yes/No confirmation, and a message with a single OK button.
 */
public class AlertDialogManager {

    public interface OnDialogListener {
        void onPositiveClick();
    }

    /**
     * Asks a question. Yes calls the listener; No only closes the dialog.
     */
    public static void showMessage(Context context, String message, final OnDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows a message with only an OK button, which calls the listener. When notCancelable is
     * true, Back and outside taps do not close it, so OK is the only way out.
     */
    public static void showMessage(Context context, String message, final OnDialogListener listener, boolean notCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(!notCancelable);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }
        });
        builder.show();
    }
}
